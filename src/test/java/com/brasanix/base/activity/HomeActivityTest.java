/*
 * Tests the home screen reached from a cold start at the splash screen. startHome starts the
 * splash screen, runs the looper past the splash delay, resolves the intent the application was
 * asked to start and builds HomeActivity from it. The discover and sign-in tests reuse it as well.
 * tabIntent reads a tab's content intent from Robolectric's shadow, and nav finds a bottom
 * navigation button by resource name. The tests check the set of tabs and their labels, the unread
 * sign, that each tab's screen starts, and what logged-in and logged-out users get from the
 * publish and message buttons.
 */
package com.brasanix.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.brasanix.ForumTestRunner;
import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.activity.view.MCPublishMenuDialog;
import com.brasanix.base.board.activity.HomePageFragmentActivity;
import com.brasanix.base.msg.activity.MessageFragmentActivity;
import com.brasanix.base.person.PeopleTestSupport;
import com.brasanix.base.portal.activity.PortalFragmentActivity;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.lowest.android.ui.module.plaza.activity.PlazaActivity;
import com.brasanix.stub.server.ForumState;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(ForumTestRunner.class)
public class HomeActivityTest {

    /** Starts the app at its splash screen and opens the screen its home intent names. */
    public static HomeActivity startHome() {
        PeopleTestSupport.server();
        Robolectric.buildActivity(SplashScreen.class).setup();
        PeopleTestSupport.idle();
        // Looper time of 2.5 seconds covers the splash screen's delayed start of home; reading the
        // next started intent earlier finds none.
        shadowOf(Looper.getMainLooper()).idleFor(2500, TimeUnit.MILLISECONDS);
        ForumApplication app = ForumApplication.getInstance();
        // The splash screen starts home through the application, so the application's shadow holds
        // the intent.
        Intent home = shadowOf(app).getNextStartedActivity();
        ResolveInfo info = app.getPackageManager().resolveActivity(home, 0);
        // Fails at this point if the home intent resolves to another activity, rather than later
        // on the cast.
        assertEquals(HomeActivity.class.getName(), info.activityInfo.name);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        PeopleTestSupport.idle();
        return activity;
    }

    /**
     * The intent a tab starts its screen with (Robolectric keeps the tabs without running the
     * screens they embed), or null when there is no such tab.
     */
    static Intent tabIntent(HomeActivity home, String tag) {
        TabHost.TabSpec spec = shadowOf(home.getTabHost()).getSpecByTag(tag);
        // An absent tag gives null, which the first test uses to show the gallery has no tab.
        return spec == null ? null : shadowOf(spec).getContentAsIntent();
    }

    private static Button nav(HomeActivity home, String id) {
        return (Button) home.findViewById(MCResource.getInstance(home).getViewId(id));
    }

    @Test
    public void theStartShowsATabPerModuleAndThePublishMenu() throws Exception {
        ForumState.User user = PeopleTestSupport.login(PeopleTestSupport.newUser("home"));
        // Stored before startHome so that the message sign can reflect it when home starts.
        SharedPreferencesDB.getInstance(ForumApplication.getInstance()).setReplyModel(1, 2, user.id);
        HomeActivity home = startHome();

        // with a portal, the gallery module gets no tab
        assertNull(tabIntent(home, "TAB3"));
        assertEquals("Portal", nav(home, "mc_forum_nav_home_img").getText().toString());
        assertEquals("Boards", nav(home, "mc_forum_nav_pic_img").getText().toString());
        assertEquals("Messages", nav(home, "mc_forum_nav_msg_img").getText().toString());
        assertEquals("Discover", nav(home, "mc_forum_nav_plaza_img").getText().toString());
        assertEquals(PortalFragmentActivity.class.getName(),
                tabIntent(home, "TAB1").getComponent().getClassName());
        assertEquals(HomePageFragmentActivity.class.getName(),
                tabIntent(home, "TAB2").getComponent().getClassName());
        assertEquals(MessageFragmentActivity.class.getName(),
                tabIntent(home, "TAB4").getComponent().getClassName());
        assertEquals(PlazaActivity.class.getName(),
                tabIntent(home, "TAB5").getComponent().getClassName());
        // two unread replies light the message sign
        assertEquals(View.VISIBLE, home.findViewById(
                MCResource.getInstance(home).getViewId("mc_forum_msg_sign")).getVisibility());

        // each tab's screen starts from its tab's intent
        for (String tag : new String[] {"TAB1", "TAB2", "TAB4", "TAB5"}) {
            // TAB3 is left out of the loop because the gallery has no tab here.
            Intent tab = tabIntent(home, tag);
            // The screen class is loaded from the intent's component name; a name that is not an
            // Activity fails in asSubclass.
            Activity screen = Robolectric.buildActivity(Class.forName(
                    tab.getComponent().getClassName()).asSubclass(Activity.class), tab).setup().get();
            PeopleTestSupport.idle();
            // False means the screen stayed open through setup and idling.
            assertFalse(screen.isFinishing());
        }

        nav(home, "mc_forum_nav_publish_img").performClick();
        // getLatestDialog returns the last dialog created, so only a dialog opened by this click
        // can pass the instanceof check.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof MCPublishMenuDialog);
        assertTrue(menu.isShowing());
    }

    @Test
    public void aLoggedOutUserIsSentToTheLoginForThePublishMenuAndTheMessages() {
        HomeActivity home = startHome();
        // With no user logged in, the publish button starts the login screen instead of opening
        // the menu.
        nav(home, "mc_forum_nav_publish_img").performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog() instanceof MCPublishMenuDialog);

        nav(home, "mc_forum_nav_msg_img").performClick();
        // The messages button starts the login for a result with request code 100.
        assertEquals(100, shadowOf(home).getNextStartedActivityForResult().requestCode);
    }
}
