/*
 * Robolectric tests of UserHomeActivity against the stub forum server. Each test logs a user in
 * through PeopleTestSupport, starts the home screen with or without a userId extra, calls idle()
 * after each step that starts work, and then reads views found by resource name through text().
 * One test follows another user and checks the button label, the toast, the server's follow set
 * and the mention friends kept on the device. One checks that the avatar tap hands the image
 * viewer a single image. One checks the own-home layout with its single log-out entry.
 */
package com.brasanix.base.person.activity;

import static com.brasanix.base.person.PeopleTestSupport.idle;
import static com.brasanix.base.person.PeopleTestSupport.login;
import static com.brasanix.base.person.PeopleTestSupport.newUser;
import static com.brasanix.base.person.PeopleTestSupport.people;
import static com.brasanix.base.person.PeopleTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.model.RichImageModel;
import com.brasanix.forum.android.service.impl.MentionFriendServiceImpl;
import com.brasanix.stub.server.ForumState;
import com.brasanix.stub.server.PeopleApi;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(com.brasanix.ForumTestRunner.class)
public class UserHomeActivityTest {

    /**
     * Resolves the layout name through MCResource, so tests use the same names as the layouts. The
     * cast throws ClassCastException if the name belongs to a view that is not a TextView.
     */
    private static TextView text(Activity activity, String id) {
        return (TextView) activity.findViewById(MCResource.getInstance(activity).getViewId(id));
    }

    @Test
    public void openAUsersHomeAndFollowThem() throws Exception {
        ForumState.User me = login(newUser("erin"));
        ForumState.User bob = server().state.userByName("bob");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHomeActivity.class)
                .putExtra("userId", bob.id);
        UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class, intent).setup().get();
        // The header is read only after idle(), so anything the screen loads after setup has
        // reached the views before the name and gender are compared.
        idle();
        assertEquals(bob.nickname, text(home, "mc_forum_user_other_name").getText().toString());
        assertEquals("Male", text(home, "mc_forum_user_other_gender").getText().toString());
        TextView follow = text(home, "mc_forum_add_friend_btn");
        assertEquals("Follow", follow.getText().toString());

        follow.performClick();
        // Idles again after the click so the follow request's result has updated the label and
        // shown the toast before they are checked.
        idle();
        assertEquals("Following", follow.getText().toString());
        assertEquals("Followed", ShadowToast.getTextOfLatestToast());
        // follows maps a follower's id to the ids that user follows, so this checks the stub
        // server's state and not only the screen.
        assertTrue(people().follows.get(me.id).contains(bob.id));
        // the followed user joins the friends one can mention, kept on the device
        MentionFriendServiceImpl mention = new MentionFriendServiceImpl(home);
        // Polls up to 50 times, 20 ms apart (about one second in all), because the stored friend
        // can appear later than the follow result. The loop stops as soon as the list is
        // non-empty.
        for (int i = 0; i < 50 && mention.getFroumMentionFriend(me.id).isEmpty(); i++) {
            Thread.sleep(20);
        }
        // If the poll ran out with an empty list, get(0) throws IndexOutOfBoundsException here.
        assertEquals(bob.id, mention.getFroumMentionFriend(me.id).get(0).getUserId());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theIconGoesToTheViewerOnceAfterARefresh() {
        login(newUser("gus"));
        ForumState.User hal = newUser("hal");
        // Gives hal an avatar URL taken from the stub server's first album, so the icon has a real
        // picture to hand to the viewer.
        hal.avatar = PeopleApi.of(server()).albums.get(0).photos.get(1).url;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHomeActivity.class)
                .putExtra("userId", hal.id);
        UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class, intent).setup().get();
        idle();
        // Opens the more-info section, the step this test treats as the refresh. The icon tap
        // afterwards must still send exactly one image.
        text(home, "mc_forum_more_info_text").performClick();
        idle();

        home.findViewById(MCResource.getInstance(home).getViewId("mc_forum_user_other_icon"))
                .performClick();
        Intent viewer = shadowOf(home).getNextStartedActivity();
        // richImageList is the serialized list the viewer pages through. A size of 1 shows the
        // avatar was not added once per load.
        assertEquals(1, ((List<RichImageModel>) viewer.getSerializableExtra("richImageList"))
                .size());
    }

    @Test
    public void withNoUserTheHomeIsMineWithTheLogoutEntry() {
        ForumState.User me = login(newUser("fay"));
        // Without a userId extra the screen shows the logged-in user's own home.
        UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class).setup().get();
        idle();
        assertEquals(me.nickname, text(home, "mc_forum_user_name").getText().toString());
        text(home, "mc_forum_manage_user_btn").performClick();
        ViewGroup accounts = (ViewGroup) home.findViewById(
                MCResource.getInstance(home).getViewId("mc_forum_switch_box"));
        // With only fay logged in, the switch box has a single row: the log-out entry. Its label
        // sits in a view named mc_forum_mention_friend_name_text.
        assertEquals(1, accounts.getChildCount());
        assertEquals("Log out", ((TextView) accounts.getChildAt(0).findViewById(MCResource
                .getInstance(home).getViewId("mc_forum_mention_friend_name_text"))).getText().toString());
    }
}
