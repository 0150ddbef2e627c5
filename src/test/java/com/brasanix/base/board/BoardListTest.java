/*
 * Robolectric test that walks from the home page's board list to a board's child boards. setUp
 * fetches the config from the server and saves it, and getModuleByType(2) reads that saved config,
 * so the config must be saved before the test builds its intent. The test waits a second for the
 * delayed first load, clicks the first board of the first group and checks the TopicListActivity
 * intent. It then builds TopicListActivity from that same intent, moves its pager to the last tab,
 * finds the list backed by the child-board adapter and clicks a row to check the child board's id
 * and name.
 */
package com.brasanix.base.board;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.board.activity.HomePageFragmentActivity;
import com.brasanix.base.board.activity.fragment.adapter.BoardChildList1FragmentAdapter;
import com.brasanix.base.topic.list.activity.TopicListActivity;
import com.brasanix.forum.android.service.impl.ConfigServiceImpl;
import com.brasanix.stub.server.ForumServer;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The board list of the home page, and a board's child boards in its topic list screen.
 */
@RunWith(com.brasanix.ForumTestRunner.class)
public class BoardListTest {

    @Before
    public void setUp() {
        ForumServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The config comes from the server through ConfigServiceImpl, so ForumServer.start must
        // come first.
        ForumApplication app = ForumApplication.getInstance();
        app.saveConfigModel(new ConfigServiceImpl(app).getConfigModel());
    }

    /**
     * Resolves the id by name through getIdentifier in the activity's own package; it is
     * package-visible and static so other tests here can share it.
     */
    static View view(FragmentActivity activity, String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id",
                activity.getPackageName()));
    }

    @Test
    public void openTheBoardListAndAChildBoard() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                HomePageFragmentActivity.class);
        intent.putExtra("moduleModel", ForumApplication.getInstance().getModuleByType(2));
        HomePageFragmentActivity home = Robolectric.buildActivity(HomePageFragmentActivity.class,
                intent).setup().get();
        // the first page asks the server a second after it opens
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        ExpandableListView boards = (ExpandableListView) view(home, "mc_forum_lv");
        ExpandableListAdapter adapter = boards.getExpandableListAdapter();
        // The board data has two groups; News is the first child of group 0.
        assertEquals(2, adapter.getGroupCount());
        // getChildView builds the row with no recycled view, and the click listener it attaches is
        // what starts the board screen.
        View news = adapter.getChildView(0, 0, false, null, boards);
        news.performClick();
        Intent board = shadowOf(home).getNextStartedActivity();
        assertEquals(TopicListActivity.class.getName(), board.getComponent().getClassName());
        assertEquals("News", board.getStringExtra("boardName"));

        // News has child boards: their tab comes last
        TopicListActivity topics = Robolectric.buildActivity(TopicListActivity.class, board)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) view(topics,
                "mc_forum_pager");
        // Index 4 is the fifth and last tab, the child boards; setting it makes the pager create
        // that page.
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        ListView children = null;
        // The pager keeps neighbouring pages as children too, so each page's list is checked for
        // the child-board adapter; if none matches, children stays null and the getView call below
        // throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = (ListView) pager.getChildAt(i).findViewById(topics.getResources()
                    .getIdentifier("mc_forum_lv", "id", topics.getPackageName()));
            // A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter,
            // so the wrapped adapter is unwrapped before its type is tested.
            if (((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()
                    instanceof BoardChildList1FragmentAdapter) {
                children = list;
            }
        }
        // getAdapter returns the wrapping adapter, so position 1 counts any header rows.
        View local = children.getAdapter().getView(1, null, children);
        local.performClick();
        Intent child = shadowOf(topics).getNextStartedActivity();
        // Local news is child board 11 in the server's board data.
        assertEquals(11L, child.getLongExtra("boardId", 0));
        assertEquals("Local news", child.getStringExtra("boardName"));
    }
}
