// Stand-in for the forum server's people actions: user info and profile edits, follows, friend,
// fan and recommended lists, photo albums, reports, sending private messages and the black list.
package com.brasanix.stub.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * People actions over the users of {@link ForumState}; follows, black lists, albums and reports
 * are kept here, sent messages go to {@link ForumMessages}.
 */
public class PeopleApi {

    /** A photo album and its photos. */
    public static class Album {
        public long id;
        public long ownerId;
        public String title;
        public long createDate;
        public final List<Photo> photos = new ArrayList<Photo>();
    }

    /** A photo of an album. */
    public static class Photo {
        public long id;
        public String title;
        public String url;
        public int hits;
        public int replies;
        public long createDate;
    }

    /** A report of a thread, post or user. */
    public static class Report {
        public long reporterId;
        public String type;
        public long oid;
        public String reason;
    }

    /** Who each user follows, by user id. */
    public final Map<Long, Set<Long>> follows = new HashMap<Long, Set<Long>>();
    /** Whom each user has put on the black list, by user id. */
    public final Map<Long, Set<Long>> blacks = new HashMap<Long, Set<Long>>();
    public final List<Album> albums = new ArrayList<Album>();
    public final List<Report> reports = new ArrayList<Report>();

    private static PeopleApi instance;

    private final ForumServer server;
    private long nextId = 1;
    private long lastTime;

    public PeopleApi(ForumServer server) {
        this.server = server;
        instance = this;
        seedAlbum(server.state.userByName("alice").id, "Holiday", "Beach", "Hills");
        server.route("user/userinfo", this::userInfo);
        server.route("user/useradmin", this::userAdmin);
        server.route("user/userlist", this::userList);
        server.route("user/updateuser", this::updateUser);
        server.route("user/uploadicon", this::uploadIcon);
        server.route("user/switch", this::switchUser);
        server.route("user/logout", this::logout);
        server.route("user/photolist", this::photoList);
        server.route("user/report", this::report);
        server.route("message/send", this::sendMessage);
        server.route("message/upload", this::upload);
    }

    /** The people area of the running server, for tests to look at its state. */
    public static PeopleApi of(ForumServer server) {
        return instance;
    }

    private void seedAlbum(long ownerId, String title, String... photoTitles) {
        Album album = new Album();
        album.id = nextId++;
        album.ownerId = ownerId;
        album.title = title;
        album.createDate = now();
        for (String photoTitle : photoTitles) {
            Photo photo = new Photo();
            photo.id = nextId++;
            photo.title = photoTitle;
            photo.url = server.putFile(photoTitle.toLowerCase() + ".png", png());
            photo.createDate = now();
            album.photos.add(photo);
        }
        albums.add(album);
    }

