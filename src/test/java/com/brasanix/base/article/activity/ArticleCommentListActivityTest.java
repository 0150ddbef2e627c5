/*
 * Tests the comment screen of article 3 against the ForumServer: listing, the empty-comment check,
 * posting, and recovery after a refused post. setUp starts the server and makes background tasks
 * run inline, so idling the main looper finishes each request. Helpers log a user in on both
 * server and device, open the screen, and read list counts without header or footer rows. Each
 * test compares the list count before and after a post.
 */
package com.brasanix.base.article.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brasanix.ForumTestRunner;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.ReplyModel;
import com.brasanix.stub.server.ForumServer;
import com.brasanix.stub.server.ForumState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(ForumTestRunner.class)
public class ArticleCommentListActivityTest {

    /**
     * A fresh server is started for every test by setUp.
     */
    private ForumServer server;

    @Before
    public void setUp() {
        server = ForumServer.start();
        // Task bodies run on the calling thread, so idling the main looper is enough for every
        // request to finish.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Logs the user in on the device, as a login would. */
    static void logIn(ForumServer server, String name) {
        ForumState.User user = server.state.userByName(name);
        server.state.grantAccess(user);
        SharedPreferencesDB.getInstance(RuntimeEnvironment.getApplication())
                .saveUserAccess(user.id, user.accessToken, user.accessSecret);
    }

    /**
     * A ListView with header or footer views wraps its adapter. Unwrapping gives counts and items
     * for data rows only.
     */
    static ListAdapter adapterOf(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        return adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Opens the comments of article 3 and lets its first page load. */
    private static ArticleCommentListActivity openCommentsOfArticle3() {
        // The article id is put as a long, 3L, to match how the activity reads the "aid" extra.
        ArticleCommentListActivity activity = Robolectric.buildActivity(
                ArticleCommentListActivity.class,
                new Intent().putExtra("aid", 3L)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void listsCommentsRefusesAnEmptyOneAndPostsOne() {
        logIn(server, "alice");
        ArticleCommentListActivity activity = openCommentsOfArticle3();
        MCResource resource = MCResource.getInstance(activity);
        ListView listView = (ListView) activity.findViewById(resource.getViewId("mc_forum_lv"));
        // The first page has loaded by now, so this is the baseline for the count after posting.
        int before = adapterOf(listView).getCount();

        // With the box empty, sending only shows a toast.
        activity.findViewById(resource.getViewId("mc_forum_send_reply_btn")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please write something first", ShadowToast.getTextOfLatestToast());

        EditText edit = (EditText) activity.findViewById(resource.getViewId("mc_forum_reply_edit"));
        edit.setText("See you at the lake");
        activity.findViewById(resource.getViewId("mc_forum_send_reply_btn")).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After a successful post the box is cleared and the new comment is item 0, so the list
        // shows the newest first.
        assertEquals("", edit.getText().toString());
        ListAdapter adapter = adapterOf(listView);
        assertEquals(before + 1, adapter.getCount());
        ReplyModel newest = (ReplyModel) adapter.getItem(0);
        assertEquals("alice", newest.getUserNickName());
        assertEquals("See you at the lake", newest.getReplyContentList().get(0).getInfor());
    }

    @Test
    public void aRefusedCommentDoesNotBlockTheNextOne() {
        // Nobody is logged in yet, so the send below is refused and the typed text stays in the
        // box.
        ArticleCommentListActivity activity = openCommentsOfArticle3();
        MCResource resource = MCResource.getInstance(activity);
        ListView listView = (ListView) activity.findViewById(resource.getViewId("mc_forum_lv"));
        int before = adapterOf(listView).getCount();

        EditText edit = (EditText) activity.findViewById(resource.getViewId("mc_forum_reply_edit"));
        edit.setText("Count me in");
        activity.findViewById(resource.getViewId("mc_forum_send_reply_btn")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Count me in", edit.getText().toString());

        // Logging in after the refusal, then sending the same text, must succeed. The count grows
        // by exactly one, so the refused try added no item and did not block later sends.
        logIn(server, "alice");
        activity.findViewById(resource.getViewId("mc_forum_send_reply_btn")).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("", edit.getText().toString());
        assertEquals(before + 1, adapterOf(listView).getCount());
    }
}
