/*
 * Tests the discover screen that the home screen's TAB5 starts, with a new user logged in. It
 * covers the list entries and the about button, the people-nearby and topics-nearby entries driven
 * by a set device location, the location switch check, and the recommended users entry. setUp
 * clears the location singletons, logs the user in, starts home and builds PlazaActivity from the
 * tab's intent. open clicks an entry by name and returns the intent it started. findText searches
 * a view tree for a label. tearDown clears the device location.
 */
package com.brasanix.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.brasanix.ForumTestRunner;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.person.PeopleTestSupport;
import com.brasanix.forum.android.db.LocationDBUtil;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.util.LocationUtil;
import com.brasanix.lowest.android.ui.module.plaza.activity.PlazaActivity;
import com.brasanix.lowest.base.manager.LowestManager;
import com.brasanix.lowest.module.plaza.model.PlazaAppModel;
import com.brasanix.stub.server.ForumState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(ForumTestRunner.class)
public class DiscoverTest {

    /**
     * The logged-in user; its name is reused to log in again and its id to switch location off.
     */
    private ForumState.User user;

    private PlazaActivity plaza;

    /**
     * The discover list, whose adapter items are PlazaAppModel entries.
     */
    private ListView entries;

    /** Logs a new user in and opens discover the way its home tab starts it. */
    @Before
    public void setUp() {
        // the location singletons of an earlier test hold that test's application
        ReflectionHelpers.setStaticField(LocationUtil.class, "instance", null);
        ReflectionHelpers.setStaticField(LocationDBUtil.class, "instance", null);
        user = PeopleTestSupport.login(PeopleTestSupport.newUser("discover"));
        HomeActivity home = HomeActivityTest.startHome();
        // Building the screen from the tab's intent gives it the same extras that the home screen
        // gives it.
        plaza = Robolectric.buildActivity(PlazaActivity.class, HomeActivityTest.tabIntent(home, "TAB5"))
                .setup().get();
        entries = (ListView) plaza.findViewById(MCResource.getInstance(plaza).getViewId("mc_plaza_content_list"));
    }

    @After
    public void tearDown() {
        // The location is set through a static call, so it would outlive this test unless it is
        // reset here.
        LocationClient.setDeviceLocation(null);
    }

    /** The text view under root showing the text, or null. */
    static TextView findText(View root, String text) {
        // contentEquals compares against the view's CharSequence, so styled text matches as well
        // as a plain String.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        // Searches depth first and returns the first match. For a view that is not a group, the
        // instanceof check ends the loop at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the discover entry of the given name and answers the screen it starts. */
    private Intent open(String name) {
        ListAdapter adapter = entries.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every entry with this name is clicked. An unknown name clicks nothing, so the return
            // holds only what was started earlier, or null.
            if (name.equals(((PlazaAppModel) adapter.getItem(i)).getModelName())) {
                // A fresh row view is built for the click, with both position and id set to i.
                entries.performItemClick(adapter.getView(i, null, entries), i, i);
            }
        }
        PeopleTestSupport.idle();
        // Null means the click started no activity, for example when it was answered with a dialog
        // or a toast.
        return shadowOf(plaza).getNextStartedActivity();
    }

    @Test
    public void discoverListsItsEntriesAndOpensAbout() {
        assertEquals(3, entries.getAdapter().getCount());
        assertEquals("Topics nearby", ((PlazaAppModel) entries.getAdapter().getItem(0)).getModelName());
        plaza.findViewById(MCResource.getInstance(plaza).getViewId("mc_plaza_about_btn")).performClick();
        assertEquals(AboutActivity.class.getName(),
                shadowOf(plaza).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void peopleAndTopicsNearbyAreFoundAroundTheFix() {
        BDLocation fix = new BDLocation();
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        // The nearby results below depend on this fix at 39.9, 116.4.
        LocationClient.setDeviceLocation(fix);
        // logged out, people nearby asks for the login, which then opens them
        SharedPreferencesDB.getInstance(plaza).removeUserInfo();
        // While logged out, the click shows a dialog instead of starting a screen, so the result
        // is null.
        assertNull(open("People nearby"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(plaza).getNextStartedActivity()).setup().get();
        LoginActivityTest.logIn(login, user.name, "secret");
        // After the login succeeds, the login screen, not plaza, starts the people-nearby screen.
        Intent nearby = shadowOf(login).getNextStartedActivity();

        UserSurroundActivity surround = Robolectric.buildActivity(UserSurroundActivity.class, nearby)
                .setup().get();
        PeopleTestSupport.idle();
        ListView list = (ListView) surround.findViewById(MCResource.getInstance(surround).getViewId("mc_forum_lv"));
        ListAdapter users = list.getAdapter();
        // Header rows come first in the adapter, so user rows start at getHeaderViewsCount(), and
        // the two expected users follow in order.
        assertEquals("alice", ((UserInfoModel) users.getItem(list.getHeaderViewsCount())).getNickname());
        assertEquals("bob", ((UserInfoModel) users.getItem(list.getHeaderViewsCount() + 1)).getNickname());
        // the fix is kept for the logged-in user, where discover's config reads it
        assertEquals(39.9, LowestManager.getInstance().getConfig().getLocation().getLatitude(), 1e-9);

        UserSurroundActivity topics = Robolectric.buildActivity(UserSurroundActivity.class,
                open("Topics nearby")).setup().get();
        PeopleTestSupport.idle();
        // Only the topic near the fix is shown; the far one is left out.
        assertNotNull(findText(topics.getWindow().getDecorView(), "Coffee near the station"));
        assertNull(findText(topics.getWindow().getDecorView(), "Hiking far away"));
    }

    @Test
    public void nearbyEntriesNeedTheLocationSwitchedOn() {
        // Passing false for this user's id makes the nearby entries refuse to open and show a
        // toast instead.
        SharedPreferencesDB.getInstance(plaza).setColseLocationFlag(false, user.id);
        assertNull(open("Topics nearby"));
        assertEquals("Turn on location in the settings to see topics nearby", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recommendedUsersOpenTheFriendsList() {
        Intent recommended = open("Recommended users");
        // getIntExtra returns the default 0 when friendType is absent, so a missing extra fails
        // here too.
        assertEquals(3, recommended.getIntExtra("friendType", 0));
        UserFriendsActivity friends = Robolectric.buildActivity(UserFriendsActivity.class, recommended)
                .setup().get();
        PeopleTestSupport.idle();
        View screen = friends.getWindow().getDecorView();
        assertNotNull(findText(screen, "Recommended users"));
        assertNotNull(findText(screen, "admin"));
    }
}
