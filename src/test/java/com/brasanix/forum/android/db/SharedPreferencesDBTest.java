/*
 * Checks that SharedPreferencesDB keeps login data for a new instance, as a fresh start of the app
 * would make. afterRestart clears the class's static instance field by reflection, so getInstance
 * creates a new object. The second test also checks that the accounts used on the device outlast a
 * logout, latest login first, while the current user is cleared.
 */
package com.brasanix.forum.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.brasanix.ForumTestRunner;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.stub.server.ForumServer;
import com.brasanix.stub.server.ForumState;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(ForumTestRunner.class)
public class SharedPreferencesDBTest {

    private ForumServer server;

    private Application app;

    @Before
    public void setUp() {
        server = ForumServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** The instance a new start of the app makes. */
    private SharedPreferencesDB afterRestart() throws Exception {
        Field instance = SharedPreferencesDB.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static field to null makes the next getInstance call create a new object for
        // app.
        instance.set(null, null);
        return SharedPreferencesDB.getInstance(app);
    }

    @Test
    public void theLoggedInUserIsKeptAcrossARestart() throws Exception {
        new UserServiceImpl(app).loginUser("bob", "bob123", "login");
        ForumState.User bob = server.state.userByName("bob");

        SharedPreferencesDB db = afterRestart();
        assertEquals(bob.id, db.getUserId());
        assertEquals(bob.nickname, db.getNickName());
        assertEquals(bob.accessToken, db.getAccessToken());
        assertEquals(bob.accessSecret, db.getAccessSecret());
    }

    @Test
    public void theAccountsOfThisDeviceStayAfterLogoutLatestFirst() throws Exception {
        UserServiceImpl userService = new UserServiceImpl(app);
        userService.loginUser("bob", "bob123", "login");
        userService.loginUser("alice", "alice123", "login");
        // bob logs in again after alice; the test expects two accounts, not three, with bob first,
        // so a repeated login moves that account to the front instead of adding a copy.
        userService.loginUser("bob", "bob123", "login");
        afterRestart().removeUserInfo();

        List<UserInfoModel> users = new UserServiceImpl(app).getAllUsers();
        assertEquals(2, users.size());
        // getEmail holds the login name and getPwd the password given at login, as these asserts
        // expect.
        assertEquals("bob", users.get(0).getEmail());
        assertEquals("alice123", users.get(1).getPwd());
        // After removeUserInfo there is no current user, and the stored user id reads 0.
        assertNull(userService.getCurrUser());
        assertEquals(0, SharedPreferencesDB.getInstance(app).getUserId());
    }
}
