/*
 * Robolectric tests of the chat room between two users. Before each test, the static helper field
 * of SendMessageHelper is cleared by reflection, because each test has its own app. openChat opens
 * the room with a given user as whoever is logged in on the device and idles until it has loaded.
 * The first test sends a text and a cropped camera photo, then checks the server's conversation,
 * and logs in as the other user to see both arrive. The second test makes the receiver block the
 * sender and checks that the send fails, a toast appears and the row is marked.
 */
package com.brasanix.base.msg.activity;

import static com.brasanix.base.person.PeopleTestSupport.idle;
import static com.brasanix.base.person.PeopleTestSupport.login;
import static com.brasanix.base.person.PeopleTestSupport.newUser;
import static com.brasanix.base.person.PeopleTestSupport.people;
import static com.brasanix.base.person.PeopleTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.msg.activity.fragment.MsgChatRoom1FragmentVer;
import com.brasanix.base.msg.activity.helper.SendMessageHelper;
import com.brasanix.base.person.PeopleTestSupport;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.stub.server.ForumMessages;
import com.brasanix.stub.server.ForumState;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(com.brasanix.ForumTestRunner.class)
public class MsgChatRoomFragmentActivityTest {

    /** The text view showing the text, searched in the tree under root. */
    private static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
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

    /**
     * The sender of the rows lives as long as the app; each test has an app of its own, so the
     * one of an earlier test is let go.
     */
    @Before
    public void forgetTheEarlierAppsSender() throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is renamed; it is static, so
        // set takes a null target.
        Field helper = SendMessageHelper.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    /** Opens the chat with the user on the device of whoever is logged in. */
    private static MsgChatRoomFragmentActivity openChat(ForumState.User with) {
        // The room is told the other user's id and nickname; the nickname becomes the title
        // checked below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                MsgChatRoomFragmentActivity.class).putExtra("chatUserId", with.id)
                .putExtra("chatUserNickname", with.nickname);
        MsgChatRoomFragmentActivity chat = Robolectric.buildActivity(
                MsgChatRoomFragmentActivity.class, intent).setup().get();
        // Idling lets the room's first load of the conversation finish before it is returned.
        idle();
        return chat;
    }

    /**
     * Looks a view up by resource name in the given activity.
     */
    private static View view(Activity activity, String id) {
        return activity.findViewById(MCResource.getInstance(activity).getViewId(id));
    }

    @Test
    public void sendATextAndAPictureAndTheOtherUserSeesThem() throws Exception {
        ForumState.User ivy = newUser("ivy");
        // hank logs in last, so the device sends requests as hank.
        ForumState.User hank = login(newUser("hank"));
        // the settings, as the login leaves them
        ForumApplication.getInstance().getForumCacheData().setSettingModel(new PostsServiceImpl(
                RuntimeEnvironment.getApplication()).getSettingModel("0", false));
        MsgChatRoomFragmentActivity chat = openChat(ivy);
        assertEquals(ivy.nickname, ((TextView) view(chat, "mc_forum_msg_chat_room_title_text"))
                .getText().toString());
        ((EditText) view(chat, "mc_forum_reply_edit")).setText("Hello Ivy");
        // The click sends the text; idle lets the send task's answer reach the room.
        view(chat, "mc_forum_send_reply_btn").performClick();
        idle();

        // conversation returns the messages between the two users in order, so a count of 1 means
        // the text was stored once.
        List<ForumMessages.Pm> sent = ForumMessages.of(server()).conversation(hank.id, ivy.id);
        assertEquals(1, sent.size());
        assertEquals(hank.id, sent.get(0).fromUid);
        assertEquals("Hello Ivy", sent.get(0).content);
        assertNotNull(findText(chat.getWindow().getDecorView(), "Hello Ivy"));

        // a photo from the camera, cropped and sent at once
        view(chat, "mc_forum_take_more").performClick();
        // The picture button is pressed after the more button, which reveals it.
        view(chat, "mc_forum_pic_btn").performClick();
        // Picks the first item of the source dialog, which opens the camera that takePhoto
        // answers.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        // takePhoto writes a 60 by 40 PNG where the camera intent asked, returns it, presses the
        // crop screen's confirm button and hands the crop result back to the room.
        PeopleTestSupport.takePhoto(chat, "mc_forum_sure_btn");
        idle();
        sent = ForumMessages.of(server()).conversation(hank.id, ivy.id);
        // The photo is the second message of the conversation, stored with type image.
        assertEquals(2, sent.size());
        assertEquals("image", sent.get(1).type);

        // Saves ivy's access over hank's, so the room below is opened as ivy.
        login(ivy);
        MsgChatRoomFragmentActivity ivysChat = openChat(hank);
        TextView received = findText(ivysChat.getWindow().getDecorView(), "Hello Ivy");
        assertNotNull(received);
        // The text sits in the view for the other user's content, which shows it as received; the
        // id is looked up through chat because both screens share the app's resources.
        assertEquals(MCResource.getInstance(chat).getViewId("mc_forum_chat_user_content_text"),
                received.getId());
        ViewGroup rows = (ViewGroup) view(ivysChat, "mc_forum_chat_room_listview");
        // The last row is the photo, and its image view must be shown.
        assertEquals(View.VISIBLE, rows.getChildAt(rows.getChildCount() - 1).findViewById(
                MCResource.getInstance(chat).getViewId("mc_forum_msg_chat_img_view"))
                .getVisibility());
    }

    @Test
    public void aMessageToSomeoneWhoBlockedYouFailsAndIsMarked() {
        ForumState.User jon = newUser("jon");
        ForumState.User kim = login(newUser("kim"));
        // The blacks map holds jon's set of blocked users, so kim is blocked by jon.
        people().blacks.put(jon.id, new LinkedHashSet<Long>(Arrays.asList(kim.id)));
        MsgChatRoomFragmentActivity chat = openChat(jon);
        ((EditText) view(chat, "mc_forum_reply_edit")).setText("Hi Jon");
        view(chat, "mc_forum_send_reply_btn").performClick();
        idle();

        // The server stored nothing from kim to jon.
        assertTrue(ForumMessages.of(server()).conversation(kim.id, jon.id).isEmpty());
        assertEquals("You cannot send messages to this user", ShadowToast.getTextOfLatestToast());
        MsgChatRoom1FragmentVer fragment = (MsgChatRoom1FragmentVer) chat.getSupportFragmentManager()
                .findFragmentById(MCResource.getInstance(chat).getViewId("mc_forum_fragment"));
        // The sent row, first in the adapter's list, carries status -2 after the failure.
        assertEquals(-2, fragment.getAdapter().getHeartMsgList().get(0).getStatus());
    }
}
