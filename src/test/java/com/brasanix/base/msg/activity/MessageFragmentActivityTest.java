/*
 * Robolectric test of the message list receiving a private message from another user through
 * HeartMsgOSService. findText, row and module are also used by AtMessageFragmentActivityTest. The
 * test opens the list, checks the other user is absent, adds a message on the server under the
 * state lock, then turns the monitor flag on and starts the service once. row polls until the
 * user's row appears. The test then checks the badge and opens the chat room, where the message
 * must show. tearDown turns the static monitor flag off again so later tests do not inherit it.
 */
package com.brasanix.base.msg.activity;

import static com.brasanix.base.person.PeopleTestSupport.idle;
import static com.brasanix.base.person.PeopleTestSupport.login;
import static com.brasanix.base.person.PeopleTestSupport.newUser;
import static com.brasanix.base.person.PeopleTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.os.service.HeartMsgOSService;
import com.brasanix.stub.server.ForumMessages;
import com.brasanix.stub.server.ForumServer;
import com.brasanix.stub.server.ForumState;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The message list: a message of another user comes with the heart beat, shows with its count
 * and opens the chat room.
 */
@RunWith(com.brasanix.ForumTestRunner.class)
public class MessageFragmentActivityTest {

    /** The view showing the text, searched in the tree under root. */
    static TextView findText(View root, String text) {
        // contentEquals compares the whole text, so a view whose text only contains the string
        // does not match.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        // Children are searched in order, depth first; the first match is returned.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row showing the text, waiting a while for it (the heart beat runs apart). */
    static View row(Activity activity, String text) throws InterruptedException {
        TextView found = null;
        // Up to 200 rounds: each idles 20 ms of looper time and, while the text is missing, sleeps
        // 20 ms of real time so the service's own thread can run, about 4 s of sleeping in the
        // worst case.
        for (int i = 0; i < 200 && found == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            found = findText(activity.getWindow().getDecorView(), text);
            if (found == null) {
                Thread.sleep(20);
            }
        }
        // The text is the assertion message, so a failure names what never appeared.
        assertNotNull(text, found);
        View row = found;
        // Climbs to the view that is a direct child of a ListView, the row itself; the text must
        // lie inside a ListView, or the climb reaches a parent that is not a View and the cast
        // throws.
        while (!(row.getParent() instanceof android.widget.ListView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /**
     * Both styles are set to the same value; the tests pick which list and detail screens they
     * open by it.
     */
    static ModuleModel module(int style) {
        ModuleModel module = new ModuleModel();
        module.setListStyle(style);
        module.setDetailStyle(style);
        return module;
    }

    @After
    public void tearDown() {
        // The flag is static, so without this reset it would stay on for every later test.
        HeartMsgOSService.setOpenMonitorServer(false);
    }

    @Test
    public void messageOfAnotherUserComesWithTheHeartBeatAndOpensTheChat() throws Exception {
        ForumServer server = server();
        ForumState.User me = login(newUser("dana"));
        ForumState.User other = newUser("eric");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageFragmentActivity.class)
                .putExtra("moduleModel", module(1));
        MessageFragmentActivity list = Robolectric.buildActivity(MessageFragmentActivity.class, intent)
                .setup().get();
        idle();
        // Nothing has been sent yet, so the list must not name the other user.
        assertNull(findText(list.getWindow().getDecorView(), other.nickname));

        // The message is added under the lock on server.state, which the notice test also takes.
        synchronized (server.state) {
            ForumMessages.of(server).addPm(other.id, me.id, "text", "Hello dana");
        }
        // The flag is set before the service starts, which lets the started service's heart beat
        // reach the server.
        HeartMsgOSService.setOpenMonitorServer(true);
        // startCommand is given flags 0 and start id 1.
        Robolectric.buildService(HeartMsgOSService.class).create().startCommand(0, 1);

        View row = row(list, other.nickname);
        MCResource resource = MCResource.getInstance(list);
        // The badge in the row counts unread messages from that user: one here.
        TextView count = (TextView) row.findViewById(resource.getViewId("mc_forum_msg_sign"));
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("1", count.getText().toString());

        row.performClick();
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(MsgChatRoomFragmentActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen is told which user to talk to by id.
        assertEquals(other.id, chat.getLongExtra("chatUserId", 0));
        MsgChatRoomFragmentActivity room = Robolectric.buildActivity(MsgChatRoomFragmentActivity.class,
                chat).setup().get();
        idle();
        assertNotNull(findText(room.getWindow().getDecorView(), "Hello dana"));
    }
}
