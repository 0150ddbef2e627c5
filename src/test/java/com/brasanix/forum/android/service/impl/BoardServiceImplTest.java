package com.brasanix.forum.android.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brasanix.forum.android.model.BoardCategoryModel;
import com.brasanix.forum.android.model.BoardModel;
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
        // Each test starts the stub server first, so the services below have a server to answer
        // them.
        ForumServer.start();
    }

    /** The board list shows the kept copy first; with none kept, the server's, which is kept. */
    @Test
    public void boardListIsKeptForTheNextStart() {
        BoardServiceImpl service = new BoardServiceImpl(RuntimeEnvironment.getApplication());
        // Nothing has been loaded from the net yet, so no board list is kept.
        assertNull(service.getBoardListByLocal());

        // The test expects this call to keep the list: the local read that follows must be
        // non-null and as long as a fresh net read.
        List<BoardCategoryModel> categories = service.getForumInfo().getBoardCategoryList();
        List<BoardModel> kept = service.getBoardListByLocal();
        assertEquals(service.getBoardListByNet().size(), kept.size());
        assertEquals("News", categories.get(0).getBoardList().get(0).getBoardName());
        // two boards a row in the second category
        assertEquals(1, categories.get(1).getBoardList().get(0).getBoards().size());
    }

    /** A board that does not exist comes back as one topic carrying the error. */
    @Test
    public void topicListOfAMissingBoardCarriesTheError() {
        // Board 999 is expected to be missing on the stub server.
        List<TopicModel> list = new PostsServiceImpl(RuntimeEnvironment.getApplication())
                .getTopicList(999, 1, 10, "all", null, 0);
        assertEquals(1, list.size());
        assertEquals("Something went wrong", list.get(0).getErrorCode());
    }
}
