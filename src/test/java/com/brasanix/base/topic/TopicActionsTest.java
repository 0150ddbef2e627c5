/*
 * Runs the app's poll vote, support and favorite tasks directly, with a bare Activity as their
 * context, against the stub forum server, checking what their delegates receive, what toasts show
 * and what the server records. setUp makes AsyncTasks run inline and builds that activity; each
 * test either logs a user in or clears the login preferences first, and idles the main looper
 * after each execute so the tasks' finishing callbacks have run.
 */
package com.brasanix.base.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.brasanix.base.activity.asyncTaskLoader.FavoriteAsyncTask;
import com.brasanix.base.activity.asyncTaskLoader.SupportAsyncTask;
import com.brasanix.base.activity.asyncTaskLoader.UserPollTask;
import com.brasanix.base.activity.delegate.PostsDetailDelegate;
import com.brasanix.base.activity.delegate.SupportExecuteDelegate;
import com.brasanix.base.activity.delegate.UserPollTaskDelegate;
import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.model.PollItemModel;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.stub.server.ForumBoards;
import com.brasanix.stub.server.ForumServer;
import com.brasanix.stub.server.ForumState;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Voting in a poll, supporting and keeping a topic as a favorite, through the app's tasks.
 */
@RunWith(com.brasanix.ForumTestRunner.class)
public class TopicActionsTest {

    private Activity activity;

    @Before
    public void setUp() {
        ForumServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void voteShowsCountsAndKeepsResultsShowing() {
        ForumState.User bob = TopicTestSupport.login(activity, "bob");
        ForumBoards.Topic topic = TopicTestSupport.topic("Best season");
        final List<PollItemModel> shown = new ArrayList<PollItemModel>();
        // Bob votes for option 1 of the topic's poll.
        UserPollTask task = new UserPollTask(activity, topic.boardId, topic.id, "1", bob.id);
        task.setUserPollTaskDelegate(new UserPollTaskDelegate() {
            public void onPreExecute() {
            }

            public void executeSuccess(List<PollItemModel> pollItems) {
                shown.addAll(pollItems);
            }

            public void executeFail() {
            }
        });
        task.execute();
        shadowOf(Looper.getMainLooper()).idle();

        // Two options with one vote each: option 2 already held a vote and bob's went to option 1,
        // so Spring's ratio is 1 of 2, 0.5.
        assertEquals(2, shown.size());
        assertEquals("Spring", shown.get(0).getPollName());
        assertEquals(1, shown.get(0).getTotalNum());
        assertEquals(1, shown.get(1).getTotalNum());
        assertEquals(0.5f, shown.get(0).getRatio(), 0.001f);
        // A vote stores a deadline for this topic and user that lies after the current time.
        assertTrue(new PostsServiceImpl(activity).getPollDeadTime(topic.id, bob.id)
                > System.currentTimeMillis());

        // a second vote is refused and the failure is shown
        new UserPollTask(activity, topic.boardId, topic.id, "2", bob.id).execute();
        shadowOf(Looper.getMainLooper()).idle();
        // The second task has no delegate, yet the poll failure string still shows as a toast.
        assertEquals(activity.getString(activity.getResources().getIdentifier(
                "mc_forum_error_poll_fail", "string", activity.getPackageName())),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void supportAndFavoriteATopic() {
        ForumState.User alice = TopicTestSupport.login(activity, "alice");
        ForumBoards.Topic topic = TopicTestSupport.topic("Long talk");
        final List<BaseModel> results = new ArrayList<BaseModel>();
        SupportExecuteDelegate delegate = new SupportExecuteDelegate() {
            public void execute(BaseModel baseModel) {
                results.add(baseModel);
            }
        };
        // A fresh task is built each round, as an AsyncTask can execute only once; both results
        // land in the list in order.
        for (int i = 0; i < 2; i++) {
            SupportAsyncTask support = new SupportAsyncTask(activity, topic.id, 0, "topic");
            support.setDelegate(delegate);
            support.execute();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The first support returns rs 1 and the repeat returns 0.
        assertEquals(1, results.get(0).getRs());
        // once per user
        assertEquals(0, results.get(1).getRs());

        final List<Boolean> outcomes = new ArrayList<Boolean>();
        // With 0 the task adds alice to the topic's favorites; the later task with 1 removes her.
        FavoriteAsyncTask favorite = new FavoriteAsyncTask(activity, topic.id, 0);
        favorite.setPostsDetailDelegate(new PostsDetailDelegate() {
            public void onPreExecute() {
            }

            public void executeSuccess() {
                outcomes.add(true);
            }

            public void executeFail() {
                outcomes.add(false);
            }
        });
        favorite.execute();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one callback ran, and it was the success one.
        assertEquals(1, outcomes.size());
        assertTrue(outcomes.get(0));
        assertTrue(topic.favoriteUserIds.contains(alice.id));

        new FavoriteAsyncTask(activity, topic.id, 1).execute();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(topic.favoriteUserIds.contains(alice.id));
    }

    @Test
    public void favoriteWithoutLoginShowsTheFailure() {
        // Clearing the preferences file leaves no user logged in, so the task has to fail.
        activity.getSharedPreferences("mc_forum_prefs", 0).edit().clear().commit();
        ForumBoards.Topic topic = TopicTestSupport.topic("Long talk");
        new FavoriteAsyncTask(activity, topic.id, 0).execute();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
    }
}