    /** A small picture for a seeded photo. */
    private static byte[] png() {
        try {
            BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /** A time later than every earlier one, so messages keep their order. */
    private long now() {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        return lastTime;
    }

    private Set<Long> setOf(Map<Long, Set<Long>> map, long userId) {
        Set<Long> set = map.get(userId);
        if (set == null) {
            set = new LinkedHashSet<Long>();
            map.put(userId, set);
        }
        return set;
    }

    private ForumState.User userOf(Request request, String param) throws ForumServer.ApiError {
        ForumState.User user = server.state.userById(request.getLong(param, 0));
        if (user == null) {
            throw new ForumServer.ApiError("02000020");
        }
        return user;
    }

    private int fansOf(long userId) {
        int fans = 0;
        for (Set<Long> set : follows.values()) {
            if (set.contains(userId)) {
                fans++;
            }
        }
        return fans;
    }

    private JSONObject userJson(ForumState.User user, ForumState.User viewer) throws Exception {
        long viewerId = viewer == null ? 0 : viewer.id;
        return new JSONObject().put("uid", user.id).put("name", user.nickname)
                .put("icon", user.avatar).put("gender", user.gender)
                .put("is_follow", setOf(follows, viewerId).contains(user.id) ? 1 : 0)
                .put("is_black", setOf(blacks, viewerId).contains(user.id) ? 1 : 0);
    }

    private JSONObject userInfo(Request request) throws Exception {
        ForumState.User viewer = server.state.currentUser(request);
        ForumState.User user = userOf(request, "userId");
        int photos = 0;
        for (Album album : albums) {
            if (album.ownerId == user.id) {
                photos += album.photos.size();
            }
        }
        int sent = 0;
        for (ForumMessages.Pm pm : ForumMessages.of(server).pms) {
            if (pm.fromUid == user.id) {
                sent++;
            }
        }
        JSONArray repeat = new JSONArray();
        if (viewer != null && viewer.id == user.id) {
            // other accounts registered with the same email can be switched to
            for (ForumState.User other : server.state.users) {
                if (other.id != user.id && other.email.equals(user.email)) {
                    repeat.put(new JSONObject().put("uid", other.id).put("name", other.nickname));
                }
            }
        }
        int follow = setOf(follows, user.id).size();
        int fans = fansOf(user.id);
        return userJson(user, viewer).put("email", user.email)
                .put("follow_num", follow).put("fans_num", fans).put("photo_num", photos)
                .put("credits", fans * 2 + sent).put("score", fans * 2 + sent)
                .put("level_name", fans > 0 ? "Member" : "Newcomer")
                .put("repeatList", repeat);
    }

    private JSONObject userAdmin(Request request) throws Exception {
        ForumState.User me = server.state.requireUser(request);
        ForumState.User user = userOf(request, "uid");
        String type = request.get("type", "");
        if (user.id == me.id) {
            throw new ForumServer.ApiError("02000008");
        }
        if ("follow".equals(type)) {
            setOf(follows, me.id).add(user.id);
        } else if ("unfollow".equals(type)) {
            setOf(follows, me.id).remove(user.id);
        } else if ("black".equals(type)) {
            setOf(blacks, me.id).add(user.id);
        } else if ("delblack".equals(type)) {
            setOf(blacks, me.id).remove(user.id);
        } else {
            throw new ForumServer.ApiError("-2");
        }
        return new JSONObject();
    }

    /** type 1 lists the fans, 2 the followed users, any other the recommended users. */
    private JSONObject userList(Request request) throws Exception {
        ForumState.User viewer = server.state.currentUser(request);
        long userId = request.getLong("uid", 0);
        int type = request.getInt("type", 3);
        List<ForumState.User> users = new ArrayList<ForumState.User>();
        for (ForumState.User user : server.state.users) {
            boolean take;
            if (type == 1) {
                take = setOf(follows, user.id).contains(userId);
            } else if (type == 2) {
                take = setOf(follows, userId).contains(user.id);
            } else {
                take = user.id != userId && (viewer == null || user.id != viewer.id);
            }
            if (take) {
                users.add(user);
            }
        }
        int page = Math.max(1, request.getInt("page", 1));
        int pageSize = Math.max(1, request.getInt("pageSize", 20));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * pageSize; i < users.size() && i < page * pageSize; i++) {
            list.put(userJson(users.get(i), viewer));
        }
        return new JSONObject().put("list", list)
                .put("has_next", users.size() > page * pageSize ? 1 : 0);
    }

    private JSONObject updateUser(Request request) throws Exception {
        ForumState.User me = server.state.requireUser(request);
        String nickname = request.get("nickname", "").trim();
        if (nickname.isEmpty()) {
            throw new ForumServer.ApiError("04000001");
        }
        me.nickname = nickname;
        me.gender = request.getInt("gender", me.gender);
        String icon = request.get("icon", "");
        if (!icon.isEmpty()) {
            me.avatar = icon;
        }
        return new JSONObject();
    }

    private JSONObject uploadIcon(Request request) throws Exception {
        server.state.requireUser(request);
        return upload(request);
    }

    /** Keeps the uploaded file and answers where it is served. */
    private JSONObject upload(Request request) throws Exception {
        server.state.requireUser(request);
        if (request.files.isEmpty()) {
            throw new ForumServer.ApiError("upload_images_fail");
        }
        String field = request.files.keySet().iterator().next();
        String url = server.putFile(request.fileNames.get(field), request.files.get(field));
        return new JSONObject().put("pic_path", url);
    }

    private JSONObject switchUser(Request request) throws Exception {
        ForumState.User me = server.state.requireUser(request);
        ForumState.User other = server.state.userByName(request.get("name", ""));
        if (other == null || other.id == me.id || !other.email.equals(me.email)) {
            throw new ForumServer.ApiError("02000020");
        }
        server.state.grantAccess(other);
        return new JSONObject().put("uid", other.id).put("name", other.nickname)
                .put("token", other.accessToken).put("secret", other.accessSecret);
    }

    private JSONObject logout(Request request) throws Exception {
        ForumState.User me = server.state.requireUser(request);
        me.accessToken = null;
        me.accessSecret = null;
        return new JSONObject();
    }

    /** type "list" answers the user's albums, "img" the photos of album albumId. */
    private JSONObject photoList(Request request) throws Exception {
        long userId = request.getLong("uid", 0);
        boolean albumList = "list".equals(request.get("type"));
        long albumId = request.getLong("albumId", 0);
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (Album album : albums) {
            if (album.ownerId != userId) {
                continue;
            }
            if (albumList) {
                String cover = album.photos.isEmpty() ? "" : album.photos.get(0).url;
                items.add(new JSONObject().put("album_id", album.id).put("title", album.title)
                        .put("thumb_url", cover).put("original_url", cover)
                        .put("create_date", album.createDate));
            } else if (album.id == albumId) {
                for (Photo photo : album.photos) {
                    items.add(new JSONObject().put("album_id", album.id)
                            .put("title", photo.title).put("thumb_url", photo.url)
                            .put("original_url", photo.url).put("hits", photo.hits)
                            .put("replies", photo.replies).put("create_date", photo.createDate));
                }
            }
        }
        int page = Math.max(1, request.getInt("page", 1));
        int pageSize = Math.max(1, request.getInt("pageSize", 20));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * pageSize; i < items.size() && i < page * pageSize; i++) {
            list.put(items.get(i));
        }
        return new JSONObject().put("list", list)
                .put("has_next", items.size() > page * pageSize ? 1 : 0);
    }

