/*
 * Publishes a poll topic through the poll publish screen, opens it on the topic screen and votes
 * in it, all against the stub forum server. setUp logs bob in and stores the server's settings in
 * the application's cache before any screen is built. The helpers view, click and option resolve
 * ids by name through MCResource, and click idles the main looper so toasts and finishing have
 * happened before each check.
 */
package com.brasanix.base.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brasanix.base.activity.PublishPollTopicActivity;
import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.topic.TopicTestSupport;
import com.brasanix.base.topic.detail.activity.PostsDetail1Activity;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.stub.server.ForumBoards;
import com.brasanix.stub.server.ForumServer;
import com.brasanix.stub.server.ForumState;
import com.brasanix.stub.server.TopicApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The poll publish screen: a poll topic from a board, shown on the topic page and voted in.
 */
@RunWith(com.brasanix.ForumTestRunner.class)
public class PublishPollTopicActivityTest {

    private MCResource resource;

    private ForumServer server;

    private ForumState.User bob;

    @Before
    public void setUp() {
        server = ForumServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        resource = MCResource.getInstance(RuntimeEnvironment.getApplication());
        bob = TopicTestSupport.login(RuntimeEnvironment.getApplication(), "bob");
        // The settings fetched through the posts service are put in the application's cache, where
        // the screens built later read them.
        ForumApplication.getInstance().getForumCacheData().setSettingModel(
                new PostsServiceImpl(RuntimeEnvironment.getApplication()).getSettingModel("0",
                        false));
    }

    private View view(Activity activity, String id) {
        return activity.findViewById(resource.getViewId(id));
    }

    private void click(Activity activity, String id) {
        view(activity, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Option fields are the poll item layout's children in order, with index 0 the first field.
     */
    private EditText option(Activity activity, int index) {
        return (EditText) ((ViewGroup) view(activity, "mc_forum_poll_item_layout"))
                .getChildAt(index);
    }

    @Test
    public void publishesPollThatTheTopicPageShowsAndCountsVotes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                PublishPollTopicActivity.class).putExtra("boardId", 20L)
                .putExtra("boardName", "Chat");
        PublishPollTopicActivity publish = Robolectric.buildActivity(
                PublishPollTopicActivity.class, intent).setup().get();
        ((EditText) view(publish, "mc_forum_title_edit")).setText("Lunch place");
        ((EditText) view(publish, "mc_forum_content_edit")).setText("Where shall we go?");

        // one option is refused
        option(publish, 0).setText("Pizza");
        // With only one option filled, publishing is refused with a toast and the screen stays
        // open.
        click(publish, "mc_forum_public_btn");
        assertEquals("A poll needs at least two options", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());

        // the second in an added field (the empty one is left out)
        click(publish, "mc_forum_poll_add_btn");
        // Child 2 is the field the add button appended, so the layout starts with two fields and
        // child 1 is left empty.
        option(publish, 2).setText("Noodles");
        click(publish, "mc_forum_public_btn");
        assertEquals("Published", ShadowToast.getTextOfLatestToast());
        // A successful publish shows a toast and closes the screen.
        assertTrue(publish.isFinishing());

        // The new topic is found on the stub server by its title.
        ForumBoards.Topic topic = TopicTestSupport.topic("Lunch place");
        Intent detail = new Intent(publish, PostsDetail1Activity.class)
                .putExtra("boardId", 20L).putExtra("boardName", "Chat")
                .putExtra("topicId", topic.id);
        PostsDetail1Activity page = Robolectric.buildActivity(PostsDetail1Activity.class, detail)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView list = (ExpandableListView) view(page, "mc_forum_lv");
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        adapter.getGroupView(0, true, null, list);
        // The poll is drawn in the topic's last child row.
        int last = adapter.getChildrenCount(0) - 1;
        View topicEnd = adapter.getChildView(0, last, true, null, list);
        ViewGroup options = (ViewGroup) topicEnd.findViewById(
                resource.getViewId("mc_forum_poll_select_layout"));
        // Two options show, since the empty field was not sent.
        assertEquals(2, options.getChildCount());

        // Choosing the second option and pressing submit sends the vote.
        options.getChildAt(1).performClick();
        topicEnd.findViewById(resource.getViewId("mc_froum_poll_submit_btn")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        synchronized (server.state) {
            TopicApi.Poll poll = TopicApi.of(server).detail(topic).poll;
            assertEquals("Noodles", poll.items.get(1));
            // Items form a 0-based list while votes are keyed from 1: option 2, Noodles, is
            // items.get(1) and votes.get(2).
            assertTrue(poll.votes.get(2).contains(bob.id));
        }
        // One vote out of one in total shows as 1 (100%).
        assertEquals("1 (100%)", ((TextView) options.getChildAt(1).findViewById(
                resource.getViewId("mc_forum_poll_result_text"))).getText().toString());
    }
}
