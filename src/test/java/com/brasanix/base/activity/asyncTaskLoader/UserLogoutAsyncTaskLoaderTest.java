/*
 * Runs the logout loader while nobody is logged in and checks that the server's refusal reaches
 * the user. The loader's task runs inline and the main looper is drained, so its callbacks happen
 * inside logOut. Success messages are collected in a list, so an empty list shows that no success
 * was reported.
 */
package com.brasanix.base.activity.asyncTaskLoader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.brasanix.ForumTestRunner;
import com.brasanix.base.activity.delegate.TaskExecuteDelegate;
import com.brasanix.stub.server.ForumServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(ForumTestRunner.class)
public class UserLogoutAsyncTaskLoaderTest {

    private ForumServer server;

    private Application app;

    /**
     * Gathers each message passed to executeSuccess. A new list is made for every test.
     */
    private final List<String> succeeded = new ArrayList<String>();

    @Before
    public void setUp() {
        server = ForumServer.start();
        // Runs task bodies on the calling thread, so only the main looper still has to be drained.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
    }

    /** Logs out as the settings and the user's home page do. */
    private void logOut() {
        UserLogoutAsyncTaskLoader loader = new UserLogoutAsyncTaskLoader(app);
        loader.setTaskExecuteDelegate(new TaskExecuteDelegate() {
            @Override
            public void executeSuccess(String mess) {
                succeeded.add(mess);
            }

            @Override
            public void executeFail() {
            }
        });
        // Execute queues the work. Idling the main looper then delivers the result and any toast
        // before logOut returns.
        loader.execute();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logoutWithoutLoginShowsTheServersMessage() {
        logOut();

        // Without a login no success is reported, and the toast carries the server's message.
        assertEquals(0, succeeded.size());
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
    }
}
