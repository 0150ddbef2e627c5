// Stand-in for the forum server's portal: its modules and their lists of recommended topics and
// articles, the articles' pages and comments, and the topics with pictures shown by the gallery.
package com.brasanix.stub.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Portal, article and gallery actions. The topics come from {@link ForumBoards}, their pictures
 * (the first image of their content) from {@link TopicApi}; the articles, their comments and the
 * modules are kept here.
 */
public class PortalApi {

    /** An item of a module: a topic or an article ("topic" or "news") and its id. */
    public static class Item {
        public String sourceType;
        public long sourceId;

        Item(String sourceType, long sourceId) {
            this.sourceType = sourceType;
            this.sourceId = sourceId;
        }
    }

    /** A portal module: its recommended items (shown as pictures) and its list. */
    public static class Module {
        public long id;
        public String name;
        public final List<Item> recommended = new ArrayList<Item>();
        public final List<Item> items = new ArrayList<Item>();
        /** When set, the list is the board's topics, newest first, as they are now. */
        public long boardId;
    }

    /** A comment of an article. */
    public static class Comment {
        public long id;
        public long userId;
        public long time;
        /** Blocks {"type": 0 text, 1 image, "infor"}. */
        public JSONArray content;
        public long quoteId;
    }

    /** An article: its pages of body blocks and its comments. */
    public static class Article {
        public long id;
        public String title;
        public String summary;
        public boolean allowComment = true;
        public long createTime;
        public int views;
        public String picPath = "";
        /** Blocks {"type": text or image, "infor", "originalInfo"} of each page. */
        public final List<JSONArray> pages = new ArrayList<JSONArray>();
        public final List<Comment> comments = new ArrayList<Comment>();
    }

    public final List<Module> modules = new ArrayList<Module>();
    public final List<Article> articles = new ArrayList<Article>();
    private final ForumServer server;
    private long nextCommentId = 1;

