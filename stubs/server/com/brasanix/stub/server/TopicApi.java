// Stand-in for the forum server's topic actions: a topic's content and paged replies, votes in its
// poll, supports, favorites, plug-in sign-in and announcements; publishing (with a poll), replying
// (quoting), editing and deleting posts.
package com.brasanix.stub.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Topic actions over {@link ForumBoards}; what a topic holds beyond its list entry (content
 * blocks, replies, poll, supports) is kept here by topic id.
 */
public class TopicApi {

    /** One content block: type text, image or audio; infor is the text or the file url. */
    public static class Block {
        public String type;
        public String infor;
        public int duration;
    }

    /** A reply of a topic; position counts from 1 within its topic. */
    public static class Reply {
        public long id;
        public long userId;
        public int position;
        public long date;
        public boolean deleted;
        public String quote = "";
        public final List<Block> blocks = new ArrayList<Block>();
        public final Set<Long> supporters = new HashSet<Long>();
    }

    /** A poll: its items' names and voters, the most items one may choose, and its deadline. */
    public static class Poll {
        public int maxChoices;
        public long deadline;
        public final List<String> items = new ArrayList<String>();
        public final Map<Integer, Set<Long>> votes = new HashMap<Integer, Set<Long>>();
    }

    /** What a topic holds beyond its list entry. */
    public static class Detail {
        public final List<Block> blocks = new ArrayList<Block>();
        public final List<Reply> replies = new ArrayList<Reply>();
        public final Set<Long> supporters = new HashSet<Long>();
        public boolean deleted;
        public Poll poll;
    }

    /** An announcement of a board. */
    public static class Announcement {
        public long id;
        public long boardId;
        public long userId;
        public String title;
        public long date;
        public final List<Block> blocks = new ArrayList<Block>();
    }

    /** The day (days since the epoch) each user last signed in through the plug-in, by user id. */
    public final Map<Long, Long> signedIn = new HashMap<Long, Long>();

    public final List<Announcement> announcements = new ArrayList<Announcement>();

    private final Map<Long, Detail> details = new HashMap<Long, Detail>();

    private long nextReplyId = 1;

    private final ForumServer server;

    public TopicApi(ForumServer server) {
        this.server = server;
        server.route("topic/detail", request -> detail(request));
        server.route("topic/poll", request -> vote(request));
        server.route("topic/support", request -> support(request));
        server.route("topic/favorite", request -> favorite(request));
        server.route("topic/plugsign", request -> plugSign(request));
        server.route("topic/anno", request -> announcement(request));
        seed();
        publishRoutes();
    }

    private ForumBoards boards() {
        return ForumBoards.of(server);
    }

    /** A topic with 25 replies and one with a poll in Chat, and an announcement of Android. */
    private void seed() {
        ForumState state = server.state;
        long alice = state.userByName("alice").id;
        long bob = state.userByName("bob").id;
        long now = System.currentTimeMillis();
        ForumBoards.Topic talk = boards().addTopic(20, alice, "Long talk", "Let us talk", now);
        for (int i = 1; i <= 25; i++) {
            addReply(talk, i % 2 == 0 ? alice : bob, "Reply number " + i, null);
        }
        ForumBoards.Topic vote = boards().addTopic(20, bob, "Best season", "Vote please", now);
        Poll poll = new Poll();
        poll.maxChoices = 1;
        poll.deadline = now + 7 * 24 * 3600000L;
        poll.items.add("Spring");
        poll.items.add("Autumn");
        poll.votes.put(2, new HashSet<Long>());
        poll.votes.get(2).add(alice);
        detail(vote).poll = poll;
        Announcement announcement = new Announcement();
        announcement.id = 1;
        announcement.boardId = 30;
        announcement.userId = state.userByName("admin").id;
        announcement.title = "Board rules";
        announcement.date = now;
        announcement.blocks.add(block("text", "Be kind to each other."));
        announcements.add(announcement);
    }

    /** The detail of a topic, begun from its list text when first asked. */
    public Detail detail(ForumBoards.Topic topic) {
        Detail detail = details.get(topic.id);
        if (detail == null) {
            detail = new Detail();
            if (topic.content != null && !topic.content.isEmpty()) {
                detail.blocks.add(block("text", topic.content));
            }
            details.put(topic.id, detail);
        }
        return detail;
    }

