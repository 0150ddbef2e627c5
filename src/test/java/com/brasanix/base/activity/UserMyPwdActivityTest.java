/*
 * Changes the password through UserMyPwdActivity and checks the server's user record along with
 * the toasts. The helper opens a fresh activity, fills the three fields, saves and idles. The
 * success test then logs out locally and logs in again with the new password. The failure test
 * covers a wrong current password and a mismatched repeat, neither of which changes anything.
 */
package com.brasanix.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.brasanix.ForumTestRunner;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.person.PeopleTestSupport;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.stub.server.ForumState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(ForumTestRunner.class)
public class UserMyPwdActivityTest {

    /**
     * Fills the fields in the order current, new, repeat. Each call builds its own activity.
     */
    private UserMyPwdActivity changePassword(String oldPwd, String newPwd, String again) {
        UserMyPwdActivity activity = Robolectric.buildActivity(UserMyPwdActivity.class).setup().get();
        MCResource resource = MCResource.getInstance(activity);
        ((EditText) activity.findViewById(resource.getViewId("mc_forum_old_password_edit"))).setText(oldPwd);
        ((EditText) activity.findViewById(resource.getViewId("mc_forum_new_password_edit"))).setText(newPwd);
        ((EditText) activity.findViewById(resource.getViewId("mc_forum_confirm_password_edit"))).setText(again);
        activity.findViewById(resource.getViewId("mc_forum_save_btn")).performClick();
        PeopleTestSupport.idle();
        return activity;
    }

    @Test
    public void changesMyPassword() {
        ForumState.User user = PeopleTestSupport.login(PeopleTestSupport.newUser("pwd"));
        UserMyPwdActivity activity = changePassword("secret", "secret2", "secret2");
        assertEquals("The password is changed", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The server record now holds the new password.
        assertEquals("secret2", user.password);

        // the new password logs in
        SharedPreferencesDB.getInstance(activity).removeUserInfo();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginActivityTest.logIn(login, user.name, "secret2");
        assertEquals(user.id, SharedPreferencesDB.getInstance(login).getUserId());
        assertTrue(login.isFinishing());
    }

    @Test
    public void aWrongCurrentPasswordOrADifferentRepeatChangesNothing() {
        ForumState.User user = PeopleTestSupport.login(PeopleTestSupport.newUser("pwd"));
        // Only this first activity is checked for finishing. The second attempt runs in an
        // activity of its own, and its toast replaces the first.
        UserMyPwdActivity activity = changePassword("wrong", "secret2", "secret2");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        changePassword("secret", "secret2", "secret3");
        assertEquals("The two passwords differ", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Neither failed attempt changed the stored password.
        assertEquals("secret", user.password);
    }
}
