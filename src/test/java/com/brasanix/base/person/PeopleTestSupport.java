package com.brasanix.base.person;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.stub.server.ForumServer;
import com.brasanix.stub.server.ForumState;
import com.brasanix.stub.server.PeopleApi;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What the people tests share: the server stand-in, tasks that run at once, and a logged-in user.
 */
public class PeopleTestSupport {

    public static ForumServer server() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return ForumServer.start();
    }

    public static PeopleApi people() {
        return PeopleApi.of(server());
    }

    /** A new member of the forum, so that each test starts from a user nobody knows yet. */
    public static ForumState.User newUser(String name) {
        ForumServer server = server();
        return server.state.addUser(name + server.state.users.size(), "secret", name + "@forum.local", 0);
    }

    /** Logs the user in on the device, as a login would. */
    public static ForumState.User login(ForumState.User user) {
        server().state.grantAccess(user);
        SharedPreferencesDB.getInstance(RuntimeEnvironment.getApplication())
                .saveUserAccess(user.id, user.accessToken, user.accessSecret);
        return user;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