    /** The url of the first image of the topic's content, or null when it shows none. */
    public String picture(ForumBoards.Topic topic) {
        Detail detail = details.get(topic.id);
        for (int i = 0; detail != null && !detail.deleted && i < detail.blocks.size(); i++) {
            if ("image".equals(detail.blocks.get(i).type)) {
                return detail.blocks.get(i).infor;
            }
        }
        return null;
    }

    /** The topic's picture as a path under the server's url, as lists send it, or null. */
    public String picturePath(ForumBoards.Topic topic) {
        String url = picture(topic);
        return url != null && url.startsWith(ForumServer.BASE_URL)
                ? url.substring(ForumServer.BASE_URL.length()) : url;
    }

    static Block block(String type, String infor) {
        Block block = new Block();
        block.type = type;
        block.infor = infor;
        return block;
    }

    private Reply addReply(ForumBoards.Topic topic, long userId, String text, String quote) {
        Detail detail = detail(topic);
        Reply reply = new Reply();
        reply.id = nextReplyId++;
        reply.userId = userId;
        reply.position = detail.replies.size() + 1;
        reply.date = System.currentTimeMillis();
        reply.quote = quote == null ? "" : quote;
        reply.blocks.add(block("text", text));
        detail.replies.add(reply);
        topic.replies = detail.replies.size();
        topic.lastReplyDate = reply.date;
        if (!topic.replyUserIds.contains(userId)) {
            topic.replyUserIds.add(userId);
        }
        return reply;
    }

    private ForumBoards.Topic topic(Request request, String name) throws ForumServer.ApiError {
        ForumBoards.Topic topic = boards().topic(request.getLong(name, 0));
        if (topic == null || detail(topic).deleted) {
            throw new ForumServer.ApiError("-2");
        }
        return topic;
    }

