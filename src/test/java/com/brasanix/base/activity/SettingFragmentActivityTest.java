/*
 * Exercises the settings screen for a freshly logged-in user: preference switches, cache clearing,
 * the update check, and logout followed by a new login. setUp logs a new user in, opens the
 * activity and lets its start-up work finish before any test clicks. Every click goes through a
 * helper that drains pending work, so assertions see settled state. Stored flags are read back
 * through SharedPreferencesDB rather than from the views.
 */
package com.brasanix.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import com.brasanix.ForumTestRunner;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.person.PeopleTestSupport;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.stub.server.ForumState;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(ForumTestRunner.class)
public class SettingFragmentActivityTest {

    /**
     * Set anew by setUp before each test, as are resource and user.
     */
    private SettingFragmentActivity settings;

    private MCResource resource;

    private ForumState.User user;

    @Before
    public void setUp() {
        user = PeopleTestSupport.login(PeopleTestSupport.newUser("settings"));
        settings = Robolectric.buildActivity(SettingFragmentActivity.class).setup().get();
        PeopleTestSupport.idle();
        resource = MCResource.getInstance(settings);
    }

    /**
     * Idles after every tap so that dialogs, toasts and stored values are in place before the next
     * step.
     */
    private void click(String id) {
        settings.findViewById(resource.getViewId(id)).performClick();
        PeopleTestSupport.idle();
    }

    @Test
    public void switchesReplyNotificationAndMessageSoundAndClearsTheCache() throws Exception {
        // Both flags start on for this user: one tap turns each off, and a second tap on the sound
        // switch turns it back on.
        SharedPreferencesDB db = SharedPreferencesDB.getInstance(settings);
        click("mc_forum_user_reply_notification_flag_btn");
        click("mc_forum_message_voice_flag_btn");
        assertFalse(db.getReplyNotificationFlag());
        assertFalse(db.getMessageVoiceFlag());
        click("mc_forum_message_voice_flag_btn");
        assertTrue(db.getMessageVoiceFlag());

        // A file in the cache directory stands for cached data. createNewFile returns true only if
        // the file did not exist before, so the test starts from a known state.
        File cached = new File(settings.getCacheDir(), "page.json");
        assertTrue(cached.createNewFile());
        click("mc_forum_clear_cache_btn");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PeopleTestSupport.idle();
        assertFalse(cached.exists());
        assertEquals("The cache is cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checksForAnUpdate() throws Exception {
        click("mc_forum_update_btn");
        // Polls for at most 200 rounds, each sleeping 20 ms of real time and advancing the looper
        // by 20 ms, which is about 4 seconds in all. It stops as soon as any toast is shown, so a
        // missing result fails at the assertion rather than hanging.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
        assertEquals("This is the newest version", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logsOutAfterConfirmingAndTheNextLoginOwnsTheLocationSwitch() {
        click("mc_forum_user_logout_text");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PeopleTestSupport.idle();
        // Logout clears the access token on the server's user record and resets the stored user id
        // to 0.
        assertNull(user.accessToken);
        assertEquals(0, SharedPreferencesDB.getInstance(settings).getUserId());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // another user logs in from this screen; the location switch is then kept for that user
        ForumState.User other = PeopleTestSupport.newUser("other");
        // With nobody logged in, this tap starts an activity for result. Its intent is reused
        // below to run a real LoginActivity as the other user.
        click("mc_forum_modification_password_btn");
        ShadowActivity.IntentForResult login = shadowOf(settings).getNextStartedActivityForResult();
        LoginActivityTest.logIn(Robolectric.buildActivity(LoginActivity.class, login.intent).setup()
                .get(), other.name, "secret");
        // Feeds result code 200 back to the settings screen, as the login screen's return would.
        shadowOf(settings).receiveResult(login.intent, 200, null);
        click("mc_forum_close_location_flag_btn");
        // The location flag is stored per user id, so this checks the value for the new user.
        assertFalse(SharedPreferencesDB.getInstance(settings).getColseLocationFlag(other.id));
    }
}
