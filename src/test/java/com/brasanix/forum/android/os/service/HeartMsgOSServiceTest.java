/*
 * Runs HeartMsgOSService under Robolectric with alice logged in and checks what its heartbeat
 * brings in from the ForumServer. These are private messages stored in HeartDBUtil, the mention
 * count in SharedPreferencesDB, the home count, and notifications whose tap leads home. setUp
 * writes alice's access to the preferences and turns the service's monitor flag on; tearDown turns
 * it off again. Results arrive asynchronously, so each test polls, sleeping 50 ms and idling the
 * main looper, up to 200 times (about ten seconds) before asserting.
 */
package com.brasanix.forum.android.os.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import com.brasanix.ForumTestRunner;
import com.brasanix.base.activity.HomeActivity;
import com.brasanix.base.activity.HomeActivityTest;
import com.brasanix.base.activity.receiver.HeartBeatReceiver;
import com.brasanix.base.person.PeopleTestSupport;
import com.brasanix.forum.android.db.HeartDBUtil;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.os.service.helper.MessageControllerHelper;
import com.brasanix.imsdk.PushClient;
import com.brasanix.stub.server.ForumMessages;
import com.brasanix.stub.server.ForumServer;
import com.brasanix.stub.server.ForumState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(ForumTestRunner.class)
public class HeartMsgOSServiceTest {

    private ForumServer server;
    private ForumState.User alice;
    private ForumState.User bob;
    private Application app;

    /** Logs alice in, as a login leaves her access in the preferences. */
    @Before
    public void setUp() {
        server = ForumServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        // Grants alice access on the server and reads both users while holding the state lock.
        synchronized (server.state) {
            alice = server.state.userByName("alice");
            bob = server.state.userByName("bob");
            server.state.grantAccess(alice);
        }
        // commit writes synchronously, so alice's id and access are stored before the service
        // starts.
        app.getSharedPreferences("mc_forum_prefs", Context.MODE_PRIVATE).edit()
                .putLong("user_id", alice.id).putString("access_token", alice.accessToken)
                .putString("access_secret", alice.accessSecret).commit();
        // The flag is static, which is why tearDown must reset it before other tests run.
        HeartMsgOSService.setOpenMonitorServer(true);
    }

    @After
    public void tearDown() {
        HeartMsgOSService.setOpenMonitorServer(false);
    }

    @Test
    public void heartBeatBringsMessageOfAnotherUser() throws Exception {
        synchronized (server.state) {
            // One private message from bob to alice and one AT notice addressed to alice, so the
            // home count the test waits for is 2.
            ForumMessages.of(server).addPm(bob.id, alice.id, "text", "Hello alice");
            ForumMessages.of(server).addNotice(ForumMessages.AT, alice.id, bob.id, 30, "Android",
                    1, "Android topic 1", "@alice look");
        }
        // A one-element array lets the lambda write the count. It starts at -1, so a listener that
        // never fires fails the final check.
        final int[] homeNum = {-1};
        MessageControllerHelper.getInstance().setMessageControllerHomeListener(num -> homeNum[0] = num);

        Robolectric.buildService(HeartMsgOSService.class).create().startCommand(0, 1);
        HeartDBUtil db = HeartDBUtil.getInstance(app);
        // Polls until the home count reaches 2 or 200 rounds pass, idling the main looper each
        // round so posted callbacks run.
        for (int i = 0; i < 200 && homeNum[0] != 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // the message is stored as unread, the mention is counted, and the home sign shows both
        assertEquals(1, db.getMsgListCount(bob.id, alice.id));
        assertEquals(1, SharedPreferencesDB.getInstance(app).getAtMeCount(alice.id));
        assertEquals(2, homeNum[0]);
        // The heartbeat notification's content intent must be a broadcast with startHomeActivity
        // set to true, not an activity start.
        Notification notification = shadowOf((NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(HeartBeatReceiver.HEART_NUM_ID);
        assertNotNull(notification);
        assertTrue(shadowOf(notification.contentIntent).isBroadcastIntent());
        assertTrue(shadowOf(notification.contentIntent).getSavedIntent()
                .getBooleanExtra("startHomeActivity", false));
    }

    @Test
    public void aServiceCreatedAgainAfterItsEndBeatsAgain() throws Exception {
        // A service is created and destroyed first, so the next create has to start its heartbeat
        // again.
        Robolectric.buildService(HeartMsgOSService.class).create().destroy();
        ForumState.User dan;
        synchronized (server.state) {
            dan = PeopleTestSupport.newUser("dan");
            ForumMessages.of(server).addPm(dan.id, alice.id, "text", "Hello again");
        }

        Robolectric.buildService(HeartMsgOSService.class).create().startCommand(0, 1);
        HeartDBUtil db = HeartDBUtil.getInstance(app);
        // Polls on the stored count itself, since this test registers no home listener.
        for (int i = 0; i < 200 && db.getMsgListCount(dan.id, alice.id) != 1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, db.getMsgListCount(dan.id, alice.id));
    }

    @Test
    public void aPushToTheUserIsShownAndTappingItOpensHome() throws Exception {
        // a user nobody has asked pushes for yet, in the running app
        ForumState.User ann = PeopleTestSupport.login(PeopleTestSupport.newUser("ann"));
        HomeActivityTest.startHome();
        // Queues a push addressed to ann's id, which the started service must turn into a
        // notification.
        PushClient.send(ann.id, "Forum news", "New boards are open");
        Robolectric.buildService(HeartMsgOSService.class).create().startCommand(0, 1);
        ShadowNotificationManager manager = shadowOf((NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE));
        for (int i = 0; i < 200 && manager.getNotification(HeartBeatReceiver.PUSH_NUM_ID) == null;
                i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Notification push = manager.getNotification(HeartBeatReceiver.PUSH_NUM_ID);
        assertEquals("Forum news", push.tickerText.toString());

        // Sending the content intent and idling starts an activity, which must resolve to
        // HomeActivity.
        push.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(),
                app.getPackageManager().resolveActivity(home, 0).activityInfo.name);
        // Once HomeActivity is set up with that intent, the stored push message JSON must be
        // empty.
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        assertEquals("", SharedPreferencesDB.getInstance(app).getPushMsgListJson());
    }
}
