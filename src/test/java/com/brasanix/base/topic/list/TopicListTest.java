/*
 * Robolectric tests of TopicListActivity against the stub ForumServer. setUp starts the server,
 * makes AsyncTasks run inline, and saves the config and the settings into ForumApplication.
 * androidBoard opens board 30 with the application's module of type 2 and idles until the first
 * page is in. allTopics picks the pager page whose adapter is the unfiltered list, and adapter
 * unwraps HeaderViewListAdapter. The tests cover the first page with its announcement, pull to
 * refresh, the next page, a refused refresh, child boards when the module gives no board style,
 * the announcement date, and the classification filter, also after the screen is recreated.
 */
package com.brasanix.base.topic.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.board.activity.fragment.adapter.BoardChildList1FragmentAdapter;
import com.brasanix.base.topic.detail.activity.AnnounceActivity;
import com.brasanix.base.topic.list.activity.TopicListActivity;
import com.brasanix.base.topic.list.activity.fragment.adapter.BaseTopicListFragmentAdapter;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.impl.ConfigServiceImpl;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.stub.server.ForumBoards;
import com.brasanix.stub.server.ForumServer;
import com.brasanix.stub.server.TopicApi;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * A board's topic list: its pages, a pull to refresh, the classification filter and the board's
 * announcement.
 */
@RunWith(com.brasanix.ForumTestRunner.class)
public class TopicListTest {

    /**
     * Started fresh in each setUp. Tests change its boards, topics and announcements under the
     * server.state monitor.
     */
    private ForumServer server;

    @Before
    public void setUp() {
        server = ForumServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ForumApplication app = ForumApplication.getInstance();
        // The config is saved before any screen opens. androidBoard then takes the module of type
        // 2 from the application.
        app.saveConfigModel(new ConfigServiceImpl(app).getConfigModel());
        // the settings the app fetches at login
        app.getForumCacheData().setSettingModel(new PostsServiceImpl(app).getSettingModel("0",
                false));
    }

    static ForumApplication app() {
        return ForumApplication.getInstance();
    }

    private TopicListActivity openAndroidBoard() {
        return androidBoard().get();
    }