    /** Page 1 carries the topic; every page carries its replies. */
    private JSONObject detail(Request request) throws Exception {
        ForumBoards.Topic topic = topic(request, "topicId");
        ForumState.User user = server.state.currentUser(request);
        long viewer = user == null ? 0 : user.id;
        Detail detail = detail(topic);
        int page = Math.max(1, request.getInt("page", 1));
        int pageSize = Math.max(1, request.getInt("pageSize", 10));
        long authorId = request.getLong("authorId", 0);
        List<Reply> replies = new ArrayList<Reply>();
        for (Reply reply : detail.replies) {
            if (authorId == 0 || reply.userId == authorId) {
                replies.add(reply);
            }
        }
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * pageSize; i < replies.size() && i < page * pageSize; i++) {
            Reply reply = replies.get(i);
            list.put(userJson(reply.userId).put("reply_posts_id", reply.id)
                    .put("position", reply.position).put("posts_date", reply.date)
                    .put("status", reply.deleted ? 0 : 1).put("is_quote", reply.quote.isEmpty() ? 0 : 1)
                    .put("quote_content", reply.quote).put("reply_content", blocksJson(reply.blocks))
                    .put("extraPanel", supportJson(reply.supporters, viewer))
                    .put("managePanel", manageJson(reply.userId, viewer, topic)));
        }
        JSONObject answer = new JSONObject().put("list", list).put("page", page)
                .put("total_num", replies.size())
                .put("has_next", page * pageSize < replies.size() ? 1 : 0);
        if (page == 1) {
            topic.hits++;
            JSONObject json = userJson(topic.userId).put("topic_id", topic.id)
                    .put("board_id", topic.boardId).put("title", topic.title)
                    .put("create_date", topic.createDate).put("replies", topic.replies)
                    .put("hits", topic.hits).put("essence", topic.essence ? 1 : 0)
                    .put("top", topic.top ? 1 : 0).put("status", 1).put("type", detail.poll == null ? 0 : 1)
                    .put("location", topic.location)
                    .put("is_favor", topic.favoriteUserIds.contains(viewer) ? 1 : 0)
                    .put("content", blocksJson(detail.blocks))
                    .put("extraPanel", supportJson(detail.supporters, viewer))
                    .put("managePanel", manageJson(topic.userId, viewer, topic));
            if (detail.poll != null) {
                json.put("poll_info", pollJson(detail.poll, viewer));
            }
            json.put("activityInfo", ActivityApi.of(server).info(topic, user));
            answer.put("topic", json);
        }
        return answer;
    }

    private JSONObject userJson(long userId) throws Exception {
        ForumState.User user = server.state.userById(userId);
        return new JSONObject().put("user_id", userId)
                .put("user_nick_name", user == null ? "" : user.nickname)
                .put("icon", user == null ? "" : user.avatar);
    }

    private static JSONArray blocksJson(List<Block> blocks) throws Exception {
        JSONArray array = new JSONArray();
        for (Block block : blocks) {
            JSONObject json = new JSONObject().put("type", block.type).put("infor", block.infor);
            if ("image".equals(block.type)) {
                json.put("originalInfo", block.infor);
            } else if ("audio".equals(block.type)) {
                json.put("desc", block.duration);
            }
            array.put(json);
        }
        return array;
    }

    private static JSONArray supportJson(Set<Long> supporters, long viewer) throws Exception {
        return new JSONArray().put(new JSONObject().put("type", "support").put("title", "Support")
                .put("action", "").put("recommendAdd", supporters.size())
                .put("hasRecommendAdd", supporters.contains(viewer) ? 1 : 0));
    }

    /** The owner may edit and delete a post; the admin (user 1) may delete any. */
    private static JSONArray manageJson(long ownerId, long viewer, ForumBoards.Topic topic)
            throws Exception {
        JSONArray array = new JSONArray();
        if (viewer != 0 && (viewer == ownerId || viewer == 1)) {
            array.put(new JSONObject().put("title", "Delete")
                    .put("action", ForumServer.BASE_URL + "manage/delete?tid=" + topic.id));
        }
        return array;
    }

    private static JSONObject pollJson(Poll poll, long viewer) throws Exception {
        int total = 0;
        for (Set<Long> voters : poll.votes.values()) {
            total += voters.size();
        }
        JSONArray items = new JSONArray();
        JSONArray chosen = new JSONArray();
        for (int i = 0; i < poll.items.size(); i++) {
            Set<Long> voters = poll.votes.get(i + 1);
            int count = voters == null ? 0 : voters.size();
            if (voters != null && voters.contains(viewer)) {
                chosen.put(i + 1);
            }
            items.put(new JSONObject().put("poll_item_id", i + 1).put("name", poll.items.get(i))
                    .put("total_num", count).put("percent", total == 0 ? 0 : (float) count / total));
        }
        boolean voted = chosen.length() > 0;
        boolean over = System.currentTimeMillis() > poll.deadline;
        // 1 voted, 2 may vote, 3 closed
        return new JSONObject().put("poll_status", over ? 3 : (voted ? 1 : 2))
                .put("type", poll.maxChoices).put("poll_id", chosen)
                .put("poll_item_list", items);
    }

    private Reply findReply(ForumBoards.Topic topic, long replyId) {
        for (Reply reply : detail(topic).replies) {
            if (reply.id == replyId) {
                return reply;
            }
        }
        return null;
    }

    private JSONObject vote(Request request) throws Exception {
        ForumState.User user = server.state.requireUser(request);
        ForumBoards.Topic topic = topic(request, "topicId");
        Poll poll = detail(topic).poll;
        if (poll == null || System.currentTimeMillis() > poll.deadline) {
            throw new ForumServer.ApiError("-2");
        }
        for (Set<Long> voters : poll.votes.values()) {
            if (voters.contains(user.id)) {
                throw new ForumServer.ApiError("-2");
            }
        }
        String[] ids = request.get("options", "").split(",");
        if (ids.length > poll.maxChoices) {
            throw new ForumServer.ApiError("-2");
        }
        for (String id : ids) {
            int item = Integer.parseInt(id.trim());
            if (item < 1 || item > poll.items.size()) {
                throw new ForumServer.ApiError("-2");
            }
            if (!poll.votes.containsKey(item)) {
                poll.votes.put(item, new HashSet<Long>());
            }
            poll.votes.get(item).add(user.id);
        }
        return pollJson(poll, user.id);
    }

    /** Supports a topic (type topic) or a reply (type post, pid) once per user. */
    private JSONObject support(Request request) throws Exception {
        ForumState.User user = server.state.requireUser(request);
        ForumBoards.Topic topic = topic(request, "tid");
        Set<Long> supporters = detail(topic).supporters;
        if ("post".equals(request.get("type"))) {
            Reply reply = findReply(topic, request.getLong("pid", 0));
            if (reply == null) {
                throw new ForumServer.ApiError("-2");
            }
            supporters = reply.supporters;
        }
        if (!supporters.add(user.id)) {
            return new JSONObject().put("rs", 0).put("errcode", "-2");
        }
        return new JSONObject();
    }

    private JSONObject favorite(Request request) throws Exception {
        ForumState.User user = server.state.requireUser(request);
        ForumBoards.Topic topic = topic(request, "id");
        if ("favorite".equals(request.get("action"))) {
            if (!topic.favoriteUserIds.contains(user.id)) {
                topic.favoriteUserIds.add(user.id);
            }
        } else {
            topic.favoriteUserIds.remove(user.id);
        }
        return new JSONObject();
    }

    /** Signs the user in through the plug-in once a day; a second time the same day is refused. */
    private JSONObject plugSign(Request request) throws Exception {
        ForumState.User user = server.state.requireUser(request);
        long today = java.time.LocalDate.now().toEpochDay();
        Long last = signedIn.put(user.id, today);
        if (last != null && last == today) {
            throw new ForumServer.ApiError("04000054");
        }
        return new JSONObject();
    }

    private JSONObject announcement(Request request) throws Exception {
        long id = request.getLong("announceId", 0);
        for (Announcement announcement : announcements) {
            if (announcement.id == id) {
                return userJson(announcement.userId).put("announce_id", announcement.id)
                        .put("board_id", announcement.boardId).put("title", announcement.title)
                        .put("start_date", announcement.date)
                        .put("content", blocksJson(announcement.blocks));
            }
        }
        throw new ForumServer.ApiError("-2");
    }

    private static TopicApi instance;

    /** The topic area of the running server, for tests to look at its state. */
    public static TopicApi of(ForumServer server) {
        return instance;
    }

    /** Publishing, replying, editing and deleting. */
    private void publishRoutes() {
        instance = this;
        server.route("topic/publish", request -> publish(request));
        server.route("topic/reply", request -> reply(request));
        server.route("topic/update", request -> update(request));
    }

    /** The blocks of a post's content: a JSON list of type, infor and, for audio, desc. */
    private static List<Block> blocks(Request request) throws Exception {
        JSONArray array = new JSONArray(request.get("content", "[]"));
        List<Block> blocks = new ArrayList<Block>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            Block block = block(json.optString("type", "text"), json.optString("infor"));
            block.duration = json.optInt("desc");
            blocks.add(block);
        }
        if (blocks.isEmpty()) {
            throw new ForumServer.ApiError("-2");
        }
        return blocks;
    }

    private static String text(List<Block> blocks) {
        StringBuilder text = new StringBuilder();
        for (Block block : blocks) {
            if ("text".equals(block.type)) {
                text.append(block.infor);
            }
        }
        return text.toString();
    }

    /** A new topic of the user in a board, with a title, its blocks and a type of the board. */
    private JSONObject publish(Request request) throws Exception {
        ForumState.User user = server.state.requireUser(request);
        ForumBoards.Board board = boards().board(request.getLong("boardId", 0));
        String title = request.get("title", "").trim();
        long typeId = request.getLong("typeId", 0);
        if (board == null || title.isEmpty()
                || (typeId != 0 && !board.types.containsKey(typeId))) {
            throw new ForumServer.ApiError("-2");
        }
        List<Block> blocks = blocks(request);
        String pollJson = request.get("poll", "");
        Poll poll = pollJson.isEmpty() ? null : poll(new JSONObject(pollJson));
        ForumBoards.Topic topic = boards().addTopic(board.id, user.id, title, text(blocks),
                System.currentTimeMillis());
        topic.typeId = typeId;
        topic.location = request.get("location", "");
        topic.longitude = Double.parseDouble(request.get("longitude", "0"));
        topic.latitude = Double.parseDouble(request.get("latitude", "0"));
        detail(topic).blocks.clear();
        detail(topic).blocks.addAll(blocks);
        detail(topic).poll = poll;
        mentions(user, topic, text(blocks));
        return new JSONObject().put("topic_id", topic.id);
    }

    /**
     * A published poll from {"type", "poll_item_list":[{"name"}]}: two named items at least; type
     * is how many may be chosen (0 or more than the items: any); it runs a week.
     */
    private static Poll poll(JSONObject json) throws Exception {
        Poll poll = new Poll();
        JSONArray items = json.optJSONArray("poll_item_list");
        for (int i = 0; items != null && i < items.length(); i++) {
            String name = items.getJSONObject(i).optString("name").trim();
            if (!name.isEmpty()) {
                poll.items.add(name);
            }
        }
        if (poll.items.size() < 2) {
            throw new ForumServer.ApiError("04000021");
        }
        int type = json.optInt("type");
        poll.maxChoices = type < 1 || type > poll.items.size() ? poll.items.size() : type;
        poll.deadline = System.currentTimeMillis() + 7 * 24 * 3600000L;
        return poll;
    }

    /**
     * A reply of the user; with isQuote it quotes the reply toReplyId, or the topic when there is
     * none (0 or -1).
     */
    private JSONObject reply(Request request) throws Exception {
        ForumState.User user = server.state.requireUser(request);
        ForumBoards.Topic topic = topic(request, "topicId");
        List<Block> blocks = blocks(request);
        String quote = null;
        if ("1".equals(request.get("isQuote"))) {
            long toReplyId = request.getLong("toReplyId", 0);
            Reply quoted = toReplyId > 0 ? findReply(topic, toReplyId) : null;
            if (toReplyId > 0 && (quoted == null || quoted.deleted)) {
                throw new ForumServer.ApiError("-2");
            }
            long quotedUser = quoted == null ? topic.userId : quoted.userId;
            quote = server.state.userById(quotedUser).nickname + ": "
                    + (quoted == null ? text(detail(topic).blocks) : text(quoted.blocks));
        }
        Reply reply = addReply(topic, user.id, "", quote);
        reply.blocks.clear();
        reply.blocks.addAll(blocks);
        if (topic.userId != user.id) {
            notice(ForumMessages.REPLY, topic.userId, user, topic, text(blocks));
        }
        mentions(user, topic, text(blocks));
        return new JSONObject().put("reply_posts_id", reply.id);
    }

    /** An @name in the text tells that user, through the heart beat's notices. */
    private void mentions(ForumState.User from, ForumBoards.Topic topic, String text) {
        for (ForumState.User user : server.state.users) {
            if (user.id != from.id && text.contains("@" + user.name)) {
                notice(ForumMessages.AT, user.id, from, topic, text);
            }
        }
    }

    private void notice(int kind, long userId, ForumState.User from, ForumBoards.Topic topic,
            String content) {
        ForumMessages.of(server).addNotice(kind, userId, from.id, topic.boardId,
                boards().board(topic.boardId).name, topic.id, topic.title, content);
    }

    /**
     * Type 5 edits the topic (replyId 0) or the reply, any other type deletes it; only its owner
     * or the admin (user 1) may, and only the owner edits.
     */
    private JSONObject update(Request request) throws Exception {
        ForumState.User user = server.state.requireUser(request);
        ForumBoards.Topic topic = topic(request, "topicId");
        long replyId = request.getLong("replyId", 0);
        Reply reply = replyId == 0 ? null : findReply(topic, replyId);
        if (replyId != 0 && (reply == null || reply.deleted)) {
            throw new ForumServer.ApiError("-2");
        }
        long owner = reply == null ? topic.userId : reply.userId;
        boolean edit = request.getInt("type", 0) == 5;
        if (user.id != owner && (edit || user.id != 1)) {
            throw new ForumServer.ApiError("-2");
        }
        if (!edit) {
            if (reply == null) {
                detail(topic).deleted = true;
            } else {
                reply.deleted = true;
            }
        } else {
            List<Block> blocks = blocks(request);
            List<Block> target = reply == null ? detail(topic).blocks : reply.blocks;
            target.clear();
            target.addAll(blocks);
            if (reply == null) {
                String title = request.get("title", "").trim();
                topic.title = title.isEmpty() ? topic.title : title;
                topic.content = text(blocks);
            }
        }
        return new JSONObject();
    }
}
