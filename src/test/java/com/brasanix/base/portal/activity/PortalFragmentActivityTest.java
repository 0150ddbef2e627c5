/*
 * Drives the portal screen against the stub forum server: it builds the activity with a module
 * whose list and detail styles are both 1, checks the topics on the pager's first page, taps the
 * second sub-navigation tab and checks the second page, then taps the first headline and checks
 * the intent it starts. The helper listOf reaches each page's list through the pager's fragment
 * adapter, so it needs that page's fragment to already have a view holding a list with header or
 * footer views.
 */
package com.brasanix.base.portal.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brasanix.ForumTestRunner;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.activity.view.MCOutSideViewPager;
import com.brasanix.base.article.activity.ArticleDetailActivity;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.stub.server.ForumBoards;
import com.brasanix.stub.server.ForumServer;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(ForumTestRunner.class)
public class PortalFragmentActivityTest {

    @Before
    public void setUp() {
        ForumServer.start();
        // AsyncTask work runs on the calling thread, so each load finishes inside the setup or
        // click that starts it, and only main-looper posts are left to be idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Returns the data adapter behind the list on the given pager page, unwrapping the
     * HeaderViewListAdapter that ListView puts around it once headers or footers are added; the
     * cast fails if the list has neither.
     */
    private static ListAdapter listOf(PortalFragmentActivity activity, int page) {
        MCResource resource = MCResource.getInstance(activity);
        MCOutSideViewPager pager = (MCOutSideViewPager) activity.findViewById(
                resource.getViewId("mc_forum_pager"));
        ListView list = (ListView) ((PortalFragmentActivity.PortalTopicFragmentAdapter) pager
                .getAdapter()).getItem(page).getView().findViewById(resource.getViewId("mc_forum_lv"));
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void opensThePortalSwitchesModulesAndOpensAnArticle() {
        ModuleModel module = new ModuleModel();
        module.setListStyle(1);
        module.setDetailStyle(1);
        PortalFragmentActivity activity = Robolectric.buildActivity(PortalFragmentActivity.class,
                new Intent().putExtra("moduleModel", module)).setup().get();
        // Advances the main looper clock by one second, so posts delayed up to that long during
        // setup also run, not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        ListAdapter headlines = listOf(activity, 0);
        assertEquals(3, headlines.getCount());
        assertEquals("Welcome to the portal", ((TopicModel) headlines.getItem(0)).getTitle());

        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(MCResource
                .getInstance(activity).getViewId("subnav_scrollview"))).getChildAt(0);
        // Child 1 of the tab strip is the second tab, and its data is read from pager page 1
        // below.
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the Android module lists the board's topics as they are now, the newest first
        List<ForumBoards.Topic> topics = ForumBoards.of(ForumServer.start()).topicsOfBoard(30);
        ListAdapter android = listOf(activity, 1);
        // The stub list ends with the newest topic, so its last element is the one expected first
        // on screen.
        assertEquals(topics.get(topics.size() - 1).title,
                ((TopicModel) android.getItem(0)).getTitle());

        // getView with no parent and no recycled view builds a fresh row; Robolectric records the
        // intent its click starts instead of launching the screen.
        headlines.getView(0, null, null).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
        // The default of 0 makes a missing aid extra fail this check rather than throw.
        assertEquals(1L, next.getLongExtra("aid", 0));
    }
}
