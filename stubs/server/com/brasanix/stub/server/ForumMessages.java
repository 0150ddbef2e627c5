// Stand-in for the forum server's message store: private messages between users and the notices
// of mentions (@) and of replies to a user's posts, kept in memory; written by the areas that
// send them (PeopleApi, TopicApi …) and read by the heart beat (MessageApi).
package com.brasanix.stub.server;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages and notices of the forum the server stand-in keeps. One per server:
 * {@link #of(ForumServer)}. Callers hold the server's state lock while they use it.
 */
public class ForumMessages {

    /** Notice kinds. */
    public static final int AT = 1;
    public static final int REPLY = 2;

    /** A private message; plid names the conversation of the two users. */
    public static class Pm {
        public long id;
        public long plid;
        public long fromUid;
        public long toUid;
        public String type = "text";
        public String content;
        public long time;
    }

    /** A mention of the user, or a reply to one of the user's posts. */
    public static class Notice {
        public long id;
        public int kind;
        /** The user it is for, and the one who wrote it. */
        public long userId;
        public long fromUid;
        public long boardId;
        public String boardName;
        public long topicId;
        public String topicContent;
        public String content;
        public long time;
    }

    private static ForumMessages instance;

    public final List<Pm> pms = new ArrayList<Pm>();
    public final List<Notice> notices = new ArrayList<Notice>();

    private long nextId = 1;
    private long lastTime = 0;

    public static synchronized ForumMessages of(ForumServer server) {
        if (instance == null) {
            instance = new ForumMessages();
        }
        return instance;
    }

    /** Now, but later than anything stored before, so that every item has its own time. */
    private long nextTime() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    /** The conversation id of two users. */
    public static long plid(long uid1, long uid2) {
        return Math.min(uid1, uid2) * 100000L + Math.max(uid1, uid2);
    }

    public Pm addPm(long fromUid, long toUid, String type, String content) {
        Pm pm = new Pm();
        pm.id = nextId++;
        pm.plid = plid(fromUid, toUid);
        pm.fromUid = fromUid;
        pm.toUid = toUid;
        pm.type = type;
        pm.content = content;
        pm.time = nextTime();
        pms.add(pm);
        return pm;
    }

    public Notice addNotice(int kind, long userId, long fromUid, long boardId, String boardName,
            long topicId, String topicContent, String content) {
        Notice notice = new Notice();
        notice.id = nextId++;
        notice.kind = kind;
        notice.userId = userId;
        notice.fromUid = fromUid;
        notice.boardId = boardId;
        notice.boardName = boardName;
        notice.topicId = topicId;
        notice.topicContent = topicContent;
        notice.content = content;
        notice.time = nextTime();
        notices.add(notice);
        return notice;
    }

    /** The messages between two users, oldest first. */
    public List<Pm> conversation(long uid1, long uid2) {
        List<Pm> list = new ArrayList<Pm>();
        for (Pm pm : pms) {
            if (pm.plid == plid(uid1, uid2)) {
                list.add(pm);
            }
        }
        return list;
    }
}