    public PortalApi(ForumServer server) {
        this.server = server;
        try {
            seed();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.route("portal/modules", request -> moduleList());
        server.route("portal/list", request -> portalList(request));
        server.route("article/info", request -> articleInfo(request));
        server.route("article/comment/list", request -> commentList(request));
        server.route("article/comment", request -> comment(request));
        server.route("topic/pic", request -> picTopics(request));
    }

    private ForumBoards boards() {
        return ForumBoards.of(server);
    }

    private void seed() throws Exception {
        long now = System.currentTimeMillis();
        long alice = server.state.userByName("alice").id;
        long bob = server.state.userByName("bob").id;
        String picture = picture("welcome.png", 0x3366cc);
        Article welcome = addArticle(1, "Welcome to the portal", "What the portal offers", now - 7200000L);
        welcome.picPath = picture;
        welcome.pages.add(new JSONArray()
                .put(block("text", "The portal gathers the best of the forum."))
                .put(block("image", BASE + picture).put("originalInfo", BASE + picture)));
        welcome.pages.add(new JSONArray().put(block("text", "Page two: read and comment.")));
        addComment(welcome, alice, "Nice to see it", 0, now - 3600000L);
        addComment(welcome, bob, "Agreed", 1, now - 1800000L);
        Article notice = addArticle(2, "Maintenance notice", "The forum rests on Sunday", now - 5400000L);
        notice.allowComment = false;
        notice.pages.add(new JSONArray().put(block("text", "No posting on Sunday morning.")));
        Article meetup = addArticle(3, "Summer meetup", "Join us at the lake", now - 3600000L);
        meetup.pages.add(new JSONArray().put(block("text", "We meet at noon.")));

        // topics with a picture, shown by the gallery
        String[] titles = {"Sunset at the lake", "My new bike", "Harbour by night"};
        ForumBoards.Topic first = null;
        for (int i = 0; i < titles.length; i++) {
            ForumBoards.Topic topic = boards().addTopic(20, i % 2 == 0 ? alice : bob, titles[i],
                    "A picture of mine", now - (i + 1) * 900000L);
            topic.hits = 10 + i;
            first = first == null ? topic : first;
            TopicApi.of(server).detail(topic).blocks.add(TopicApi.block("image",
                    BASE + picture("photo" + topic.id + ".png", 0x66aa33 + i * 0x101010)));
        }

        Module headlines = new Module();
        headlines.id = 1;
        headlines.name = "Headlines";
        headlines.recommended.add(new Item("news", welcome.id));
        headlines.recommended.add(new Item("topic", first.id));
        for (Article article : articles) {
            headlines.items.add(new Item("news", article.id));
        }
        modules.add(headlines);
        Module tech = new Module();
        tech.id = 2;
        tech.name = "Android";
        tech.boardId = 30;
        modules.add(tech);
    }

    private static final String BASE = ForumServer.BASE_URL;

    /** A small picture kept by the server; answers its path under the server's url. */
    private String picture(String name, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 6; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return server.putFile(name, out.toByteArray()).substring(BASE.length());
    }

    /** The topic's picture as a path under the server's url, or null when it has none. */
    private String picture(ForumBoards.Topic topic) {
        return TopicApi.of(server).picturePath(topic);
    }

    private static JSONObject block(String type, String infor) throws Exception {
        return new JSONObject().put("type", type).put("infor", infor);
    }

    private Article addArticle(long id, String title, String summary, long time) {
        Article article = new Article();
        article.id = id;
        article.title = title;
        article.summary = summary;
        article.createTime = time;
        articles.add(article);
        return article;
    }

    private Comment addComment(Article article, long userId, String text, long quoteId, long time)
            throws Exception {
        Comment comment = new Comment();
        comment.id = nextCommentId++;
        comment.userId = userId;
        comment.time = time;
        comment.content = new JSONArray().put(new JSONObject().put("type", 0).put("infor", text));
        comment.quoteId = quoteId;
        article.comments.add(comment);
        return comment;
    }

    public Article article(long id) {
        for (Article article : articles) {
            if (article.id == id) {
                return article;
            }
        }
        return null;
    }

    private JSONObject moduleList() throws Exception {
        JSONArray list = new JSONArray();
        for (Module module : modules) {
            list.put(new JSONObject().put("module_id", module.id).put("module_name", module.name));
        }
        return new JSONObject().put("list", list);
    }

    /** One page of a module's list; the first page also carries its recommended items. */
    private JSONObject portalList(Request request) throws Exception {
        Module module = null;
        for (Module m : modules) {
            if (m.id == request.getLong("moduleId", 0)) {
                module = m;
            }
        }
        if (module == null) {
            throw new ForumServer.ApiError("-2");
        }
        List<Item> items = new ArrayList<Item>(module.items);
        if (module.boardId != 0) {
            List<ForumBoards.Topic> topics = boards().topicsOfBoard(module.boardId);
            for (int i = topics.size() - 1; i >= 0; i--) {
                items.add(new Item("topic", topics.get(i).id));
            }
        }
        int page = Math.max(1, request.getInt("page", 1));
        int pageSize = Math.max(1, request.getInt("pageSize", 10));
        JSONArray list = new JSONArray();
        int end = Math.min(items.size(), page * pageSize);
        for (int i = (page - 1) * pageSize; i < end; i++) {
            list.put(itemJson(items.get(i)));
        }
        JSONArray recommList = new JSONArray();
        for (int i = 0; page == 1 && i < module.recommended.size(); i++) {
            recommList.put(itemJson(module.recommended.get(i)));
        }
        return new JSONObject().put("list", list).put("recomm_list", recommList)
                .put("total_num", items.size()).put("has_next", end < items.size() ? 1 : 0);
    }

    private JSONObject itemJson(Item item) throws Exception {
        JSONObject json = new JSONObject().put("source_type", item.sourceType)
                .put("source_id", item.sourceId);
        if ("news".equals(item.sourceType)) {
            Article article = article(item.sourceId);
            long last = article.createTime;
            for (Comment comment : article.comments) {
                last = Math.max(last, comment.time);
            }
            return json.put("title", article.title).put("summary", article.summary)
                    .put("pic_path", article.picPath).put("hits", article.views)
                    .put("replies", article.comments.size()).put("last_reply_date", last);
        }
        ForumBoards.Topic topic = boards().topic(item.sourceId);
        String picture = picture(topic);
        return json.put("board_id", topic.boardId).put("user_id", topic.userId)
                .put("title", topic.title).put("summary", topic.content)
                .put("pic_path", picture == null ? "" : picture).put("hits", topic.hits)
                .put("replies", topic.replies).put("last_reply_date", topic.lastReplyDate)
                .put("essence", topic.essence ? 1 : 0);
    }

    /** The request's "json" parameter. */
    private static JSONObject json(Request request) throws ForumServer.ApiError {
        try {
            return new JSONObject(request.get("json", ""));
        } catch (Exception e) {
            throw new ForumServer.ApiError("-2");
        }
    }

    private Article requireArticle(long id) throws ForumServer.ApiError {
        Article article = article(id);
        if (article == null) {
            throw new ForumServer.ApiError("-2");
        }
        return article;
    }

    /** One page of an article; each read counts as a view. */
    private JSONObject articleInfo(Request request) throws Exception {
        JSONObject json = json(request);
        Article article = requireArticle(json.optLong("aid"));
        int page = json.optInt("page", 1);
        if (page < 1 || page > article.pages.size()) {
            throw new ForumServer.ApiError("-2");
        }
        article.views++;
        return new JSONObject().put("title", article.title).put("summary", article.summary)
                .put("articleUrl", BASE + "article/" + article.id)
                .put("allowComment", article.allowComment ? 1 : 0)
                .put("commentNum", article.comments.size()).put("viewNum", article.views)
                .put("pageCount", article.pages.size())
                .put("create_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm")
                        .format(new java.util.Date(article.createTime)))
                .put("body", article.pages.get(page - 1));
    }

