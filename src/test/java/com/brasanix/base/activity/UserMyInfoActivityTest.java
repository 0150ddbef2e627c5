package com.brasanix.base.activity;

import static com.brasanix.base.person.PeopleTestSupport.idle;
import static com.brasanix.base.person.PeopleTestSupport.login;
import static com.brasanix.base.person.PeopleTestSupport.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.stub.server.ForumServer;
import com.brasanix.stub.server.ForumState;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(com.brasanix.ForumTestRunner.class)
public class UserMyInfoActivityTest {

    private static void click(Activity activity, String id) {
        activity.findViewById(MCResource.getInstance(activity).getViewId(id)).performClick();
        idle();
    }

    private static TextView text(Activity activity, String id) {
        return (TextView) activity.findViewById(MCResource.getInstance(activity).getViewId(id));
    }

    @Test
    public void editNicknameGenderAndAvatar() throws Exception {
        ForumState.User dora = login(newUser("dora"));
        UserMyInfoActivity info = Robolectric.buildActivity(UserMyInfoActivity.class).setup().get();
        idle();
        assertEquals(dora.nickname, text(info, "mc_forum_nickname_edit").getText().toString());
        assertEquals("dora@forum.local", text(info, "mc_forum_email_text").getText().toString());

        // a photo taken with the camera, cropped
        click(info, "mc_forum_take_photo_btn");
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FileOutputStream out = new FileOutputStream(photo.getPath());
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG,
                100, out);
        out.close();
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        CropImgActivity cropImg = Robolectric.buildActivity(CropImgActivity.class, crop.intent)
                .setup().get();
        click(cropImg, "mc_forum_save_btn");
        click(cropImg, "mc_forum_sure_btn");
        shadowOf(info).receiveResult(crop.intent, shadowOf(cropImg).getResultCode(),
                shadowOf(cropImg).getResultIntent());

        text(info, "mc_forum_nickname_edit").setText("Dora D");
        click(info, "mc_forum_gender_female_box");
        click(info, "mc_forum_save_btn");

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(info.isFinishing());
        assertEquals("Dora D", dora.nickname);
        assertEquals(2, dora.gender);
        assertTrue(dora.avatar.startsWith(ForumServer.BASE_URL + "files/"));
    }
}
