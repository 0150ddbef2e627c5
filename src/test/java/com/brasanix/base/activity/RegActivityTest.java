/*
 * Tests registration from the login screen through to the profile page. setUp starts the server,
 * runs AsyncTask work inline and runs the app's initialization so the forum's settings allow
 * registration. The test registers a new account and checks that the server and the device hold it
 * and that the login screen closed. On the success page it then takes a photo, sets a nickname and
 * gender, and saves. Finally it downloads the avatar URL the server recorded and compares it byte
 * for byte with the compressed crop in the app's image cache.
 */
package com.brasanix.base.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.brasanix.ForumTestRunner;
import com.brasanix.base.activity.helper.ForumInitializeHelper;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.person.PeopleTestSupport;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.util.MCLibIOUtil;
import com.brasanix.stub.server.ForumServer;
import com.brasanix.stub.server.ForumState;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(ForumTestRunner.class)
public class RegActivityTest {

    private ForumServer server;

    private MCResource resource;

    @Before
    public void setUp() throws Exception {
        server = ForumServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        resource = MCResource.getInstance(RuntimeEnvironment.getApplication());
        // a new install: the start loads the forum's settings, which let it take registrations
        ForumInitializeHelper.getInstance().init(RuntimeEnvironment.getApplication(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(Activity activity, String id, String text) {
        ((EditText) activity.findViewById(resource.getViewId(id))).setText(text);
    }

    /**
     * Each click is followed by an idle, so results posted by the inline AsyncTask work arrive
     * before the next step.
     */
    private void click(Activity activity, String id) {
        activity.findViewById(resource.getViewId(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registerThenSaveNicknameGenderAndIcon() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen's register button starts RegActivity; its own intent is reused so the
        // extras match.
        click(login, "mc_forum_user_reg_submit_btn");
        Intent regIntent = shadowOf(login).getNextStartedActivity();
        RegActivity reg = Robolectric.buildActivity(RegActivity.class, regIntent).setup().get();
        type(reg, "mc_forum_user_register_email_edit", "carol");
        type(reg, "mc_forum_user_register_email", "carol@forum.local");
        type(reg, "mc_forum_user_register_password_edit", "carol123");
        click(reg, "mc_forum_user_register_submit_btn");

        ForumState.User carol = server.state.userByName("carol");
        assertNotNull(carol);
        assertEquals(carol.id, SharedPreferencesDB.getInstance(reg).getUserId());
        // Registration also closes the login screen, not only the registration page.
        assertTrue(login.isFinishing());
        Intent succIntent = shadowOf(reg).getNextStartedActivity();
        assertEquals(RegSuccActivity.class.getName(), succIntent.getComponent().getClassName());

        // the new user takes a photo, crops it and saves the profile
        RegSuccActivity succ = Robolectric.buildActivity(RegSuccActivity.class, succIntent)
                .setup().get();
        click(succ, "mc_forum_user_take_photo_btn");
        // Given the crop page's save and confirm button names, the helper returns the camera
        // request, which is checked next.
        Intent camera = PeopleTestSupport.takePhoto(succ, "mc_forum_save_btn",
                "mc_forum_sure_btn");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        type(succ, "mc_forum_user_input_username_btn", "Carol C");
        click(succ, "mc_forum_gender_female_box");
        click(succ, "mc_forum_user_save_info_submit_btn");

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(succ.isFinishing());
        // The server's user record is read after saving, so these fields show what the app sent.
        assertEquals("Carol C", carol.nickname);
        // Gender 2 is what the female box stores, as 1 is for the male box.
        assertEquals(2, carol.gender);
        // The avatar points into the server's files path, which the download below reads from.
        assertTrue(carol.avatar.startsWith(ForumServer.BASE_URL + "files/"));
        // the server serves back the picture the app uploaded: the compressed crop
        File uploaded = new File(MCLibIOUtil.getImageCachePath(succ)
                + "compress/brasanix_pic_zoom_img.jpg");
        assertArrayEquals(Files.readAllBytes(uploaded.toPath()),
                readAll(new URL(carol.avatar).openStream()));
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // read returns -1 at the end of the stream; only the n bytes just read are written, since
        // buf may still hold bytes from an earlier read.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
