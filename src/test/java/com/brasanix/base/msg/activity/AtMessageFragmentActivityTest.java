/*
 * Robolectric tests of the @ and comment notice screens against ForumServer. The notice helper
 * adds a notice on the topic Coffee near the station. Each test first stores an unread count in
 * SharedPreferencesDB, then opens a screen. The first two tests wait for the notice row, check the
 * count went to zero and follow the row's buttons to the topic or a reply. The third logs nobody
 * in on the server, so the read fails and the stored count must survive. login and newUser come
 * from PeopleTestSupport, and row and module from MessageFragmentActivityTest.
 */
package com.brasanix.base.msg.activity;

import static com.brasanix.base.msg.activity.MessageFragmentActivityTest.module;
import static com.brasanix.base.msg.activity.MessageFragmentActivityTest.row;
import static com.brasanix.base.person.PeopleTestSupport.idle;
import static com.brasanix.base.person.PeopleTestSupport.login;
import static com.brasanix.base.person.PeopleTestSupport.newUser;
import static com.brasanix.base.person.PeopleTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.brasanix.base.activity.ReplyTopicActivity;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.topic.detail.activity.PostsDetail1Activity;
import com.brasanix.base.topic.detail.activity.PostsDetail2Activity;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.stub.server.ForumBoards;
import com.brasanix.stub.server.ForumMessages;
import com.brasanix.stub.server.ForumServer;
import com.brasanix.stub.server.ForumState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The @ and comment notices: they list the posts of other users about the user, clear the
 * unread count, and open the topic or a quoting reply.
 */
@RunWith(com.brasanix.ForumTestRunner.class)
public class AtMessageFragmentActivityTest {

    /**
     * kind is ForumMessages.AT or ForumMessages.REPLY, me is the notified user and other the
     * author; the board name is passed as Chat. Returns null when no topic has that title, and
     * callers would then fail on the notice's fields.
     */
    private ForumMessages.Notice notice(int kind, ForumState.User me, ForumState.User other,
            String content) {
        ForumServer server = server();
        // Reads the topics and adds the notice under the server.state lock, as
        // MessageFragmentActivityTest does when it adds a message.
        synchronized (server.state) {
            for (ForumBoards.Topic topic : ForumBoards.of(server).topics) {
                if (topic.title.equals("Coffee near the station")) {
                    return ForumMessages.of(server).addNotice(kind, me.id, other.id, topic.boardId,
                            "Chat", topic.id, topic.title, content);
                }
            }
        }
        return null;
    }

    @Test
    public void mentionsListThePostsAndOpenThem() throws Exception {
        // login grants the access on the server and saves it on the device, so the screen's
        // requests are accepted as fay's.
        ForumState.User me = login(newUser("fay"));
        ForumState.User other = newUser("gus");
        ForumMessages.Notice notice = notice(ForumMessages.AT, me, other, "@fay come along");
        // setAtMeModel takes the notice's time, the unread count and the user id; a count of 1
        // lets the test see it reset to 0.
        SharedPreferencesDB db = SharedPreferencesDB.getInstance(RuntimeEnvironment.getApplication());
        // as the heart beat counted it
        db.setAtMeModel(notice.time, 1, me.id);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtMessageFragmentActivity.class)
                .putExtra("moduleModel", module(1));
        // module(1) sets list and detail style 1, which is why the check button opens
        // PostsDetail1Activity.
        AtMessageFragmentActivity at = Robolectric.buildActivity(AtMessageFragmentActivity.class, intent)
                .setup().get();
        idle();
        View row = row(at, "@fay come along");
        // The count is read only after the row is on screen, because the screen resets it once its
        // list has loaded.
        assertEquals(0, db.getAtMeCount(me.id));
        MCResource resource = MCResource.getInstance(at);
        assertTrue(MessageFragmentActivityTest.findText(row, other.nickname) != null);
        assertTrue(MessageFragmentActivityTest.findText(row, "Coffee near the station") != null);

