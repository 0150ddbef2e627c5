/*
 * Checks the splash screen's start-up: it loads the app config, then either asks for the home
 * screen after a delay or shows an error and exits. The tests run the loading task inline and
 * drive the main looper by hand, so each step can be checked in turn. A second application class
 * hides the assets so the failure path can be reached.
 */
package com.brasanix.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;

import com.brasanix.base.activity.application.ForumApplication;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /** The app with its assets out of reach, so that no config can be read. */
    public static class NoConfigApplication extends ForumApplication {
        @Override
        public AssetManager getAssets() {
            return new AssetManager();
        }
    }

    /**
     * Returns once both the task and every callback it posted have run, so callers can assert on
     * the result at once.
     */
    static ActivityController<SplashScreen> startAndWaitForInit() {
        // the config loads at once in the task, then calls back on the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class)
                .setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void startLoadsConfigAndAsksForHome() {
        ActivityController<SplashScreen> controller = startAndWaitForInit();
        ForumApplication app = ForumApplication.getInstance();
        assertNotNull(app.getConfigModel());
        // The bundled config holds five modules.
        assertEquals(5, app.getConfigModel().getModuleList().size());

        // Advancing the main looper's clock by 2.5 s lets the delayed start of the home screen
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(2500, TimeUnit.MILLISECONDS);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertNotNull(home);
        // The home screen is requested by an action string, the package name followed by the class
        // name, not by a component.
        assertEquals(app.getPackageName() + ".com.brasanix.base.activity.HomeActivity",
                home.getAction());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    @Config(application = NoConfigApplication.class)
    public void withoutConfigTheStartFailsAndExits() {
        ActivityController<SplashScreen> controller = startAndWaitForInit();
        assertNull(ForumApplication.getInstance().getConfigModel());
        assertEquals("The forum could not start", ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idleFor(2500, TimeUnit.MILLISECONDS);
        // When loading fails, no activity is started, yet the splash screen still finishes.
        assertNull(shadowOf(ForumApplication.getInstance()).getNextStartedActivity());
        assertTrue(controller.get().isFinishing());
    }
}
