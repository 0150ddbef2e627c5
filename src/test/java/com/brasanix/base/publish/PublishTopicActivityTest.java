/*
 * Robolectric tests of publishing a topic against the stub ForumServer. setUp starts the server,
 * makes AsyncTasks run inline, logs in as bob and stores the settings without any board list.
 * Helpers click views and idle the main looper, find rows in list adapters by their text, and
 * drive the board chooser, feeding its result back to the publishing screen. assertPicture checks
 * the stored topic's blocks on the server. The tests publish with a photo into a chosen board and
 * type, switch to a board without types, publish through the home menu's photo entry, and keep and
 * restore a draft.
 */
package com.brasanix.base.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.base.activity.ChooseBoardSortActivity;
import com.brasanix.base.activity.ClassifyTopicActivity;
import com.brasanix.base.activity.HomeActivity;
import com.brasanix.base.activity.HomeActivityTest;
import com.brasanix.base.activity.PublishTopicActivity;
import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.person.PeopleTestSupport;
import com.brasanix.base.topic.TopicTestSupport;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.stub.server.ForumBoards;
import com.brasanix.stub.server.ForumServer;
import com.brasanix.stub.server.TopicApi;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The publish screen: a topic with a photo into a chosen board and type, and its draft.
 */
@RunWith(com.brasanix.ForumTestRunner.class)
public class PublishTopicActivityTest {

    /**
     * Looked up once from the application context in setUp. It resolves ids on every activity used
     * here, including the chooser and the home screen.
     */
    private MCResource resource;

    /**
     * A server started fresh for each test. Its state object is the monitor the assertions hold
     * while reading topics.
     */
    private ForumServer server;

    @Before
    public void setUp() {
        // Started before anything that talks to the server, such as the settings fetch at the end
        // of setUp.
        server = ForumServer.start();
        // AsyncTask background work then runs at once on the calling thread. Results posted back
        // to the main looper still wait until the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        resource = MCResource.getInstance(RuntimeEnvironment.getApplication());
        TopicTestSupport.login(RuntimeEnvironment.getApplication(), "bob");
        // the settings, as the app's start left them; no board list is kept yet
        ForumApplication.getInstance().getForumCacheData().setSettingModel(
                new PostsServiceImpl(RuntimeEnvironment.getApplication()).getSettingModel("0",
                        false));
    }

    private View view(Activity activity, String id) {
        // Returns null if the activity has no view for the name.
        return activity.findViewById(resource.getViewId(id));
    }

    private void click(Activity activity, String id) {
        view(activity, id).performClick();
        // Idles the main looper after each click so posted work, such as AsyncTask results, is
        // done before the next step reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view in the list's row (or the row itself) that shows the text. */
    private static View find(View view, String text) {
        // Matches the exact text. The view is tested before its children, and the first match in
        // child order is returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View row(ListView list, String text) {
        // Builds each row with getView(i, null, list), outside the window, and returns the first
        // view showing the text. Clicking it reaches only listeners set on that view, not the
        // ListView's item-click listener.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View found = find(adapter.getView(i, null, list), text);
            if (found != null) {
                return found;
            }
        }
        // Returns null when no row shows the text. Callers then fail with NullPointerException on
        // performClick.
        return null;
    }

