/*
 * Drives three topic-list screens under Robolectric against the ForumServer and checks what their
 * list adapters hold: a keyword search, one user's topics, and topics near a device location. Each
 * test builds its activity or fragment, idles the main looper so queued work runs, then reads the
 * adapter through the view and adapter helpers of TopicListTest. setUp makes async tasks run
 * inline and saves the app's config model before any screen starts. tearDown clears the location
 * set on LocationClient so a later test does not get that fix.
 */
package com.brasanix.base.topic.list;

import static com.brasanix.base.topic.list.TopicListTest.adapter;
import static com.brasanix.base.topic.list.TopicListTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.topic.list.activity.SearchTopicListActivity;
import com.brasanix.base.topic.list.activity.UserTopicListActivity;
import com.brasanix.base.topic.list.activity.fragment.GlobalTopicFragment;
import com.brasanix.base.topic.list.activity.fragment.adapter.BaseTopicListFragmentAdapter;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.impl.ConfigServiceImpl;
import com.brasanix.stub.server.ForumServer;
import com.brasanix.stub.server.ForumState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Topics found by a search word, by their author and by where they were posted.
 */
@RunWith(com.brasanix.ForumTestRunner.class)
public class FindTopicsTest {

    private ForumServer server;

    @Before
    public void setUp() {
        server = ForumServer.start();
        // Runs each AsyncTask's background work right on the calling thread, so a load has
        // finished by the time the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ForumApplication app = ForumApplication.getInstance();
        // Stores the config model that ConfigServiceImpl builds into the application before any
        // screen is created.
        app.saveConfigModel(new ConfigServiceImpl(app).getConfigModel());
    }

    @After
    public void tearDown() {
        // LocationClient keeps the device location in a static field, so without this reset the
        // fix from listTopicsNearby would carry into later tests.
        LocationClient.setDeviceLocation(null);
    }

    /**
     * Opens the search screen, types the word and clicks search; idling the main looper then runs
     * the posted work, so the result list is filled before the caller reads it.
     */
    private SearchTopicListActivity search(String word) {
        SearchTopicListActivity activity = Robolectric.buildActivity(
                SearchTopicListActivity.class).setup().get();
        ((EditText) view(activity, "mc_forum_search_edit")).setText(word);
        view(activity, "mc_forum_search_btn").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void searchTopics() {
        SearchTopicListActivity activity = search("coffee");
        BaseTopicListFragmentAdapter adapter = adapter((ListView) view(activity, "mc_forum_lv"));
        assertEquals(1, adapter.getCount());
        assertEquals("Coffee near the station", ((TopicModel) adapter.getItem(0)).getTitle());
    }

    @Test
    public void anEmptySearchWordIsRefused() {
        // An empty word must raise the keyword toast and leave the list with no rows.
        SearchTopicListActivity activity = search("");
        assertEquals("Please enter a keyword", ShadowToast.getTextOfLatestToast());
        assertEquals(0, adapter((ListView) view(activity, "mc_forum_lv")).getCount());
    }

    @Test
    public void listAUsersTopics() {
        long bob;
        // Reads bob's id while holding the lock on server.state, as every access to that state in
        // these tests does.
        synchronized (server.state) {
            bob = server.state.userByName("bob").id;
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                UserTopicListActivity.class);
        intent.putExtra("userId", bob);
        intent.putExtra("replyTopic", 1);
        UserTopicListActivity activity = Robolectric.buildActivity(UserTopicListActivity.class,
                intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BaseTopicListFragmentAdapter adapter = adapter((ListView) view(activity, "mc_forum_lv"));
        // Ten topics are expected, and each one must carry bob's user id.
        assertEquals(10, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            assertEquals(bob, ((TopicModel) adapter.getItem(i)).getUserId());
        }
    }

    @Test
    public void listTopicsNearby() {
        BDLocation here = new BDLocation();
        here.setLatitude(39.905);
        here.setLongitude(116.401);
        // LocationClient.requestLocation reports this static fix to every listener, ahead of any
        // forum.location system property.
        LocationClient.setDeviceLocation(here);
        // A plain FragmentActivity hosts the fragment, so the test sets the fragment's arguments
        // itself.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GlobalTopicFragment fragment = new GlobalTopicFragment();
        Bundle args = new Bundle();
        args.putInt("topicType", 4);
        args.putInt("displayStyle", 1);
        // The module model is looked up through ForumApplication, which setUp filled with the
        // config model.
        args.putSerializable("moduleModel", ForumApplication.getInstance().getModuleByType(2));
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment)
                .commit();
        shadowOf(Looper.getMainLooper()).idle();
        // The list view is found by resource name, resolved at run time against the host's
        // package.
        BaseTopicListFragmentAdapter adapter = adapter((ListView) fragment.getView()
                .findViewById(host.getResources().getIdentifier("mc_forum_lv", "id",
                        host.getPackageName())));
        // only the topic posted at the station is within reach
        assertEquals(1, adapter.getCount());
        TopicModel topic = (TopicModel) adapter.getItem(0);
        assertEquals("Coffee near the station", topic.getTitle());
        // The found topic must carry a distance above zero.
        assertTrue(topic.getDistance() > 0);
    }
}
