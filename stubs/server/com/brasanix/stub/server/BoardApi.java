// Stand-in for the forum server's board and topic list actions: board lists and child boards,
// a board's topic lists (all, newest, essence, top, by classification type), search, a user's
// topics and topics near a point.
package com.brasanix.stub.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Board and topic list actions over {@link ForumBoards}.
 */
public class BoardApi {

    /** Searches by id, so that the next pages of a search go on with its word. */
    private final Map<Integer, String> searches = new HashMap<Integer, String>();

    private final ForumServer server;

    public BoardApi(ForumServer server) {
        this.server = server;
        server.route("board/list", request -> boardList());
        server.route("board/child", request -> childList(request));
        server.route("topic/list", request -> topicList(request));
        server.route("topic/search", request -> search(request));
        server.route("topic/user", request -> userTopics(request));
        server.route("topic/surround", request -> surround(request));
    }

    private ForumBoards boards() {
        return ForumBoards.of(server);
    }

    private JSONObject boardList() throws Exception {
        JSONArray list = new JSONArray();
        for (ForumBoards.Category category : boards().categories) {
            JSONArray boardList = new JSONArray();
            for (ForumBoards.Board board : category.boards) {
                boardList.put(boardJson(board));
            }
            list.put(new JSONObject().put("board_category_id", category.id)
                    .put("board_category_name", category.name)
                    .put("board_category_type", category.type)
                    .put("board_list", boardList));
        }
        return new JSONObject().put("list", list);
    }

    private JSONObject childList(Request request) throws Exception {
        long boardId = request.getLong("boardId", 0);
        if (boards().board(boardId) == null) {
            throw new ForumServer.ApiError("-2");
        }
        JSONArray list = new JSONArray();
        for (ForumBoards.Board board : boards().children(boardId)) {
            list.put(boardJson(board));
        }
        return new JSONObject().put("list", list);
    }

    /** A board with its counts: topics, posts (topics and replies) and topics since midnight. */
    private JSONObject boardJson(ForumBoards.Board board) throws Exception {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        int topics = 0, posts = 0, today = 0;
        long last = 0;
        for (ForumBoards.Topic topic : boards().topicsOfBoard(board.id)) {
            topics++;
            posts += 1 + topic.replies;
            if (topic.createDate >= midnight.getTimeInMillis()) {
                today++;
            }
            last = Math.max(last, topic.lastReplyDate);
        }
        return new JSONObject().put("board_id", board.id).put("board_name", board.name)
                .put("board_child", boards().children(board.id).isEmpty() ? 0 : 1)
                .put("board_content", 1).put("board_img", "")
                .put("topic_total_num", topics).put("posts_total_num", posts)
                .put("td_posts_num", today).put("last_posts_date", last);
    }

    /**
     * A board's topics (board 0: all boards) sorted by "sortby": all (last reply first), new
     * (newest first), marrow (essence only), top (on top only); "filterType" typeid keeps one
     * classification type. The first page of the whole list carries the board's announcements.
     */
    private JSONObject topicList(Request request) throws Exception {
        long boardId = request.getLong("boardId", 0);
        if (boardId != 0 && boards().board(boardId) == null) {
            throw new ForumServer.ApiError("-2");
        }
        String sortby = request.get("sortby", "all");
        long typeId = "typeid".equals(request.get("filterType")) ? request.getLong("filterId", 0) : 0;
        List<ForumBoards.Topic> list = new ArrayList<ForumBoards.Topic>();
        for (ForumBoards.Topic topic : boards().topics) {
            if ((boardId == 0 || topic.boardId == boardId)
                    && (!"marrow".equals(sortby) || topic.essence)
                    && (!"top".equals(sortby) || topic.top)
                    && (typeId <= 0 || topic.typeId == typeId)) {
                list.add(topic);
            }
        }
        final boolean byReply = "all".equals(sortby);
        Collections.sort(list, new Comparator<ForumBoards.Topic>() {
            public int compare(ForumBoards.Topic a, ForumBoards.Topic b) {
                return Long.compare(byReply ? b.lastReplyDate : b.createDate,
                        byReply ? a.lastReplyDate : a.createDate);
            }
        });
        JSONObject answer = page(list, request, null);
        if (request.getInt("page", 1) == 1 && byReply && typeId <= 0) {
            answer.put("anno_list", announcements(boardId));
        }
        return answer;
    }

    private JSONArray announcements(long boardId) throws Exception {
        JSONArray list = new JSONArray();
        for (TopicApi.Announcement announcement : TopicApi.of(server).announcements) {
            if (announcement.boardId == boardId) {
                list.put(new JSONObject().put("announce_id", announcement.id)
                        .put("board_id", boardId).put("title", announcement.title)
                        .put("user_nick_name", server.state.userById(announcement.userId).nickname)
                        .put("start_date", announcement.date));
            }
        }
        return list;
    }

    /** Topics whose title or text holds the word; the answer's searchid carries the word on. */
    private JSONObject search(Request request) throws Exception {
        int searchId = request.getInt("searchid", 0);
        String keyword = searches.get(searchId);
        if (keyword == null || request.getInt("page", 1) == 1) {
            keyword = request.get("keyword", "").trim().toLowerCase();
            if (keyword.isEmpty()) {
                throw new ForumServer.ApiError("-2");
            }
            searchId = searches.size() + 1;
            searches.put(searchId, keyword);
        }
        long boardId = request.getLong("boardId", 0);
        List<ForumBoards.Topic> list = new ArrayList<ForumBoards.Topic>();
        for (ForumBoards.Topic topic : boards().topics) {
            if ((boardId == 0 || topic.boardId == boardId)
                    && (topic.title + " " + topic.content).toLowerCase().contains(keyword)) {
                list.add(0, topic);
            }
        }
        return page(list, request, null).put("searchid", searchId);
    }