    /**
     * Extras: board 30 named Android, boardContent 1 and the module of type 2. setup() runs create
     * through resume, and idling afterwards lets the first page arrive before the controller is
     * returned.
     */
    private ActivityController<TopicListActivity> androidBoard() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicListActivity.class);
        intent.putExtra("boardId", 30L);
        intent.putExtra("boardName", "Android");
        intent.putExtra("boardContent", 1);
        intent.putExtra("moduleModel", app().getModuleByType(2));
        ActivityController<TopicListActivity> controller = Robolectric.buildActivity(
                TopicListActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The list of all topics: the first page of the pager. */
    private PullToRefreshListView allTopics(TopicListActivity activity) {
        // The pager holds its pages as children. The page whose adapter reports isAll is the
        // unfiltered list, whatever its child index.
        ViewPager pager = (ViewPager) view(activity, "mc_forum_pager");
        for (int i = 0; i < pager.getChildCount(); i++) {
            PullToRefreshListView list = (PullToRefreshListView) pager.getChildAt(i)
                    .findViewById(id(activity, "mc_forum_lv"));
            if (adapter(list).isAll()) {
                return list;
            }
        }
        // Returns null when no page child has the unfiltered list.
        return null;
    }

    static BaseTopicListFragmentAdapter adapter(ListView list) {
        // The ListView wraps the adapter in HeaderViewListAdapter for its header views. Unwrapping
        // gives the topic adapter, whose count and items leave those headers out.
        return (BaseTopicListFragmentAdapter) ((HeaderViewListAdapter) list.getAdapter())
                .getWrappedAdapter();
    }

    static int id(android.app.Activity activity, String name) {
        // Resolves ids by name through Resources in the app's package, not through MCResource.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    static View view(android.app.Activity activity, String name) {
        return activity.findViewById(id(activity, name));
    }

    @Test
    public void openABoardRefreshAndLoadTheNextPage() {
        TopicListActivity activity = openAndroidBoard();
        PullToRefreshListView list = allTopics(activity);
        // the board's announcement, then a page of topics
        assertEquals(11, adapter(list).getCount());

        // someone answers an older topic: it comes first after a pull
        ForumBoards.Topic topic;
        synchronized (server.state) {
            // Takes index 1 on the server, not the first, so a move to the top after the refresh
            // is visible.
            topic = ForumBoards.of(server).topicsOfBoard(30).get(1);
            topic.lastReplyDate = System.currentTimeMillis();
        }
        // Item 0 is the announcement, so item 1 is the first topic. Before the pull it is some
        // other topic.
        assertTrue(!topic.title.equals(((TopicModel) adapter(list).getItem(1)).getTitle()));
        list.onHandRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(topic.title, ((TopicModel) adapter(list).getItem(1)).getTitle());
        // The refresh replaces the page rather than appending to it: still 1 announcement + 10
        // topics.
        assertEquals(11, adapter(list).getCount());

        list.onBottomRefreshExt();
        shadowOf(Looper.getMainLooper()).idle();
        // The next page appends ten more: 11 + 10 = 21.
        assertEquals(21, adapter(list).getCount());
    }

    @Test
    public void aRefreshThatFailsKeepsTheTopicsShown() {
        TopicListActivity activity = openAndroidBoard();
        PullToRefreshListView list = allTopics(activity);
        ForumBoards boards = ForumBoards.of(server);
        ForumBoards.Board android = boards.board(30);
        // Remembers the position so the board is put back where it was.
        int at = boards.boards.indexOf(android);
        // the board is gone for a moment: the server refuses the refresh
        synchronized (server.state) {
            boards.boards.remove(at);
        }
        try {
            list.onHandRefresh();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            synchronized (server.state) {
                boards.boards.add(at, android);
            }
        }
        // The refused refresh keeps the 11 items from the first load.
        assertEquals(11, adapter(list).getCount());
    }

    @Test
    public void aBoardsChildBoardsShowWhenTheModuleGivesNoBoardStyle() {
        // a config without board_display: the boards home shows such a module as style 1
        ModuleModel module = app().getModuleByType(2);
        module.setBoardStyle(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicListActivity.class)
                .putExtra("boardId", 10L).putExtra("boardName", "News")
                .putExtra("boardChild", 1).putExtra("moduleModel", module);
        TopicListActivity activity = Robolectric.buildActivity(TopicListActivity.class, intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The child boards use the same mc_forum_lv id and are unwrapped from
        // HeaderViewListAdapter like the topic lists.
        ListView children = (ListView) view(activity, "mc_forum_lv");
        assertTrue(((HeaderViewListAdapter) children.getAdapter()).getWrappedAdapter()
                instanceof BoardChildList1FragmentAdapter);
    }

    @Test
    public void theBoardsAnnouncementOpensWithItsDate() {
        // A fixed time in milliseconds, set on the first announcement before the screen loads it.
        long date = 1700000000000L;
        synchronized (server.state) {
            TopicApi.of(server).announcements.get(0).date = date;
        }
        TopicListActivity activity = openAndroidBoard();
        PullToRefreshListView list = allTopics(activity);
        // Item 0 of the topic adapter is the announcement. Its row is built outside the window,
        // and its own click starts AnnounceActivity.
        adapter(list).getView(0, null, list).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        AnnounceActivity announce = Robolectric.buildActivity(AnnounceActivity.class, intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Board rules", ((TextView) view(announce, "mc_forum_announce_title_text"))
                .getText().toString());
        // The expected text formats the same time as yyyy-MM-dd with the default time zone and
        // locale.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(date)),
                ((TextView) view(announce, "mc_forum_announce_start_date_text")).getText()
                        .toString());
    }

    @Test
    public void filterByAClassificationTypeAfterTheScreenIsRecreated() {
        // recreate() destroys and rebuilds the activity, so the filter is tried on a screen
        // rebuilt from saved state.
        TopicListActivity activity = androidBoard().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        view(activity, "mc_forum_board_name_box").performClick();
        ListView types = (ListView) view(activity, "mc_forum_classfy_lv");
        // Row 1 is the first type after the all-posts entry.
        types.getAdapter().getView(1, null, types).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        BaseTopicListFragmentAdapter adapter = adapter(allTopics(activity));
        // every third Android topic is a question
        assertEquals(8, adapter.getCount());
        // Only the first title is checked here. The test below checks every item.
        String title = ((TopicModel) adapter.getItem(0)).getTitle();
        assertTrue(title, Integer.parseInt(title.substring("Android topic ".length())) % 3 == 0);
    }

    @Test
    public void filterByAClassificationType() {
        TopicListActivity activity = openAndroidBoard();
        view(activity, "mc_forum_board_name_box").performClick();
        ListView types = (ListView) view(activity, "mc_forum_classfy_lv");
        // Tapping the board name shows the type list.
        assertEquals(View.VISIBLE, types.getVisibility());
        // all posts, Question, Share
        assertEquals(3, types.getAdapter().getCount());
        // Row 1 is Question, the first entry after all posts.
        types.getAdapter().getView(1, null, types).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        BaseTopicListFragmentAdapter adapter = adapter(allTopics(activity));
        // every third Android topic is a question
        assertEquals(8, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            String title = ((TopicModel) adapter.getItem(i)).getTitle();
            // Takes the number after "Android topic " and expects a multiple of 3. A title of any
            // other shape makes parseInt throw.
            assertTrue(title, Integer.parseInt(title.substring("Android topic ".length())) % 3 == 0);
        }
        // Choosing a type hides the list again.
        assertEquals(View.GONE, types.getVisibility());
    }
}
