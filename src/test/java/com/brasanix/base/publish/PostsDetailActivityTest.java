/*
 * Exercises the topic detail screen against the stub forum server: loading a topic with its
 * replies a page at a time, paging with the footer and refreshing with a pull, an activity topic's
 * sign-up through a web page, the quick reply bar with its empty-text check, the back key on the
 * send dialog, and a reply carrying a picture chosen from a faked media store. The helpers open,
 * list, topicView and click share one MCResource for id lookups, and those that act idle the main
 * looper afterwards so each check sees the posted callbacks' results. Server data is read while
 * holding server.state's monitor, and AsyncTasks run inline unless a test swaps the executor.
 */
package com.brasanix.base.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.base.activity.BasePhotoDetailsActivity;
import com.brasanix.base.activity.BasePhotoListActivity;
import com.brasanix.base.activity.WebViewActivity;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.brasanix.base.topic.TopicTestSupport;
import com.brasanix.base.topic.detail.activity.PostsDetail1Activity;
import com.brasanix.forum.android.model.ReplyModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.stub.server.ActivityApi;
import com.brasanix.stub.server.ForumBoards;
import com.brasanix.stub.server.ForumMessages;
import com.brasanix.stub.server.ForumServer;
import com.brasanix.stub.server.ForumState;
import com.brasanix.stub.server.TopicApi;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The topic screen: a topic with its replies a page at a time, the quick reply at its bottom, and
 * an activity topic's sign-up.
 */
@RunWith(com.brasanix.ForumTestRunner.class)
public class PostsDetailActivityTest {

    /**
     * Resolves view ids by name; it is taken from the application in setUp, so the helpers can use
     * it before any activity exists.
     */
    private MCResource resource;