    /** A user's topics, the topics the user replied to, or the user's favorites, newest first. */
    private JSONObject userTopics(Request request) throws Exception {
        long userId = request.getLong("uid", 0);
        if (server.state.userById(userId) == null) {
            throw new ForumServer.ApiError("01010005");
        }
        String type = request.get("type", "topic");
        List<ForumBoards.Topic> list = new ArrayList<ForumBoards.Topic>();
        for (ForumBoards.Topic topic : boards().topics) {
            if ("reply".equals(type) ? topic.replyUserIds.contains(userId)
                    : "favorite".equals(type) ? topic.favoriteUserIds.contains(userId)
                    : topic.userId == userId) {
                list.add(0, topic);
            }
        }
        return page(list, request, null);
    }

    /** Topics posted within the radius (meters, 0: 10 km) of the point, the nearest first. */
    private JSONObject surround(Request request) throws Exception {
        double longitude = Double.parseDouble(request.get("longitude", "0"));
        double latitude = Double.parseDouble(request.get("latitude", "0"));
        int radius = request.getInt("radius", 0);
        final Map<ForumBoards.Topic, Long> distances = new HashMap<ForumBoards.Topic, Long>();
        List<ForumBoards.Topic> list = new ArrayList<ForumBoards.Topic>();
        for (ForumBoards.Topic topic : boards().topics) {
            if (topic.longitude == 0 && topic.latitude == 0) {
                continue;
            }
            long distance = distance(longitude, latitude, topic.longitude, topic.latitude);
            if (distance <= (radius > 0 ? radius : 10000)) {
                distances.put(topic, distance);
                list.add(topic);
            }
        }
        Collections.sort(list, new Comparator<ForumBoards.Topic>() {
            public int compare(ForumBoards.Topic a, ForumBoards.Topic b) {
                return Long.compare(distances.get(a), distances.get(b));
            }
        });
        return page(list, request, distances);
    }

    /**
     * Each board's topic settings for the forum settings answer: its classification types, and
     * the publish entries every board offers (a topic and a poll).
     */
    static JSONArray boardSettings(ForumServer server) throws Exception {
        JSONArray list = new JSONArray();
        for (ForumBoards.Board board : ForumBoards.of(server).boards) {
            JSONArray types = new JSONArray();
            for (Map.Entry<Long, String> type : board.types.entrySet()) {
                types.put(new JSONObject().put("classificationType_id", type.getKey())
                        .put("classificationType_name", type.getValue()));
            }
            JSONArray tops = new JSONArray()
                    .put(new JSONObject().put("type", "normal").put("title", "New topic"))
                    .put(new JSONObject().put("type", "vote").put("title", "New poll"));
            list.put(new JSONObject().put("board_id", board.id).put("topic", new JSONObject()
                    .put("isOnlyTopicType", 0).put("classificationType_list", types)
                    .put("classificationTop_list", tops).put("allowPostImage", 1)
                    .put("allowPostAttachment", 1))
                    .put("post", new JSONObject().put("allowPostImage", 1)
                            .put("allowPostAttachment", 1)));
        }
        return list;
    }

    /** Meters between two points on the earth. */
    static long distance(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    /** One page ("page", "pageSize") of the topics, with the total and whether more follow. */
    private JSONObject page(List<ForumBoards.Topic> topics, Request request,
            Map<ForumBoards.Topic, Long> distances) throws Exception {
        int page = Math.max(1, request.getInt("page", 1));
        int pageSize = Math.max(1, request.getInt("pageSize", 10));
        JSONArray list = new JSONArray();
        int end = Math.min(topics.size(), page * pageSize);
        for (int i = (page - 1) * pageSize; i < end; i++) {
            ForumBoards.Topic topic = topics.get(i);
            ForumState.User user = server.state.userById(topic.userId);
            ForumBoards.Board board = boards().board(topic.boardId);
            String picture = TopicApi.of(server).picturePath(topic);
            JSONObject json = new JSONObject().put("topic_id", topic.id)
                    .put("board_id", topic.boardId).put("board_name", board == null ? "" : board.name)
                    .put("title", topic.title).put("subject", topic.content)
                    .put("user_id", topic.userId).put("user_nick_name", user == null ? "" : user.nickname)
                    .put("create_date", topic.createDate).put("last_reply_date", topic.lastReplyDate)
                    .put("replies", topic.replies).put("hits", topic.hits)
                    .put("essence", topic.essence ? 1 : 0).put("top", topic.top ? 1 : 0)
                    .put("type_id", topic.typeId).put("location", topic.location)
                    .put("pic_path", picture == null ? "" : picture);
            if (distances != null) {
                json.put("distance", distances.get(topic));
            }
            list.put(json);
        }
        return new JSONObject().put("list", list).put("page", page)
                .put("total_num", topics.size()).put("has_next", end < topics.size() ? 1 : 0);
    }
}