        // The row was found in the notice screen, and its check button opens the topic the notice
        // is on.
        row.findViewById(resource.getViewId("mc_forum_notice_check_btn")).performClick();
        Intent topic = shadowOf(at).getNextStartedActivity();
        assertEquals(PostsDetail1Activity.class.getName(), topic.getComponent().getClassName());
        assertEquals(notice.topicId, topic.getLongExtra("topicId", 0));
        assertEquals(notice.boardId, topic.getLongExtra("boardId", 0));
        // Building the topic screen from the recorded intent shows that the topic and board ids it
        // carries really load the topic.
        PostsDetail1Activity detail = Robolectric.buildActivity(PostsDetail1Activity.class, topic)
                .setup().get();
        idle();
        ExpandableListView posts = (ExpandableListView) detail.findViewById(resource.getViewId("mc_forum_lv"));
        assertEquals("Coffee near the station",
                ((TopicModel) posts.getExpandableListAdapter().getGroup(0)).getTitle());

        // The reply button of the same row starts a reply that quotes the notice, so the notice id
        // becomes toReplyId.
        row.findViewById(resource.getViewId("mc_forum_notice_reply_btn")).performClick();
        Intent reply = shadowOf(at).getNextStartedActivity();
        assertEquals(ReplyTopicActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals(notice.id, reply.getLongExtra("toReplyId", 0));
        // pageFrom is read as a long, and 2 is the value this screen sets.
        assertEquals(2, reply.getLongExtra("pageFrom", 0));
        assertTrue(reply.getBooleanExtra("isQuoteTopic", false));
    }

    @Test
    public void commentsOpenFromTheMessageListAndShowTheReplies() throws Exception {
        ForumState.User me = login(newUser("hal"));
        ForumState.User other = newUser("ida");
        // A REPLY notice is listed as a comment rather than an @ mention.
        ForumMessages.Notice notice = notice(ForumMessages.REPLY, me, other, "Count me in");
        SharedPreferencesDB db = SharedPreferencesDB.getInstance(RuntimeEnvironment.getApplication());
        // Stores an unread comment count of 1, shown below as the row's badge.
        db.setReplyModel(notice.time, 1, me.id);

        // module(2) gives the message list's style 2, which has a Comments row, and detail style
        // 2, which opens PostsDetail2Activity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageFragmentActivity.class)
                .putExtra("moduleModel", module(2));
        MessageFragmentActivity list = Robolectric.buildActivity(MessageFragmentActivity.class, intent)
                .setup().get();
        idle();
        View commentsRow = row(list, "Comments");
        MCResource resource = MCResource.getInstance(list);
        // The badge shows the stored count as text.
        assertEquals("1", ((android.widget.TextView) commentsRow.findViewById(
                resource.getViewId("mc_forum_msg_sign"))).getText().toString());
        commentsRow.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(CommentMessageFragmentActivity.class.getName(), next.getComponent().getClassName());

        CommentMessageFragmentActivity comments = Robolectric.buildActivity(
                CommentMessageFragmentActivity.class, next).setup().get();
        idle();
        View row = row(comments, "Count me in");
        // Opening the comment list clears the count, as the @ screen does for its own.
        assertEquals(0, db.getReplyCount(me.id));
        row.findViewById(resource.getViewId("mc_forum_notice_check_btn")).performClick();
        Intent topic = shadowOf(comments).getNextStartedActivity();
        assertEquals(PostsDetail2Activity.class.getName(), topic.getComponent().getClassName());
        assertEquals(notice.topicId, topic.getLongExtra("topicId", 0));
    }

    @Test
    public void aFailedReadShowsWhyAndKeepsTheCount() {
        // the device keeps an access the server does not know
        ForumState.User me = newUser("kim");
        SharedPreferencesDB db = SharedPreferencesDB.getInstance(RuntimeEnvironment.getApplication());
        db.saveUserAccess(me.id, "stale", "stale");
        // Time 1 and count 3 for this user; the count must still be 3 after the failed read.
        db.setAtMeModel(1, 3, me.id);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtMessageFragmentActivity.class)
                .putExtra("moduleModel", module(1));
        AtMessageFragmentActivity at = Robolectric.buildActivity(AtMessageFragmentActivity.class, intent)
                .setup().get();
        idle();
        // The toast shows the screen's not-logged-in warning from its string resources.
        assertEquals(MCResource.getInstance(at).getString("mc_forum_not_login_warn"),
                ShadowToast.getTextOfLatestToast());
        assertEquals(3, db.getAtMeCount(me.id));
    }
}
