/*
 * Robolectric tests of the photo screens: a user's album wall (UserPhotosActivity), one album's
 * photo wall (UserPhotoListActivity) and the ImageViewerFragmentActivity they open. Each test
 * starts a screen from an intent and finds a tile by its shown title with findText. It taps the
 * tile through tapTile, takes the started intent from the shadow activity and builds the next
 * screen from that intent. The checks cover the album title and tile date, the richImageList and
 * imageUrl extras passed to the viewer, and the page and counter the viewer opens at. They also
 * cover the case after a refresh and the case where an earlier photo has an empty URL.
 */
package com.brasanix.base.person.activity;

import static com.brasanix.base.person.PeopleTestSupport.idle;
import static com.brasanix.base.person.PeopleTestSupport.newUser;
import static com.brasanix.base.person.PeopleTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasanix.base.activity.ImageViewerFragmentActivity;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.model.RichImageModel;
import com.brasanix.stub.server.ForumState;
import com.brasanix.stub.server.PeopleApi;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(com.brasanix.ForumTestRunner.class)
public class UserPhotosActivityTest {

    /** The view showing the text, searched in the tree under root. */
    static TextView findText(View root, String text) {
        // Depth-first search. The root is tested before its children and the children in index
        // order, so the first match in layout order wins. contentEquals compares the characters
        // without turning the CharSequence into a String.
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
        // Returns null when no TextView in the subtree shows exactly this text.
        return null;
    }

    /** Taps the tile of the wall whose title is text. */
    private static Intent tapTile(Activity activity, String text) {
        // Searches the whole window from the decor view. The tile is taken to be the title's
        // grandparent, so the layout must keep the title exactly two levels under the clickable
        // tile. A missing title leaves title null and the click below throws NullPointerException.
        TextView title = findText(activity.getWindow().getDecorView(), text);
        ((View) title.getParent().getParent()).performClick();
        // Returns the intent the click started, or null if nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void viewAUsersPhotosAndOpenOne() {
        long alice = server().state.userByName("alice").id;
        PeopleApi.Photo hills = PeopleApi.of(server()).albums.get(0).photos.get(1);
        // A known creation time, so the day the tile shows can be asserted below.
        hills.createDate = new GregorianCalendar(2021, Calendar.MARCH, 15, 9, 30).getTimeInMillis();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserPhotosActivity.class)
                .putExtra("userId", alice);
        UserPhotosActivity albums = Robolectric.buildActivity(UserPhotosActivity.class, intent)
                .setup().get();
        idle();

        // The Holiday tile must start UserPhotoListActivity. Its intent is then used unchanged to
        // build that screen.
        Intent albumIntent = tapTile(albums, "Holiday");
        assertEquals(UserPhotoListActivity.class.getName(), albumIntent.getComponent().getClassName());
        UserPhotoListActivity photos = Robolectric.buildActivity(UserPhotoListActivity.class,
                albumIntent).setup().get();
        idle();
        MCResource resource = MCResource.getInstance(photos);
        assertEquals("Holiday", ((TextView) photos.findViewById(resource.getViewId("mc_forum_title_text")))
                .getText().toString());
        assertNotNull("tile date 2021-03-15", findText(photos.getWindow().getDecorView(), "2021-03-15"));

        Intent viewerIntent = tapTile(photos, "Hills");
        List<RichImageModel> images = (List<RichImageModel>) viewerIntent.getSerializableExtra("richImageList");
        // The album holds two photos and both go to the viewer. Hills is the second, and its URL
        // is passed separately as imageUrl.
        assertEquals(2, images.size());
        assertTrue(viewerIntent.getStringExtra("imageUrl").endsWith("hills.png"));

        ImageViewerFragmentActivity viewer = Robolectric.buildActivity(
                ImageViewerFragmentActivity.class, viewerIntent).setup().get();
        idle();
        // The viewer opens at index 1, the tapped photo. The counter reads index plus one over the
        // list size: 1 + 1 = 2, over 2.
        assertEquals(1, viewer.getViewPager().getCurrentItem());
        assertEquals("2/2", ((TextView) viewer.findViewById(resource.getViewId("mc_forum_image_counts_text")))
                .getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRefreshedAlbumGivesTheViewerEachPhotoOnce() {
        PeopleApi.Album holiday = PeopleApi.of(server()).albums.get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserPhotoListActivity.class)
                .putExtra("userId", holiday.ownerId).putExtra("aid", (int) holiday.id);
        UserPhotoListActivity photos = Robolectric.buildActivity(UserPhotoListActivity.class, intent)
                .setup().get();
        idle();
        // Loads the same album a second time. If the refresh added the photos again, the tap below
        // would hand over four images instead of two.
        photos.pullToRefreshWaterFall.onRefresh();
        idle();

        Intent viewerIntent = tapTile(photos, "Hills");
        assertEquals(2, ((List<RichImageModel>) viewerIntent.getSerializableExtra("richImageList"))
                .size());
    }

    @Test
    public void openAPhotoAfterOneWithoutAPicture() {
        ForumState.User fay = newUser("fay");
        PeopleApi.Album album = new PeopleApi.Album();
        // The album is added to the stub server by hand for fay. Its id goes into the aid extra as
        // an int, the same cast the other test uses.
        album.id = 1000 + fay.id;
        album.ownerId = fay.id;
        PeopleApi.Photo fog = new PeopleApi.Photo();
        fog.title = "Fog";
        // An empty URL gives the album a photo without a picture, placed ahead of Lake.
        fog.url = "";
        PeopleApi.Photo lake = new PeopleApi.Photo();
        lake.title = "Lake";
        lake.url = PeopleApi.of(server()).albums.get(0).photos.get(1).url;
        album.photos.add(fog);
        album.photos.add(lake);
        PeopleApi.of(server()).albums.add(album);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserPhotoListActivity.class)
                .putExtra("userId", fay.id).putExtra("aid", (int) album.id);
        UserPhotoListActivity photos = Robolectric.buildActivity(UserPhotoListActivity.class, intent)
                .setup().get();
        idle();

        Intent viewerIntent = tapTile(photos, "Lake");
        ImageViewerFragmentActivity viewer = Robolectric.buildActivity(
                ImageViewerFragmentActivity.class, viewerIntent).setup().get();
        idle();
        // Lake is still at index 1 and counted 2/2, so the photo without a picture keeps its place
        // in the viewer's list instead of shifting Lake to index 0.
        assertEquals(1, viewer.getViewPager().getCurrentItem());
        assertEquals("2/2", ((TextView) viewer.findViewById(MCResource.getInstance(viewer)
                .getViewId("mc_forum_image_counts_text"))).getText().toString());
    }
}
