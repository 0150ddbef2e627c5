package com.brasanix.forum.android.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brasanix.forum.android.model.BoardCategoryModel;
import com.brasanix.forum.android.model.ForumModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.stub.server.ForumServer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(com.brasanix.ForumTestRunner.class)
public class BoardServiceImplTest {

    @Before
    public void setUp() {
        ForumServer.start();
    }

    /** The board list shows the kept copy first: none before the first network answer. */
    @Test
    public void boardListIsKeptForTheNextStart() {
        BoardServiceImpl service = new BoardServiceImpl(RuntimeEnvironment.getApplication());
        assertNull(service.getForumInfo());

        ForumModel net = service.getForumInfoByNet();
        List<BoardCategoryModel> categories = service.getForumInfo().getBoardCategoryList();
        assertEquals(net.getBoardCategoryList().size(), categories.size());
        assertEquals("News", categories.get(0).getBoardList().get(0).getBoardName());
        // two boards a row in the second category
        assertEquals(1, categories.get(1).getBoardList().get(0).getBoards().size());
    }

    /** A board that does not exist comes back as one topic carrying the error. */
    @Test
    public void topicListOfAMissingBoardCarriesTheError() {
        List<TopicModel> list = new PostsServiceImpl(RuntimeEnvironment.getApplication())
                .getTopicList(999, 1, 10, "all", null, 0);
        assertEquals(1, list.size());
        assertEquals("Something went wrong", list.get(0).getErrorCode());
    }
}
