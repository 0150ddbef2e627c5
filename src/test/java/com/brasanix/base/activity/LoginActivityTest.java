/*
 * Tests the password login screen against the forum server. A right password stores the user's id
 * and token, loads the settings and closes the screen with result 200. A wrong password shows the
 * server's message and stores nothing. A remembered account logs in without its password being
 * typed. setUp starts the server and makes AsyncTask work run inline, so logIn needs only one idle
 * of the main looper after pressing the button. Other tests use logIn to finish a login they
 * started.
 */
package com.brasanix.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.brasanix.ForumTestRunner;
import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.stub.server.ForumServer;
import com.brasanix.stub.server.ForumState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(ForumTestRunner.class)
public class LoginActivityTest {

    /**
     * The running server; its state supplies the expected ids and tokens.
     */
    private ForumServer server;

    @Before
    public void setUp() {
        server = ForumServer.start();
        // With Runnable::run, each AsyncTask's background step runs synchronously inside execute,
        // so its results are already posted when the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Fills the login form and presses the login button. */
    static void logIn(LoginActivity activity, String name, String password) {
        MCResource resource = MCResource.getInstance(activity);
        ((EditText) activity.findViewById(resource.getViewId("mc_forum_user_login_email_edit")))
                .setText(name);
        ((EditText) activity.findViewById(resource.getViewId("mc_forum_user_login_password_edit")))
                .setText(password);
        activity.findViewById(resource.getViewId("mc_forum_user_login_submit_btn")).performClick();
        // Idling delivers the posted results: the toast, the stored user and the finish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginKeepsTheUserAndClosesTheScreen() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(activity, "bob", "bob123");

        ForumState.User bob = server.state.userByName("bob");
        SharedPreferencesDB db = SharedPreferencesDB.getInstance(activity);
        assertEquals(bob.id, db.getUserId());
        assertEquals(bob.accessToken, db.getAccessToken());
        // A value of 1 from getAllowRegister shows that the forum settings were loaded as part of
        // the login.
        assertEquals(1, ForumApplication.getInstance().getForumCacheData()
                .getSettingModel(activity).getAllowRegister());
        // 200 is the result code the login screen sets on success.
        assertEquals(200, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(activity, "bob", "nope");

        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // An id of 0 here means no user was stored.
        assertEquals(0, SharedPreferencesDB.getInstance(activity).getUserId());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rememberedAccountLogsInWithItsKeptPassword() {
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(first, "admin", "admin123");
        // Logs out while the device's account list still offers this account to the next screen.
        SharedPreferencesDB.getInstance(first).removeUserInfo();

        // the account list of this device offers admin; its password is not shown but kept
        LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
        MCResource resource = MCResource.getInstance(second);
        EditText name = (EditText) second.findViewById(
                resource.getViewId("mc_forum_user_login_email_edit"));
        EditText password = (EditText) second.findViewById(
                resource.getViewId("mc_forum_user_login_password_edit"));
        name.setText("admin");
        // The kept password must not appear as plain text in the field.
        assertFalse(password.getText().toString().contains("admin123"));
        second.findViewById(resource.getViewId("mc_forum_user_login_submit_btn")).performClick();
        // Submitting with the kept password has to log in and close the screen.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(server.state.userByName("admin").id,
                SharedPreferencesDB.getInstance(second).getUserId());
        assertTrue(second.isFinishing());
    }
}
