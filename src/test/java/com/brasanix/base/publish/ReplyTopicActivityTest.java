/*
 * Opens the reply screen quoting a topic, checks that sending with no text is refused with a
 * toast, then sends a reply and checks on the stub server that it carries the text and the quoted
 * topic. It also checks that the return delegate set on the class was called, that a confirmation
 * toast showed and that the screen is finishing.
 */
package com.brasanix.base.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.brasanix.base.activity.ReplyTopicActivity;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.topic.TopicTestSupport;
import com.brasanix.stub.server.ForumBoards;
import com.brasanix.stub.server.ForumServer;
import com.brasanix.stub.server.TopicApi;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The reply screen: a reply quoting the topic; an empty one is refused.
 */
@RunWith(com.brasanix.ForumTestRunner.class)
public class ReplyTopicActivityTest {

    @Before
    public void setUp() {
        ForumServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void replyQuotingTheTopicReachesItAndAnEmptyOneIsRefused() {
        TopicTestSupport.login(RuntimeEnvironment.getApplication(), "alice");
        ForumBoards.Topic topic = TopicTestSupport.topic("Android topic 7");
        ForumServer server = ForumServer.start();
        // A one-element array lets the lambda record the call, as locals a lambda captures must be
        // effectively final.
        final boolean[] told = new boolean[1];
        // The delegate is set on the class itself, before the screen is built.
        ReplyTopicActivity.setReplyRetrunDelegate(() -> told[0] = true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplyTopicActivity.class)
                .putExtra("boardId", topic.boardId).putExtra("topicId", topic.id)
                .putExtra("isQuoteTopic", true);
        ReplyTopicActivity activity = Robolectric.buildActivity(ReplyTopicActivity.class, intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MCResource resource = MCResource.getInstance(activity);

        // Publishing with the content box empty shows a toast instead of sending.
        activity.findViewById(resource.getViewId("mc_forum_public_btn")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please write something first", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(resource.getViewId("mc_forum_content_edit")))
                .setText("I agree");
        activity.findViewById(resource.getViewId("mc_forum_public_btn")).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TopicApi.Reply sent;
        synchronized (server.state) {
            List<TopicApi.Reply> replies = TopicApi.of(server).detail(topic).replies;
            // The sent reply is the last in the topic's reply list.
            sent = replies.get(replies.size() - 1);
        }
        assertEquals("I agree", sent.blocks.get(0).infor);
        // The quote holds the topic author's name, a colon and the topic's text.
        assertEquals("alice: Text of Android topic 7", sent.quote);
        assertTrue(told[0]);
        assertEquals("Reply sent", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
