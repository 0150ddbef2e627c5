/*
 * Checks the paid loading page. When the update API reports one, the splash screen stores its
 * flag, image name and image base URL, and starts home only after two seconds of looper time.
 * AsyncTask work runs inline, and tearDown resets the update API so the paid state does not reach
 * other tests.
 */
package com.brasanix.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.brasanix.ForumTestRunner;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.stub.server.ForumServer;
import com.brasanix.stub.server.UpdateApi;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(ForumTestRunner.class)
public class PayStateTest {

    private Application app;

    @Before
    public void setUp() {
        ForumServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        UpdateApi.get().reset();
    }

    @Test
    public void aPaidLoadingPageIsKeptAndShownBeforeHome() {
        UpdateApi.get().payLoadingPage("splash.jpg");
        Robolectric.buildActivity(SplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferencesDB db = SharedPreferencesDB.getInstance(app);
        assertTrue(db.getPayStateLoadingPage());
        assertEquals("splash.jpg", db.getPayStateLoadingPageImage());
        // The base URL is the server's files path; the image name is stored as given.
        assertEquals(ForumServer.BASE_URL + "files/", db.getPayStateImgUrl());
        // Nothing is started right after the splash start, because the loading page stays up
        // first.
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(2000, TimeUnit.MILLISECONDS);
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }
}
