/*
 * Opens the announcement screen for board 30 with a given announcement id and checks what it
 * shows: for id 1 the detail layout is visible with its author, title and first content row, and
 * for id 99 the layout is gone and an error toast shows. View ids are resolved by name through the
 * resources directly.
 */
package com.brasanix.base.topic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.base.topic.detail.activity.AnnounceActivity;
import com.brasanix.stub.server.ForumServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Opening an announcement shows its author, title and text.
 */
@RunWith(com.brasanix.ForumTestRunner.class)
public class AnnounceActivityTest {

    @Before
    public void setUp() {
        ForumServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Builds and starts the screen, then idles so the announcement's load has reached the views
     * before any check.
     */
    private AnnounceActivity open(long announceId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnnounceActivity.class);
        intent.putExtra("boardId", 30L);
        intent.putExtra("announceId", announceId);
        AnnounceActivity activity = Robolectric.buildActivity(AnnounceActivity.class, intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private View view(AnnounceActivity activity, String name) {
        // Looks the id up by name in the app's own package, without MCResource.
        return activity.findViewById(activity.getResources().getIdentifier(name, "id",
                activity.getPackageName()));
    }

    @Test
    public void openAnAnnouncement() {
        AnnounceActivity activity = open(1);
        assertEquals(View.VISIBLE, view(activity, "mc_forum_show_announce_detail_layout")
                .getVisibility());
        assertEquals("admin", ((TextView) view(activity, "mc_forum_announce_author_text"))
                .getText().toString());
        assertEquals("Board rules", ((TextView) view(activity, "mc_forum_announce_title_text"))
                .getText().toString());
        ListView content = (ListView) view(activity, "mc_forum_anno_content_list");
        // Row 0 of the content list is a plain TextView holding the announcement's first piece of
        // text.
        TextView text = (TextView) content.getAdapter().getView(0, null, content);
        assertEquals("Be kind to each other.", text.getText().toString());
    }

    @Test
    public void aMissingAnnouncementStaysHiddenWithAMessage() {
        AnnounceActivity activity = open(99);
        // When the load fails the detail layout stays hidden and a toast explains it.
        assertEquals(View.GONE, view(activity, "mc_forum_show_announce_detail_layout")
                .getVisibility());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }
}