    @Before
    public void setUp() {
        ForumServer.start();
        // Runs AsyncTask work on the calling thread, so a load or send started by a click is done
        // by the time the click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        resource = MCResource.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds and fully starts the topic screen for a stub topic, passing its board and topic ids
     * with a fixed board name. The idle afterwards lets the first page's result reach the list
     * before the caller inspects it.
     */
    private ActivityController<PostsDetail1Activity> open(ForumBoards.Topic topic) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PostsDetail1Activity.class)
                .putExtra("boardId", topic.boardId).putExtra("boardName", "Chat")
                .putExtra("topicId", topic.id);
        ActivityController<PostsDetail1Activity> controller = Robolectric.buildActivity(
                PostsDetail1Activity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The topic's view, as the list shows it first. */
    private View topicView(PostsDetail1Activity activity) {
        PullToRefreshExpandableListView list = list(activity);
        // Group 0 is the topic itself; asking the adapter for its group view builds a new view
        // from the adapter's current data, so it reflects changes made after a resume rather than
        // an old on-screen view.
        return list.getExpandableListAdapter().getGroupView(0, true, null, list);
    }

    private void click(Activity activity, String id) {
        // Idles after the click so the click's posted work and toasts are done before the caller
        // checks.
        activity.findViewById(resource.getViewId(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's picture store, holding one picture. */
    private static ContentProvider album(final String picture) {
        // Every query, whatever its uri, filter or order, answers with one row holding the picture
        // path, so the caller must ask for exactly one column to fit that one value. Writes change
        // nothing: insert gives null and delete and update report 0 rows.
        return new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] columns, String where, String[] args,
                    String order) {
                MatrixCursor cursor = new MatrixCursor(columns);
                cursor.addRow(new Object[] {picture});
                return cursor;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String where, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String where, String[] args) {
                return 0;
            }
        };
    }

    private PullToRefreshExpandableListView list(PostsDetail1Activity activity) {
        return (PullToRefreshExpandableListView) activity.findViewById(
                resource.getViewId("mc_forum_lv"));
    }

    @Test
    public void opensTopicAndPagesThroughReplies() {
        TopicTestSupport.login(RuntimeEnvironment.getApplication(), "bob");
        PostsDetail1Activity activity = open(TopicTestSupport.topic("Long talk")).get();
        PullToRefreshExpandableListView list = list(activity);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // 11 groups: the topic at 0 and replies filling groups 1 to 10.
        assertEquals(11, adapter.getGroupCount());
        assertEquals("Long talk", ((TopicModel) adapter.getGroup(0)).getTitle());
        // Reply positions start at 1 and equal their group index, since the topic takes group 0.
        assertEquals(1, ((ReplyModel) adapter.getGroup(1)).getPosition());

        // Each footer click loads the next page of replies, and the idle lets it reach the
        // adapter.
        list.getFooterLayout().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.getFooterLayout().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After two footer loads the list holds the topic and 25 replies, the last reply at group
        // 25 with position 25.
        assertEquals(26, adapter.getGroupCount());
        assertEquals(25, ((ReplyModel) adapter.getGroup(25)).getPosition());
    }

    @Test
    public void aPullAfterMorePagesLetsTheFooterLoadThePageAfterTheFirst() {
        PostsDetail1Activity activity = open(TopicTestSupport.topic("Long talk")).get();
        PullToRefreshExpandableListView list = list(activity);
        list.getFooterLayout().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The pull reloads from the first page; the next footer click must then fetch the page
        // right after the first rather than continue from where the earlier footer load stopped.
        list.onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        list.getFooterLayout().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // 21 groups is the topic plus 20 replies, and position 11 at group 11 shows the second
        // page follows the first with no gap or repeat.
        assertEquals(21, adapter.getGroupCount());
        assertEquals(11, ((ReplyModel) adapter.getGroup(11)).getPosition());
    }

    @Test
    public void signUpForAnActivityTopicOnItsWebPage() throws Exception {
        // Bob is logged in, and his id is the one looked for in the topic's sign-ups.
        ForumState.User bob = TopicTestSupport.login(RuntimeEnvironment.getApplication(), "bob");
        ForumBoards.Topic topic = TopicTestSupport.topic("Saturday picnic");
        ActivityController<PostsDetail1Activity> controller = open(topic);
        PostsDetail1Activity activity = controller.get();
        View box = topicView(activity);
        // An activity topic shows its sign-up block in the topic view.
        assertEquals(View.VISIBLE, box.findViewById(resource.getViewId(
                "mc_forum_activity_topic_layout")).getVisibility());
        // The submit button starts the web screen; the topic screen is then paused, as it would be
        // with another screen on top, and is resumed at the end.
        box.findViewById(resource.getViewId("mc_froum_activity_submit_btn")).performClick();
        controller.pause();
        // The intent the topic screen started is replayed into a real WebViewActivity.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();

        // the web view loads no page here: the page it asks for is fetched as a browser would
        WebView webView = (WebView) web.findViewById(resource.getViewId("mc_forum_webview"));
        // The URL the web view was asked to load is fetched over plain HTTP from the stub server.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView)
                .getLastLoadedUrl()).openConnection();
        String html = new String(page.getInputStream().readAllBytes(), "UTF-8");
        ForumServer server = ForumServer.start();
        // Once that page has been fetched, the server's sign-up list for this topic must hold
        // bob's id.
        synchronized (server.state) {
            assertTrue(ActivityApi.of(server).signUps.get(topic.id).contains(bob.id));
        }
        // the page's link back to the topic closes the web page
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(link.find());
        // The link is handed to the web view's client as a navigation would be, and the client is
        // expected to finish the web screen.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1));
        assertTrue(web.isFinishing());

        // Resuming the topic screen must leave it with up-to-date data: the rebuilt topic view's
        // apply box now shows the verified status in its first child.
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup apply = (ViewGroup) topicView(activity).findViewById(resource.getViewId(
                "mc_forum_apply_box"));
        assertEquals("Sign-up verified", ((TextView) apply.getChildAt(0)).getText().toString());
    }