    /** Picks the board on the board chooser the publish screen opened. */
    private void chooseBoard(Activity publish, String name) {
        // Consumes the next intent started for a result, so this must follow the click that opened
        // the chooser directly.
        ShadowActivity.IntentForResult choose = shadowOf(publish)
                .getNextStartedActivityForResult();
        ChooseBoardSortActivity chooser = Robolectric.buildActivity(ChooseBoardSortActivity.class,
                choose.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        row((ListView) view(chooser, "mc_forum_board_list_view"), name).performClick();
        // Hands the chooser's result code and intent back to the publishing screen, as the system
        // does when a started-for-result activity finishes.
        shadowOf(publish).receiveResult(choose.intent, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());
    }

    /** The published topic's picture, checked on the server. */
    private void assertPicture(ForumBoards.Topic topic, int block) {
        // The server state is read under its own monitor, as every other read of it in these tests
        // is.
        synchronized (server.state) {
            List<TopicApi.Block> blocks = TopicApi.of(server).detail(topic).blocks;
            assertEquals("image", blocks.get(block).type);
            // The picture block's infor must be a URL under the stub server's files/ path.
            assertTrue(blocks.get(block).infor.startsWith(ForumServer.BASE_URL + "files/"));
        }
    }

    @Test
    public void publishesTopicWithPhotoIntoChosenBoardAndType() throws Exception {
        // Started with no extras, so the board has to be picked on the chooser.
        PublishTopicActivity publish = Robolectric.buildActivity(PublishTopicActivity.class)
                .setup().get();

        // the board, on the board chooser (which asks the server, none being kept)
        click(publish, "mc_forum_publish_board_edit");
        chooseBoard(publish, "Android");
        assertEquals("Android", ((TextView) view(publish, "mc_forum_publish_board_edit"))
                .getText().toString());

        // the type of the board
        click(publish, "mc_forum_publish_type_text");
        // The type list is a ListView inside the publishing screen. Picking Share sets the type
        // text and hides the overlay box, as the GONE check confirms.
        row((ListView) view(publish, "mc_forum_board_lv"), "Share").performClick();
        assertEquals("Share", ((TextView) view(publish, "mc_forum_publish_type_text")).getText()
                .toString());
        assertEquals(View.GONE, view(publish, "mc_forum_transparent_box").getVisibility());

        ((EditText) view(publish, "mc_forum_init_title_edit")).setText("My new phone");
        EditText content = (EditText) view(publish, "mc_forum_content_edit");
        content.setText("Look at it");
        // Places the cursor after the text, where the photo then goes. That is why the server has
        // the text at block 0 and the picture at block 1.
        content.setSelection(content.length());

        // a photo from the camera, cropped and uploaded
        click(publish, "mc_forum_take_photo");
        // PeopleTestSupport plays the camera and crop screens and confirms with the button named
        // here.
        PeopleTestSupport.takePhoto(publish, "mc_forum_sure_btn");

        click(publish, "mc_forum_public_btn");
        assertEquals("Published", ShadowToast.getTextOfLatestToast());
        // A successful publish shows the toast and finishes the screen.
        assertTrue(publish.isFinishing());

        // the topic is in the board's list of its type, with its text and photo
        List<TopicModel> topics = new PostsServiceImpl(publish).getTopicList(30, 1, 50,
                "new", "typeid", 2);
        // Set if any topic on the page fetched above has the new title. The loop checks all of
        // them, so the topic's position does not matter. The fetch uses 30 and 2, the same board
        // and type checked on the server below.
        boolean listed = false;
        for (TopicModel topic : topics) {
            listed |= "My new phone".equals(topic.getTitle());
        }
        assertTrue(listed);
        // and, having a picture, it is the gallery's newest
        assertEquals("My new phone", new PostsServiceImpl(publish).getPicTopicList(1, 10, false)
                .get(0).getTitle());
        ForumBoards.Topic topic = TopicTestSupport.topic("My new phone");
        // 30 is the Android board chosen above, and 2 is the Share type.
        assertEquals(30, topic.boardId);
        assertEquals(2, topic.typeId);
        // Block 0 holds the text. trim ignores whitespace around it.
        synchronized (server.state) {
            assertEquals("Look at it",
                    TopicApi.of(server).detail(topic).blocks.get(0).infor.trim());
        }
        // The photo comes after the text, at block 1.
        assertPicture(topic, 1);
    }

    @Test
    public void aTypeOfTheFirstBoardIsNotSentToAnotherBoardWithoutTypes() {
        PublishTopicActivity publish = Robolectric.buildActivity(PublishTopicActivity.class)
                .setup().get();
        click(publish, "mc_forum_publish_board_edit");
        chooseBoard(publish, "Android");
        click(publish, "mc_forum_publish_type_text");
        row((ListView) view(publish, "mc_forum_board_lv"), "Share").performClick();
        click(publish, "mc_forum_publish_board_edit");
        // Switches to Chat after Share was picked on Android. The check below expects board 20
        // with type 0, so Share must not be carried over to a board without types.
        chooseBoard(publish, "Chat");

        ((EditText) view(publish, "mc_forum_init_title_edit")).setText("Morning drinks");
        ((EditText) view(publish, "mc_forum_content_edit")).setText("Tea first");
        click(publish, "mc_forum_public_btn");
        assertEquals("Published", ShadowToast.getTextOfLatestToast());
        ForumBoards.Topic topic = TopicTestSupport.topic("Morning drinks");
        assertEquals(20, topic.boardId);
        assertEquals(0, topic.typeId);
    }

    @Test
    public void theHomeMenusPhotoEntryChoosesTheBoardThenTheCamera() throws Exception {
        // startHome returns a home screen that is already set up.
        HomeActivity home = HomeActivityTest.startHome();
        // The publish entry opens a dialog. Its take-photos button starts ClassifyTopicActivity,
        // which is built from that started intent.
        click(home, "mc_forum_nav_publish_img");
        ShadowDialog.getLatestDialog().findViewById(resource.getViewId("mc_forum_take_photos_btn"))
                .performClick();
        ClassifyTopicActivity publish = Robolectric.buildActivity(ClassifyTopicActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // the screen asks for the board, then opens the camera
        chooseBoard(publish, "Android");
        // No text is typed, so the picture is the first block, hence block 0 in the check below.
        PeopleTestSupport.takePhoto(publish, "mc_forum_sure_btn");
        ((EditText) view(publish, "mc_forum_init_title_edit")).setText("Straight from the menu");
        click(publish, "mc_forum_public_btn");
        assertEquals("Published", ShadowToast.getTextOfLatestToast());
        ForumBoards.Topic topic = TopicTestSupport.topic("Straight from the menu");
        assertEquals(30, topic.boardId);
        assertPicture(topic, 0);
    }

    @Test
    public void draftIsKeptWhenLeavingAndOfferedAgain() {
        // The board is given by boardId and boardName. The same intent is reused for the second
        // screen, so the kept draft is offered for the same board.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishTopicActivity.class)
                .putExtra("boardId", 30L).putExtra("boardName", "Android");
        PublishTopicActivity first = Robolectric.buildActivity(PublishTopicActivity.class, intent)
                .setup().get();
        ((EditText) view(first, "mc_forum_title_edit")).setText("Half written");
        ((EditText) view(first, "mc_forum_content_edit")).setText("To be continued");
        // Backing out with text typed asks whether to keep it as a draft.
        click(first, "mc_forum_back_btn");
        android.app.AlertDialog keep = (android.app.AlertDialog) ShadowAlertDialog
                .getLatestDialog();
        assertEquals("Keep what you wrote as a draft?", shadowOf(keep).getMessage().toString());
        // The positive button keeps the draft and the screen finishes.
        keep.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isFinishing());

        // A fresh screen for the same intent offers the kept draft during setup, before any input.
        PublishTopicActivity again = Robolectric.buildActivity(PublishTopicActivity.class, intent)
                .setup().get();
        android.app.AlertDialog offer = (android.app.AlertDialog) ShadowAlertDialog
                .getLatestDialog();
        assertEquals("Continue with the draft you kept?",
                shadowOf(offer).getMessage().toString());
        // Accepting restores both the title and the content.
        offer.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Half written", ((EditText) view(again, "mc_forum_title_edit")).getText()
                .toString());
        assertEquals("To be continued", ((EditText) view(again, "mc_forum_content_edit"))
                .getText().toString());
    }
}
