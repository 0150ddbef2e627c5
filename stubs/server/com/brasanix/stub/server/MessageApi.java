// Stand-in for the forum server's message actions: the heart beat (unread mentions, replies and
// private messages of the user), the new messages of conversations, the user's conversation list
// and the mention / reply notice lists.
package com.brasanix.stub.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Message actions over {@link ForumMessages}. An item stays unread until the user fetches it.
 */
public class MessageApi {

    /** Per user, the time up to which each conversation (by partner) was fetched. */
    private final Map<Long, Map<Long, Long>> pmRead = new HashMap<Long, Map<Long, Long>>();

    /** Per user and notice kind, the time up to which the notices were fetched. */
    private final Map<String, Long> noticeRead = new HashMap<String, Long>();

    /** The interval the server asks the heart beat to keep, in milliseconds. */
    static final long HEART_PERIOD = 20000;

    private final ForumServer server;

    public MessageApi(ForumServer server) {
        this.server = server;
        server.route("message/heart", request -> heart(request));
        server.route("message/pmlist", request -> pmList(request));
        server.route("message/pmsessionlist", request -> sessionList(request));
        server.route("message/notifylist", request -> notifyList(request));
    }

    private ForumMessages messages() {
        return ForumMessages.of(server);
    }

    private JSONObject heart(Request request) throws Exception {
        ForumState.User user = server.state.requireUser(request);
        // the newest unread message of each conversation
        Map<Long, ForumMessages.Pm> unread = new LinkedHashMap<Long, ForumMessages.Pm>();
        for (ForumMessages.Pm pm : messages().pms) {
            if (pm.toUid == user.id && pm.time > readTime(user.id, pm.fromUid)) {
                unread.put(pm.fromUid, pm);
            }
        }
        JSONArray pmInfos = new JSONArray();
        for (ForumMessages.Pm pm : unread.values()) {
            pmInfos.put(new JSONObject().put("fromUid", pm.fromUid).put("plid", pm.plid)
                    .put("pmid", pm.id).put("time", pm.time));
        }
        JSONObject body = new JSONObject().put("atMeInfo", noticeInfo(user, ForumMessages.AT))
                .put("replyInfo", noticeInfo(user, ForumMessages.REPLY))
                .put("pmInfos", pmInfos)
                .put("externInfo", new JSONObject().put("heartPeriod", HEART_PERIOD)
                        .put("pmPeriod", HEART_PERIOD));
        return new JSONObject().put("body", body);
    }

    /** The count of the user's unread notices of a kind and the time of the newest. */
    private JSONObject noticeInfo(ForumState.User user, int kind) throws Exception {
        int count = 0;
        long time = 0;
        for (ForumMessages.Notice notice : messages().notices) {
            if (notice.userId == user.id && notice.kind == kind
                    && notice.time > noticeReadTime(user.id, kind)) {
                count++;
                time = Math.max(time, notice.time);
            }
        }
        return new JSONObject().put("count", count).put("time", time);
    }

    /** The messages of each asked conversation after its startTime (the newest pmLimit at first). */
    private JSONObject pmList(Request request) throws Exception {
        ForumState.User user = server.state.requireUser(request);
        JSONArray infos = new JSONObject(request.get("pmlist", "{}")).getJSONObject("body")
                .getJSONArray("pmInfos");
        JSONArray pmList = new JSONArray();
        for (int i = 0; i < infos.length(); i++) {
            JSONObject info = infos.getJSONObject(i);
            ForumState.User other = server.state.userById(info.getLong("fromUid"));
            if (other == null) {
                continue;
            }
            long startTime = info.optLong("startTime");
            List<ForumMessages.Pm> list = new ArrayList<ForumMessages.Pm>();
            for (ForumMessages.Pm pm : messages().conversation(user.id, other.id)) {
                if (pm.time > startTime) {
                    list.add(pm);
                }
            }
            int limit = info.optInt("pmLimit", 10);
            if (startTime == 0 && list.size() > limit) {
                list = list.subList(list.size() - limit, list.size());
            }
            JSONArray msgList = new JSONArray();
            for (ForumMessages.Pm pm : list) {
                if (pm.toUid == user.id && pm.time > readTime(user.id, other.id)) {
                    pmReadOf(user.id).put(other.id, pm.time);
                }
                msgList.put(new JSONObject().put("sender", pm.fromUid).put("mid", pm.id)
                        .put("type", pm.type).put("content", pm.content).put("time", pm.time));
            }
            pmList.put(new JSONObject().put("fromUid", other.id).put("name", other.nickname)
                    .put("avatar", other.avatar).put("plid", ForumMessages.plid(user.id, other.id))
                    .put("msgList", msgList));
        }
        JSONObject userInfo = new JSONObject().put("uid", user.id).put("name", user.nickname)
                .put("avatar", user.avatar);
        return new JSONObject().put("body",
                new JSONObject().put("userInfo", userInfo).put("pmList", pmList));
    }

