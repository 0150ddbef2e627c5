/*
 * Edits the logged-in user's profile screen and checks what reaches the server's user record. The
 * first test changes nickname, gender and avatar, where the avatar comes from a camera photo that
 * is then cropped. The second shows that leaving with only a gender change first asks for
 * confirmation and that the change can still be saved. Helpers look views up by resource name and
 * drain pending work after every tap.
 */
package com.brasanix.base.activity;

import static com.brasanix.base.person.PeopleTestSupport.idle;
import static com.brasanix.base.person.PeopleTestSupport.login;
import static com.brasanix.base.person.PeopleTestSupport.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.person.PeopleTestSupport;
import com.brasanix.stub.server.ForumServer;
import com.brasanix.stub.server.ForumState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(com.brasanix.ForumTestRunner.class)
public class UserMyInfoActivityTest {

    /**
     * Looks up the view by resource name, taps it and idles so the resulting work completes.
     */
    private static void click(Activity activity, String id) {
        activity.findViewById(MCResource.getInstance(activity).getViewId(id)).performClick();
        idle();
    }

    /**
     * The cast covers both the editable nickname field and the read-only email text.
     */
    private static TextView text(Activity activity, String id) {
        return (TextView) activity.findViewById(MCResource.getInstance(activity).getViewId(id));
    }

    @Test
    public void editNicknameGenderAndAvatar() throws Exception {
        ForumState.User dora = login(newUser("dora"));
        UserMyInfoActivity info = Robolectric.buildActivity(UserMyInfoActivity.class).setup().get();
        idle();
        assertEquals(dora.nickname, text(info, "mc_forum_nickname_edit").getText().toString());
        // A new user named "dora" is expected to have this email address.
        assertEquals("dora@forum.local", text(info, "mc_forum_email_text").getText().toString());

        // a photo taken with the camera, cropped
        click(info, "mc_forum_take_photo_btn");
        // The helper is given the ids of the two buttons it presses to finish the photo and the
        // crop.
        PeopleTestSupport.takePhoto(info, "mc_forum_save_btn", "mc_forum_sure_btn");

        text(info, "mc_forum_nickname_edit").setText("Dora D");
        click(info, "mc_forum_gender_female_box");
        click(info, "mc_forum_save_btn");

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(info.isFinishing());
        assertEquals("Dora D", dora.nickname);
        // The female box stores gender 2.
        assertEquals(2, dora.gender);
        // The avatar is uploaded, and the record keeps a URL under the server's files path.
        assertTrue(dora.avatar.startsWith(ForumServer.BASE_URL + "files/"));
    }

    @Test
    public void changingOnlyTheGenderAsksBeforeLeavingAndSavesIt() {
        ForumState.User eve = login(newUser("eve"));
        UserMyInfoActivity info = Robolectric.buildActivity(UserMyInfoActivity.class).setup().get();
        idle();

        click(info, "mc_forum_gender_female_box");
        click(info, "mc_forum_back_btn");
        // An unsaved gender change alone is enough for back to show a dialog instead of finishing.
        assertFalse("back left with the gender change unsaved", info.isFinishing());
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave without saving your changes?", shadowOf(exit).getMessage().toString());
        // The negative button is pressed here, and the change is then saved with the save button.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        click(info, "mc_forum_save_btn");
        assertEquals(2, eve.gender);
        assertTrue(info.isFinishing());
    }
}
