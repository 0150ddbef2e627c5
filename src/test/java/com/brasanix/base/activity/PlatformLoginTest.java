/*
 * Tests login through a third-party platform for an account the forum does not know yet. authorize
 * picks the first platform on the login grid, drives the authorize page that was started for a
 * result, and hands its result back to the login screen. The login screen then starts the
 * registration page for a result. The test fills in the email and gender, submits, and returns
 * that result. The server then holds the new user, and the device stores its id and token.
 * AsyncTask work runs inline, so a click followed by one idle of the main looper completes each
 * request.
 */
package com.brasanix.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.brasanix.ForumTestRunner;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.stub.server.ForumServer;
import com.brasanix.stub.server.ForumState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(ForumTestRunner.class)
public class PlatformLoginTest {

    private ForumServer server;

    /**
     * Built from the application, so one instance resolves ids for the login, platform and
     * registration screens.
     */
    private MCResource resource;

    @Before
    public void setUp() {
        server = ForumServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        resource = MCResource.getInstance(RuntimeEnvironment.getApplication());
    }

    private void click(Activity activity, String id) {
        activity.findViewById(resource.getViewId(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses the first platform on the login screen and authorizes the account there. */
    private void authorize(LoginActivity login, String account) {
        GridView grid = (GridView) login.findViewById(resource.getViewId("mc_forum_platform_grid"));
        // Clicking the row view that the adapter builds starts the platform page for a result.
        grid.getAdapter().getView(0, null, grid).performClick();
        ShadowActivity.IntentForResult platform = shadowOf(login).getNextStartedActivityForResult();
        PlatformLoginActivity page = Robolectric.buildActivity(PlatformLoginActivity.class,
                platform.intent).setup().get();
        ((EditText) page.findViewById(resource.getViewId("mc_forum_platform_account_edit")))
                .setText(account);
        click(page, "mc_forum_platform_authorize_btn");
        // Robolectric does not deliver results between activities, so the page's result code and
        // data are passed back by hand, together with the intent the login screen started.
        shadowOf(login).receiveResult(platform.intent, shadowOf(page).getResultCode(),
                shadowOf(page).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newPlatformAccountRegistersAndIsLoggedIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        authorize(login, "dave");

        ShadowActivity.IntentForResult register = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(AuthorizationSuccActivity.class.getName(),
                register.intent.getComponent().getClassName());
        AuthorizationSuccActivity succ = Robolectric.buildActivity(
                AuthorizationSuccActivity.class, register.intent).setup().get();
        // The platform account name is carried over as the suggested username.
        assertEquals("dave", ((EditText) succ.findViewById(
                resource.getViewId("mc_forum_user_input_username_btn"))).getText().toString());
        ((EditText) succ.findViewById(resource.getViewId("mc_forum_user_input_user_email_edit")))
                .setText("dave@forum.local");
        click(succ, "mc_forum_gender_male_box");
        click(succ, "mc_forum_user_save_info_submit_btn");
        // Only the page's result code is passed back, with null data.
        shadowOf(login).receiveResult(register.intent, shadowOf(succ).getResultCode(), null);

        ForumState.User dave = server.state.userByName("dave");
        assertNotNull(dave);
        // Gender 1 is what the male box stores.
        assertEquals(1, dave.gender);
        assertEquals("dave@forum.local", dave.email);
        assertEquals(dave.id, SharedPreferencesDB.getInstance(login).getUserId());
        assertEquals(dave.accessToken, SharedPreferencesDB.getInstance(login).getAccessToken());
        assertTrue(succ.isFinishing());
        // Both screens close once the registration through the platform succeeds.
        assertTrue(login.isFinishing());
    }
}
