/*
 * Tests the daily sign-in from the home screen's publish menu for a logged-in user. tapSign opens
 * the menu, taps its sign button, idles and checks that the menu has closed. The server records
 * the first tap under the user's id as today's epoch day, and the app answers it with a dialog.
 * The second tap the same day is refused and answered with a toast, which the test waits for with
 * real sleeps of up to two seconds.
 */
package com.brasanix.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.brasanix.ForumTestRunner;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.activity.view.MCPublishMenuDialog;
import com.brasanix.base.person.PeopleTestSupport;
import com.brasanix.stub.server.ForumState;
import com.brasanix.stub.server.TopicApi;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(ForumTestRunner.class)
public class PlugSignTest {

    /** Opens the publish menu of the home screen and taps its sign button. */
    private static void tapSign(HomeActivity home) {
        MCResource resource = MCResource.getInstance(home);
        home.findViewById(resource.getViewId("mc_forum_nav_publish_img")).performClick();
        MCPublishMenuDialog menu = (MCPublishMenuDialog) ShadowDialog.getLatestDialog();
        menu.findViewById(resource.getViewId("mc_forum_sign_btn")).performClick();
        PeopleTestSupport.idle();
        assertFalse(menu.isShowing());
    }

    @Test
    public void aUserSignsInOnceADay() throws Exception {
        ForumState.User user = PeopleTestSupport.login(PeopleTestSupport.newUser("sign"));
        HomeActivity home = HomeActivityTest.startHome();
        TopicApi topics = TopicApi.of(PeopleTestSupport.server());

        tapSign(home);
        // The day is stored as LocalDate's epoch-day count, so a tap on the same calendar day
        // finds an equal value.
        assertEquals(Long.valueOf(LocalDate.now().toEpochDay()), topics.signedIn.get(user.id));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(done.isShowing());
        assertEquals("You have signed in for today", shadowOf(done).getMessage().toString());
        done.dismiss();

        // the same day the server refuses, and the app says so in a toast a moment later
        tapSign(home);
        // At most 40 rounds of 50 ms, two seconds in all, each followed by an idle to deliver
        // whatever arrived.
        for (int i = 0; i < 40 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            PeopleTestSupport.idle();
        }
        assertEquals("You have signed in today, come back tomorrow",
                ShadowToast.getTextOfLatestToast());
        // The same dialog is still the latest one, so the refusal opened no new dialog.
        assertSame(done, ShadowAlertDialog.getLatestAlertDialog());
    }
}