    private JSONObject report(Request request) throws Exception {
        ForumState.User me = server.state.requireUser(request);
        String type = request.get("idType", "");
        long oid = request.getLong("id", 0);
        for (Report report : reports) {
            if (report.reporterId == me.id && report.type.equals(type) && report.oid == oid) {
                throw new ForumServer.ApiError("01140101");
            }
        }
        if ("user".equals(type)) {
            userOf(request, "id");
        }
        Report report = new Report();
        report.reporterId = me.id;
        report.type = type;
        report.oid = oid;
        report.reason = request.get("message", "");
        reports.add(report);
        return new JSONObject();
    }

    private JSONObject sendMessage(Request request) throws Exception {
        ForumState.User me = server.state.requireUser(request);
        ForumState.User to = userOf(request, "toUid");
        if (to.id == me.id) {
            throw new ForumServer.ApiError("02000008");
        }
        if (setOf(blacks, to.id).contains(me.id) || setOf(blacks, me.id).contains(to.id)) {
            throw new ForumServer.ApiError("02000014");
        }
        String content = request.get("content", "");
        if (content.isEmpty()) {
            throw new ForumServer.ApiError("04000001");
        }
        ForumMessages.Pm pm = ForumMessages.of(server).addPm(me.id, to.id,
                request.get("type", "text"), content);
        return new JSONObject().put("pmid", pm.id).put("plid", pm.plid).put("time", pm.time);
    }
}