    @Test
    public void quickReplyShowsInTheTopicAndAnEmptyOneIsRefused() {
        TopicTestSupport.login(RuntimeEnvironment.getApplication(), "alice");
        ForumBoards.Topic topic = TopicTestSupport.topic("Best season");
        PostsDetail1Activity activity = open(topic).get();
        // The same edit box is filled below and read back at the end, where it must be empty.
        EditText edit = (EditText) activity.findViewById(resource.getViewId("mc_forum_reply_edit"));

        // Sending while the box is empty shows a toast, checked next.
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
            // The sent reply is the last one in the stub's reply list.
            sent = replies.get(replies.size() - 1);
        }
        // The reply's first block holds its text.
        assertEquals("Autumn for sure", sent.blocks.get(0).infor);
        // the topic's author hears of the reply through the heart beat's notices
        ForumMessages.Notice notice = ForumMessages.of(server).notices
                .get(ForumMessages.of(server).notices.size() - 1);
        assertEquals(ForumMessages.REPLY, notice.kind);
        assertEquals(topic.userId, notice.userId);
        assertEquals(server.state.userByName("alice").id, notice.fromUid);
        ExpandableListAdapter adapter = list(activity).getExpandableListAdapter();
        // The new reply must also be the last group of the list on screen.
        ReplyModel shown = (ReplyModel) adapter.getGroup(adapter.getGroupCount() - 1);
        assertEquals("Autumn for sure", shown.getReplyContentList().get(0).getInfor());
        // A successful send clears the edit box and shows a confirmation toast.
        assertEquals("", edit.getText().toString());
        assertTrue(ShadowToast.showedToast("Reply sent"));
    }

    @Test
    public void backOnTheSendingDialogLeavesTheSendButtonUsable() {
        TopicTestSupport.login(RuntimeEnvironment.getApplication(), "alice");
        PostsDetail1Activity activity = open(TopicTestSupport.topic("Best season")).get();
        ((EditText) activity.findViewById(resource.getViewId("mc_forum_reply_edit")))
                .setText("Spring");
        // the reply is held in the background while its dialog shows
        ShadowPausedAsyncTask.overrideExecutor(new java.util.ArrayList<Runnable>()::add);
        // The list only collects tasks and nothing ever runs them, so the send stays pending and
        // its dialog stays up.
        click(activity, "mc_forum_send_reply_btn");
        // Inline execution is restored for anything started later.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Back on the dialog while the send is still pending must leave the send button enabled.
        ShadowAlertDialog.getLatestAlertDialog().dispatchKeyEvent(
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.findViewById(resource.getViewId("mc_forum_send_reply_btn"))
                .isEnabled());
    }

    @Test
    public void aPictureFromTheAlbumGoesWithTheBarsReply() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TopicTestSupport.login(app, "bob");
        // A real 60 by 40 PNG is written to the cache directory, so the picker and the upload have
        // an actual file to read.
        File picture = new File(app.getCacheDir(), "Camera/shore.png");
        picture.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG,
                100, out);
        out.close();
        // Registers the one-picture album under the media store's authority, so media store
        // queries answer with this file's path.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY,
                album(picture.getPath()));
        ForumBoards.Topic topic = TopicTestSupport.topic("Best season");
        ActivityController<PostsDetail1Activity> controller = open(topic);
        PostsDetail1Activity activity = controller.get();

        // the bar's picture button, then the album, its picture and "finish"
        click(activity, "mc_forum_take_more");
        click(activity, "mc_forum_pic_btn");
        // Item 1 in the picture dialog's list is the album choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // the album list reads the store in the background, once the screen is up
        java.util.List<Runnable> background = new java.util.ArrayList<Runnable>();
        // Collects the album list's background load instead of running it during setup, so it runs
        // only once the screen is up.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // The album screen is built from the intent the topic screen started for a result.
        BasePhotoListActivity albums = Robolectric.buildActivity(BasePhotoListActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Runs the one collected load, then idles so its result reaches the album list.
        background.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) albums.findViewById(resource.getViewId("mc_forum_photo_list"));
        // Tapping the first album starts the photo grid; its intent is read from the application's
        // record of started activities.
        list.getAdapter().getView(0, null, list).performClick();
        BasePhotoDetailsActivity photos = Robolectric.buildActivity(BasePhotoDetailsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) photos.findViewById(resource.getViewId(
                "mc_forum_photo_grid_view"));
        // Selects item 0 of the grid, the one picture.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        click(photos, "mc_forum_photo_finish_btn");
        // Pause then resume, as when the picker closes; the test relies on this to bring the
        // chosen picture into the reply bar.
        controller.pause().resume();

        click(activity, "mc_forum_send_reply_btn");
        ForumServer server = ForumServer.start();
        synchronized (server.state) {
            java.util.List<TopicApi.Reply> replies = TopicApi.of(server).detail(topic).replies;
            TopicApi.Block sent = replies.get(replies.size() - 1).blocks.get(0);
            assertEquals("image", sent.type);
            // The picture was uploaded to the server, and the reply's first block is an image
            // whose address lies under the server's files path.
            assertTrue(sent.infor.startsWith(ForumServer.BASE_URL + "files/"));
        }
    }
}
