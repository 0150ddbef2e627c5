// Stand-in for the forum server's boards and topics store: the boards, their categories and child
// boards, and the topics in them, kept in memory and shared by the areas that read or write them
// (BoardApi, TopicApi …).
package com.brasanix.stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The boards and topics of the forum the server stand-in keeps, seeded with a few. One per server:
 * {@link #of(ForumServer)}. Callers hold the server's state lock while they use it (the server
 * runs every action under it).
 */
public class ForumBoards {

    /** A board category: a heading over boards. */
    public static class Category {
        public long id;
        public String name;
        /** How the app shows its boards: 1 one a row, 2 two a row. */
        public int type = 1;
        public final List<Board> boards = new ArrayList<Board>();
    }

    /** A board; a child board has its parent's id in parentId. */
    public static class Board {
        public long id;
        public long parentId;
        public String name;
        /** Classification types a topic of the board may carry: ids and names. */
        public final Map<Long, String> types = new LinkedHashMap<Long, String>();
    }

    /** A topic of a board. */
    public static class Topic {
        public long id;
        public long boardId;
        public long userId;
        public String title;
        public String content;
        public long createDate;
        public long lastReplyDate;
        public int replies;
        public int hits;
        public boolean essence;
        public boolean top;
        /** The classification type id, 0 when none. */
        public long typeId;
        /** Where it was posted from; both 0 when it carries no place. */
        public double longitude;
        public double latitude;
        public String location = "";
        /** Users who replied to it, and who keep it as a favorite. */
        public final List<Long> replyUserIds = new ArrayList<Long>();
        public final List<Long> favoriteUserIds = new ArrayList<Long>();
    }

    private static ForumBoards instance;

    public final List<Category> categories = new ArrayList<Category>();
    public final List<Board> boards = new ArrayList<Board>();
    public final List<Topic> topics = new ArrayList<Topic>();

    private long nextTopicId = 1;

    public static synchronized ForumBoards of(ForumServer server) {
        if (instance == null) {
            instance = new ForumBoards(server.state);
        }
        return instance;
    }

    ForumBoards(ForumState state) {
        Category general = addCategory(1, "General");
        addBoard(general, 10, 0, "News");
        addBoard(null, 11, 10, "Local news");
        addBoard(null, 12, 10, "World news");
        addBoard(general, 20, 0, "Chat");
        Category tech = addCategory(2, "Technology");
        tech.type = 2;
        Board android = addBoard(tech, 30, 0, "Android");
        android.types.put(1L, "Question");
        android.types.put(2L, "Share");

        long now = System.currentTimeMillis();
        long alice = state.userByName("alice").id;
        long bob = state.userByName("bob").id;
        // 25 topics in Android, the newest last; every fifth is essence, the first is on top
        for (int i = 1; i <= 25; i++) {
            Topic topic = addTopic(30, i % 2 == 0 ? bob : alice, "Android topic " + i,
                    "Text of Android topic " + i, now - (30 - i) * 3600000L);
            topic.lastReplyDate = now - ((i * 7) % 25) * 60000L;
            topic.replies = i % 4;
            topic.hits = i * 3;
            topic.essence = i % 5 == 0;
            topic.top = i == 1;
            topic.typeId = i % 3 == 0 ? 1 : (i % 3 == 1 ? 2 : 0);
        }
        Topic near = addTopic(20, alice, "Coffee near the station", "Who joins?", now - 600000L);
        near.longitude = 116.40;
        near.latitude = 39.90;
        near.location = "Station square";
        Topic far = addTopic(20, bob, "Hiking far away", "Mountains", now - 1200000L);
        far.longitude = 120.00;
        far.latitude = 30.00;
        far.location = "Mountain hut";
        addTopic(11, bob, "Local market opens", "On Sunday", now - 1800000L)
                .replyUserIds.add(alice);
    }

    public Category addCategory(long id, String name) {
        Category category = new Category();
        category.id = id;
        category.name = name;
        categories.add(category);
        return category;
    }

    /** Adds a board under the category, or, with a parent id, as a child board. */
    public Board addBoard(Category category, long id, long parentId, String name) {
        Board board = new Board();
        board.id = id;
        board.parentId = parentId;
        board.name = name;
        if (category != null) {
            category.boards.add(board);
        }
        boards.add(board);
        return board;
    }

    public Board board(long id) {
        for (Board board : boards) {
            if (board.id == id) {
                return board;
            }
        }
        return null;
    }

    public List<Board> children(long parentId) {
        List<Board> list = new ArrayList<Board>();
        for (Board board : boards) {
            if (board.parentId == parentId && parentId != 0) {
                list.add(board);
            }
        }
        return list;
    }

    public Topic addTopic(long boardId, long userId, String title, String content, long time) {
        Topic topic = new Topic();
        topic.id = nextTopicId++;
        topic.boardId = boardId;
        topic.userId = userId;
        topic.title = title;
        topic.content = content;
        topic.createDate = time;
        topic.lastReplyDate = time;
        topics.add(topic);
        return topic;
    }

    public Topic topic(long id) {
        for (Topic topic : topics) {
            if (topic.id == id) {
                return topic;
            }
        }
        return null;
    }

    public List<Topic> topicsOfBoard(long boardId) {
        List<Topic> list = new ArrayList<Topic>();
        for (Topic topic : topics) {
            if (topic.boardId == boardId) {
                list.add(topic);
            }
        }
        return list;
    }
}
