/*
 * Robolectric test that opens GalleryListActivity, finds a picture tile by its title and follows
 * it to the topic screen. A module with detail style 1 makes the tile open PostsDetail1Activity.
 * The expected topic id comes from the server's own board data, matched by title. The intent is
 * then reused to build the detail screen, whose first group is read to check that the tile's
 * picture URL is in the topic's content.
 */
package com.brasanix.base.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasanix.ForumTestRunner;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.brasanix.base.topic.detail.activity.PostsDetail1Activity;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.stub.server.ForumBoards;
import com.brasanix.stub.server.ForumServer;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(ForumTestRunner.class)
public class GalleryListActivityTest {

    @Before
    public void setUp() {
        ForumServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The tile whose title is the text: the cell the waterfall made around the tile's view. */
    private static View tileOf(View view, int titleId, String title) {
        // Depth-first search: each child is tested before its subtree, so the outermost clickable
        // view holding the title wins over an inner one. A view that is not a group, or a tree
        // with no match, gives null.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // findViewById also matches the child itself, so a clickable TextView with the id
                // and title is returned as its own tile.
                TextView text = (TextView) child.findViewById(titleId);
                if (child.isClickable() && text != null && title.equals(text.getText().toString())) {
                    return child;
                }
                View found = tileOf(child, titleId, title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void opensTheGalleryAndAPictureTopicFromIt() {
        ModuleModel module = new ModuleModel();
        // Detail style 1 is what routes the tile to PostsDetail1Activity, checked below.
        module.setDetailStyle(1);
        GalleryListActivity activity = Robolectric.buildActivity(GalleryListActivity.class,
                new Intent().putExtra("moduleModel", module)).setup().get();
        // idleFor moves the looper clock forward 200 ms, so posts delayed up to then also run; a
        // plain idle would leave them queued.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);

        View tile = tileOf(activity.getWindow().getDecorView(),
                MCResource.getInstance(activity).getViewId("mc_forum_title"), "Harbour by night");
        assertNotNull(tile);
        tile.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostsDetail1Activity.class.getName(), next.getComponent().getClassName());
        long topicId = 0;
        // The server is taken from ForumServer.start, as setUp did. If several topics share the
        // title, the last one wins.
        for (ForumBoards.Topic topic : ForumBoards.of(ForumServer.start()).topics) {
            if (topic.title.equals("Harbour by night")) {
                topicId = topic.id;
            }
        }
        assertEquals(topicId, next.getLongExtra("topicId", 0));

        // the topic's page shows the tile's picture as an image of its content
        PostsDetail1Activity page = Robolectric.buildActivity(PostsDetail1Activity.class, next)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TopicModel shown = (TopicModel) ((PullToRefreshExpandableListView) page.findViewById(
                MCResource.getInstance(page).getViewId("mc_forum_lv"))).getExpandableListAdapter()
                .getGroup(0);
        // Index 1 is the second item of the topic's content, the one holding the picture.
        TopicContentModel image = shown.getTopicContentList().get(1);
        assertEquals("image", image.getTypes());
        // The expected URL is the two extras joined as they are, with no separator added.
        assertEquals(next.getStringExtra("baseUrl") + next.getStringExtra("thumbnailImageUrl"),
                image.getInfor());
    }
}
