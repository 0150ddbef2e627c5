package com.brasanix.base.person;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.brasanix.base.activity.CropImgActivity;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.stub.server.ForumServer;
import com.brasanix.stub.server.ForumState;
import com.brasanix.stub.server.PeopleApi;

import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What the people tests share: the server stand-in, tasks that run at once, and a logged-in user.
 */
public class PeopleTestSupport {

    public static ForumServer server() {
        // Every call installs the inline executor, so a test that only reaches server() still gets
        // tasks that run at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return ForumServer.start();
    }

    public static PeopleApi people() {
        return PeopleApi.of(server());
    }

    /** A new member of the forum, so that each test starts from a user nobody knows yet. */
    public static ForumState.User newUser(String name) {
        ForumServer server = server();
        // The name gets the current user count as suffix, e.g. "fay" with 5 users becomes "fay5".
        // Names stay unique while users are only added.
        return server.state.addUser(name + server.state.users.size(), "secret", name + "@forum.local", 0);
    }

    /** Logs the user in on the device, as a login would. */
    public static ForumState.User login(ForumState.User user) {
        // Access is granted first, since the device saves the token and secret the grant left on
        // the user.
        server().state.grantAccess(user);
        SharedPreferencesDB.getInstance(RuntimeEnvironment.getApplication())
                .saveUserAccess(user.id, user.accessToken, user.accessSecret);
        return user;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes a photo with the camera the screen opened, presses the crop screen's buttons and hands
     * its answer back to the screen; answers the camera's intent.
     */
    public static Intent takePhoto(Activity screen, String... cropButtons) throws Exception {
        // The screen must have just started the camera for a result. The photo is written to the
        // path of its EXTRA_OUTPUT address.
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FileOutputStream out = new FileOutputStream(photo.getPath());
        // A 60 by 40 PNG; PNG ignores the quality of 100.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG,
                100, out);
        out.close();
        // No data comes back, so the screen must read the photo from the address it handed out.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        CropImgActivity cropImg = Robolectric.buildActivity(CropImgActivity.class, crop.intent)
                .setup().get();
        for (String button : cropButtons) {
            cropImg.findViewById(MCResource.getInstance(cropImg).getViewId(button)).performClick();
            idle();
        }
        // The crop screen's own result code and intent are passed back.
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropImg).getResultCode(),
                shadowOf(cropImg).getResultIntent());
        return camera.intent;
    }
}
