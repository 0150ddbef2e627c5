/*
 * Robolectric tests of ArticleDetailActivity against ForumServer. Each test goes through open,
 * which starts the screen with an article id and drains the main looper so the loaded article is
 * on screen. open also sets the shared resource field, so it must run before view, which looks
 * views up by resource name. Async tasks run inline, so a load or page turn is complete once the
 * looper is idle.
 */
package com.brasanix.base.article.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.ForumTestRunner;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.stub.server.ForumServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(ForumTestRunner.class)
public class ArticleDetailActivityTest {

    /**
     * Set by open from the opened activity; view dereferences it, so view cannot be called before
     * open.
     */
    private MCResource resource;

    @Before
    public void setUp() {
        ForumServer.start();
        // AsyncTask bodies run on the calling thread instead of an executor, so a request made by
        // the screen has its answer ready when the main looper is next idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private ArticleDetailActivity open(long aid) {
        ArticleDetailActivity activity = Robolectric.buildActivity(ArticleDetailActivity.class,
                new Intent().putExtra("aid", aid)).setup().get();
        // Runs the callbacks the loading task posted, so the title, page counter and content are
        // filled in before the assertions read them.
        shadowOf(Looper.getMainLooper()).idle();
        resource = MCResource.getInstance(activity);
        return activity;
    }

    private View view(ArticleDetailActivity activity, String id) {
        return activity.findViewById(resource.getViewId(id));
    }

    @Test
    public void opensAnArticleTurnsItsPageAndOpensItsComments() {
        ArticleDetailActivity activity = open(1);
        assertEquals("Welcome to the portal",
                ((TextView) view(activity, "mc_forum_info_detail_title_text")).getText().toString());
        // The counter reads current page over page count: article 1 opens on page 1 of 2.
        assertEquals("1/2", ((Button) view(activity, "mc_forum_page_size")).getText().toString());
        LinearLayout content = (LinearLayout) view(activity, "mc_forum_article_content_layout");
        assertEquals(2, content.getChildCount());

        // After the next-page click the same content layout is reused, so the later check reads
        // its first child again instead of looking the layout up anew.
        view(activity, "mc_forum_page_next").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", ((Button) view(activity, "mc_forum_page_size")).getText().toString());
        assertEquals("Page two: read and comment.", ((TextView) content.getChildAt(0)
                .findViewById(resource.getViewId("mc_forum_topic_info_text"))).getText().toString());

        view(activity, "mc_forum_comment_btn").performClick();
        // Robolectric records the intent instead of starting the screen, so the test reads its
        // target and extras directly.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleCommentListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1L, next.getLongExtra("aid", 0));
        // The comment screen gets 1 here because article 1 accepts comments; article 2 below hides
        // the comment bar instead.
        assertEquals(1, next.getIntExtra("allowComment", -1));
    }

    @Test
    public void anArticleClosedForCommentsHidesTheCommentBar() {
        ArticleDetailActivity activity = open(2);
        assertEquals("Maintenance notice",
                ((TextView) view(activity, "mc_forum_info_detail_title_text")).getText().toString());
        // GONE, not INVISIBLE, so the bar takes no space at all.
        assertEquals(View.GONE, view(activity, "mc_forum_detail_bottom").getVisibility());
    }
}