    /** The user's conversations, the latest first. */
    private JSONObject sessionList(Request request) throws Exception {
        ForumState.User user = server.state.requireUser(request);
        Map<Long, ForumMessages.Pm> last = new LinkedHashMap<Long, ForumMessages.Pm>();
        for (int i = messages().pms.size() - 1; i >= 0; i--) {
            ForumMessages.Pm pm = messages().pms.get(i);
            long other = pm.fromUid == user.id ? pm.toUid : pm.toUid == user.id ? pm.fromUid : 0;
            if (other != 0 && !last.containsKey(other)) {
                last.put(other, pm);
            }
        }
        List<JSONObject> sessions = new ArrayList<JSONObject>();
        for (Map.Entry<Long, ForumMessages.Pm> entry : last.entrySet()) {
            ForumState.User other = server.state.userById(entry.getKey());
            ForumMessages.Pm pm = entry.getValue();
            sessions.add(new JSONObject().put("toUserId", other.id)
                    .put("toUserName", other.nickname).put("toUserAvatar", other.avatar)
                    .put("lastDateline", pm.time).put("lastSummary", pm.content)
                    .put("plid", pm.plid).put("pmid", pm.id)
                    .put("isBlack", blacked(user, other) ? 1 : 0));
        }
        return page(request, sessions);
    }

    /** The user's notices of a type ("at" or "post"), the newest first; fetching reads them. */
    private JSONObject notifyList(Request request) throws Exception {
        ForumState.User user = server.state.requireUser(request);
        int kind = "at".equals(request.get("type")) ? ForumMessages.AT : ForumMessages.REPLY;
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = messages().notices.size() - 1; i >= 0; i--) {
            ForumMessages.Notice notice = messages().notices.get(i);
            if (notice.userId != user.id || notice.kind != kind) {
                continue;
            }
            if (notice.time > noticeReadTime(user.id, kind)) {
                noticeRead.put(user.id + "_" + kind, notice.time);
            }
            ForumState.User from = server.state.userById(notice.fromUid);
            list.add(new JSONObject().put("reply_remind_id", notice.id)
                    .put("board_id", notice.boardId).put("board_name", notice.boardName)
                    .put("topic_id", notice.topicId).put("topic_content", notice.topicContent)
                    .put("topic_url", "").put("reply_content", notice.content)
                    .put("reply_url", "").put("user_id", notice.fromUid)
                    .put("user_name", from == null ? "" : from.nickname)
                    .put("icon", from == null ? "" : from.avatar)
                    .put("replied_date", notice.time));
        }
        return page(request, list);
    }

    /** Whether the user has put the other on the black list that PeopleApi keeps. */
    private boolean blacked(ForumState.User user, ForumState.User other) {
        Set<Long> blacks = PeopleApi.of(server).blacks.get(user.id);
        return blacks != null && blacks.contains(other.id);
    }

    private Map<Long, Long> pmReadOf(long userId) {
        Map<Long, Long> read = pmRead.get(userId);
        if (read == null) {
            read = new HashMap<Long, Long>();
            pmRead.put(userId, read);
        }
        return read;
    }

    private long readTime(long userId, long otherId) {
        Long time = pmReadOf(userId).get(otherId);
        return time == null ? 0 : time;
    }

    private long noticeReadTime(long userId, int kind) {
        Long time = noticeRead.get(userId + "_" + kind);
        return time == null ? 0 : time;
    }

    /** One page (page from 1) of a list, with whether more follow. */
    private static JSONObject page(Request request, List<JSONObject> all) throws Exception {
        int page = Math.max(1, request.getInt("page", 1));
        int pageSize = Math.max(1, request.getInt("pageSize", 20));
        int from = Math.min(all.size(), (page - 1) * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        return new JSONObject().put("list", new JSONArray(all.subList(from, to)))
                .put("has_next", to < all.size() ? 1 : 0);
    }
}