    /** One page of an article's comments, the newest first. */
    private JSONObject commentList(Request request) throws Exception {
        JSONObject json = json(request);
        Article article = requireArticle(json.optLong("id"));
        int page = Math.max(1, json.optInt("page", 1));
        int pageSize = Math.max(1, json.optInt("pageSize", 10));
        JSONArray list = new JSONArray();
        int end = Math.min(article.comments.size(), page * pageSize);
        for (int i = (page - 1) * pageSize; i < end; i++) {
            Comment comment = article.comments.get(article.comments.size() - 1 - i);
            ForumState.User user = server.state.userById(comment.userId);
            String quote = "";
            for (Comment quoted : article.comments) {
                if (quoted.id == comment.quoteId) {
                    quote = quoted.content.getJSONObject(0).optString("infor");
                }
            }
            list.put(new JSONObject().put("id", comment.id).put("uid", comment.userId)
                    .put("username", user == null ? "" : user.nickname)
                    .put("avatar", user == null ? "" : user.avatar).put("time", comment.time)
                    .put("content", comment.content).put("quote_content", quote));
        }
        return new JSONObject().put("list", list)
                .put("has_next", end < article.comments.size() ? 1 : 0);
    }

    /** A logged-in user comments an article that takes comments; empty content is refused. */
    private JSONObject comment(Request request) throws Exception {
        ForumState.User user = server.state.requireUser(request);
        JSONObject json = json(request);
        Article article = requireArticle(json.optLong("id"));
        JSONArray content = json.optJSONArray("content");
        if (!article.allowComment || content == null || content.length() == 0) {
            throw new ForumServer.ApiError("-2");
        }
        Comment comment = new Comment();
        comment.id = nextCommentId++;
        comment.userId = user.id;
        comment.time = System.currentTimeMillis();
        comment.content = content;
        comment.quoteId = json.optLong("quoteCommentId");
        article.comments.add(comment);
        return new JSONObject();
    }

    /** One page of the topics that have a picture, the newest first. */
    private JSONObject picTopics(Request request) throws Exception {
        List<ForumBoards.Topic> topics = new ArrayList<ForumBoards.Topic>();
        for (ForumBoards.Topic topic : boards().topics) {
            if (picture(topic) != null) {
                topics.add(0, topic);
            }
        }
        int page = Math.max(1, request.getInt("page", 1));
        int pageSize = Math.max(1, request.getInt("pageSize", 10));
        JSONArray list = new JSONArray();
        int end = Math.min(topics.size(), page * pageSize);
        for (int i = (page - 1) * pageSize; i < end; i++) {
            ForumBoards.Topic topic = topics.get(i);
            ForumState.User user = server.state.userById(topic.userId);
            list.put(new JSONObject().put("topic_id", topic.id).put("board_id", topic.boardId)
                    .put("title", topic.title).put("subject", topic.content)
                    .put("user_id", topic.userId)
                    .put("user_nick_name", user == null ? "" : user.nickname)
                    .put("last_reply_date", topic.lastReplyDate).put("replies", topic.replies)
                    .put("hits", topic.hits).put("essence", topic.essence ? 1 : 0)
                    .put("pic_path", picture(topic)));
        }
        return new JSONObject().put("list", list).put("total_num", topics.size())
                .put("has_next", end < topics.size() ? 1 : 0);
    }
}
