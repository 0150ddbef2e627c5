package com.brasanix.base.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.brasanix.base.topic.TopicTestSupport;
import com.brasanix.base.topic.detail.activity.PostsDetail1Activity;
import com.brasanix.forum.android.model.ReplyModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.stub.server.ForumBoards;
import com.brasanix.stub.server.ForumMessages;
import com.brasanix.stub.server.ForumServer;
import com.brasanix.stub.server.TopicApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The topic screen: a topic with its replies a page at a time, and the quick reply at its bottom.
 */
@RunWith(com.brasanix.ForumTestRunner.class)
public class PostsDetailActivityTest {

    private MCResource resource;

    @Before
    public void setUp() {
        ForumServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        resource = MCResource.getInstance(RuntimeEnvironment.getApplication());
    }

    private PostsDetail1Activity open(ForumBoards.Topic topic) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PostsDetail1Activity.class)
                .putExtra("boardId", topic.boardId).putExtra("boardName", "Chat")
                .putExtra("topicId", topic.id);
        PostsDetail1Activity activity = Robolectric.buildActivity(PostsDetail1Activity.class,
                intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private PullToRefreshExpandableListView list(PostsDetail1Activity activity) {
        return (PullToRefreshExpandableListView) activity.findViewById(
                resource.getViewId("mc_forum_lv"));
    }

    @Test
    public void opensTopicAndPagesThroughReplies() {
        TopicTestSupport.login(RuntimeEnvironment.getApplication(), "bob");
        PostsDetail1Activity activity = open(TopicTestSupport.topic("Long talk"));
        PullToRefreshExpandableListView list = list(activity);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(11, adapter.getGroupCount());
        assertEquals("Long talk", ((TopicModel) adapter.getGroup(0)).getTitle());
        assertEquals(1, ((ReplyModel) adapter.getGroup(1)).getPosition());

        list.getFooterLayout().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.getFooterLayout().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(26, adapter.getGroupCount());
        assertEquals(25, ((ReplyModel) adapter.getGroup(25)).getPosition());
    }

    @Test
    public void quickReplyShowsInTheTopicAndAnEmptyOneIsRefused() {
        TopicTestSupport.login(RuntimeEnvironment.getApplication(), "alice");
        ForumBoards.Topic topic = TopicTestSupport.topic("Best season");
        PostsDetail1Activity activity = open(topic);
        EditText edit = (EditText) activity.findViewById(resource.getViewId("mc_forum_reply_edit"));

        activity.findViewById(resource.getViewId("mc_forum_send_reply_btn")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please write something first", ShadowToast.getTextOfLatestToast());

        edit.setText("Autumn for sure");
        activity.findViewById(resource.getViewId("mc_forum_send_reply_btn")).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ForumServer server = ForumServer.start();
        TopicApi.Reply sent;
        synchronized (server.state) {
            java.util.List<TopicApi.Reply> replies = TopicApi.of(server).detail(topic).replies;
            sent = replies.get(replies.size() - 1);
        }
        assertEquals("Autumn for sure", sent.blocks.get(0).infor);
        // the topic's author hears of the reply through the heart beat's notices
        ForumMessages.Notice notice = ForumMessages.of(server).notices
                .get(ForumMessages.of(server).notices.size() - 1);
        assertEquals(ForumMessages.REPLY, notice.kind);
        assertEquals(topic.userId, notice.userId);
        assertEquals(server.state.userByName("alice").id, notice.fromUid);
        ExpandableListAdapter adapter = list(activity).getExpandableListAdapter();
        ReplyModel shown = (ReplyModel) adapter.getGroup(adapter.getGroupCount() - 1);
        assertEquals("Autumn for sure", shown.getReplyContentList().get(0).getInfor());
        assertEquals("", edit.getText().toString());
        assertTrue(ShadowToast.showedToast("Reply sent"));
    }
}
