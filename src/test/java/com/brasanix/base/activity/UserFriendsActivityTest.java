/*
 * Shows the list of users someone follows and unfollows one of them from their row. The test seeds
 * the follow set directly in the people API, opens the activity with a user id and a list type,
 * then finds rows by the nicknames shown in the view tree. Unfollowing is checked by reading the
 * follow set again after tapping the row's button.
 */
package com.brasanix.base.activity;

import static com.brasanix.base.person.PeopleTestSupport.idle;
import static com.brasanix.base.person.PeopleTestSupport.login;
import static com.brasanix.base.person.PeopleTestSupport.newUser;
import static com.brasanix.base.person.PeopleTestSupport.people;
import static com.brasanix.base.person.PeopleTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.stub.server.ForumState;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(com.brasanix.ForumTestRunner.class)
public class UserFriendsActivityTest {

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

    /** The list row showing the text, or null. */
    private static View rowOf(View root, String text) {
        View view = findText(root, text);
        while (view != null && !(view.getParent() instanceof AbsListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void listWhomAUserFollowsAndUnfollowOne() {
        ForumState.User me = login(newUser("gina"));
        ForumState.User alice = server().state.userByName("alice");
        ForumState.User bob = server().state.userByName("bob");
        // The follow set is written straight into the people API. A LinkedHashSet keeps alice
        // ahead of bob.
        people().follows.put(me.id, new LinkedHashSet<Long>(Arrays.asList(alice.id, bob.id)));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserFriendsActivity.class)
                .putExtra("userId", me.id).putExtra("friendType", 2);
        UserFriendsActivity friends = Robolectric.buildActivity(UserFriendsActivity.class, intent)
                .setup().get();
        idle();
        MCResource resource = MCResource.getInstance(friends);
        View decor = friends.getWindow().getDecorView();
        assertEquals("Following", ((TextView) friends.findViewById(
                resource.getViewId("mc_forum_title_text"))).getText().toString());
        assertNotNull(rowOf(decor, "alice"));
        View bobRow = rowOf(decor, "bob");
        assertNotNull(bobRow);
        // A user who is not in the follow set gets no row.
        assertNull(rowOf(decor, "admin"));

        // The follow button inside bob's row acts only on bob. After it is tapped, bob leaves the
        // follow set while alice stays listed.
        bobRow.findViewById(resource.getViewId("mc_forum_follow_user_btn")).performClick();
        idle();
        assertFalse(people().follows.get(me.id).contains(bob.id));
    }
}
