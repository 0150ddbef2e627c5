/*
 * Drives a full app start and prints what happened. main starts the forum server, runs the nested
 * Robolectric test in this JVM through JUnitCore, prints each failure's trace and exits with 0 or
 * 1. The test starts the splash screen and polls the main looper until the application has a
 * config model. It then lists the configured modules, starts the activity that the home intent
 * resolves to, and prints the screen class behind each module's tab. Nothing is asserted: a
 * missing config or a missing home intent ends the run early with a printed note.
 */
package com.brasanix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TabHost;

import com.brasanix.base.activity.SplashScreen;
import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.stub.server.ForumServer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;

/**
 * Starts the app the way the launcher does, under Robolectric standing in for the device, and
 * prints what the start did. Run by the README's start command.
 */
public class AppStart {

    /**
     * ForumTestRunner keeps the server package outside Robolectric's sandbox, so the test reaches
     * the same ForumServer class that main started.
     */
    @RunWith(ForumTestRunner.class)
    public static class Run {
        @Test
        public void start() throws Exception {
            System.out.println("Starting " + SplashScreen.class.getName());
            Robolectric.buildActivity(SplashScreen.class).setup();
            ForumApplication app = ForumApplication.getInstance();
            // Waits at most 500 rounds, each giving 20 ms of looper time and a real 20 ms sleep,
            // so about 10 seconds of wall time. The real sleep gives time to work that the looper
            // does not drive.
            for (int i = 0; i < 500 && app.getConfigModel() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
                sleep();
            }
            // The extra looper time lets delayed posts run, such as the start of home, before the
            // next started activity is read.
            shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
            if (app.getConfigModel() == null) {
                System.out.println("No config could be read: the start failed.");
                return;
            }
            for (ModuleModel module : app.getConfigModel().getModuleList()) {
                System.out.println("Configured module " + module.getModuleType() + ": "
                        + module.getModuleName());
            }
            // The start is recorded on the application's shadow; null means the splash screen
            // never asked for one.
            Intent home = shadowOf(app).getNextStartedActivity();
            System.out.println("Home screen asked for: " + (home == null ? "none" : home.getAction()));
            if (home == null) {
                return;
            }
            // the activity the home intent names, started with that intent
            ResolveInfo info = app.getPackageManager().resolveActivity(home, 0);
            System.out.println("Starting " + info.activityInfo.name);
            // The class name from resolution is loaded reflectively, so the run follows whatever
            // activity the manifest maps the home intent to.
            Class<? extends Activity> named = Class.forName(info.activityInfo.name)
                    .asSubclass(Activity.class);
            // The cast requires the home activity to host tabs; any other activity throws
            // ClassCastException here.
            TabActivity activity = (TabActivity) Robolectric.buildActivity(named, home).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric keeps the tabs without running the screens they embed
            for (ModuleModel module : app.getConfigModel().getModuleList()) {
                // Tags are "TAB" plus the module type, so type 2 gives "TAB2"; a module without a
                // tab yields null and is skipped.
                TabHost.TabSpec tab = shadowOf(activity.getTabHost())
                        .getSpecByTag("TAB" + module.getModuleType());
                if (tab != null) {
                    // Only the simple class name is printed: for a.b.Screen, lastIndexOf('.') + 1
                    // cuts off "a.b.".
                    String screen = shadowOf(tab).getContentAsIntent().getComponent().getClassName();
                    System.out.println("Tab " + module.getModuleName() + ": "
                            + screen.substring(screen.lastIndexOf('.') + 1));
                }
            }
        }

        private static void sleep() {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restoring the interrupt flag keeps the interruption visible after the wait loop
                // moves on.
                Thread.currentThread().interrupt();
            }
        }
    }

    public static void main(String[] args) {
        ForumServer.start();
        System.out.println("Forum server stand-in at " + ForumServer.BASE_URL);
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // A nonzero status on any failure lets a calling script detect a failed start.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
