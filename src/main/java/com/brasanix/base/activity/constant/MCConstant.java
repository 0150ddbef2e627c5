/*
 * Collects the keys, parameter names and numeric codes that the forum client passes between
 * screens and requests: intent and bundle extra keys, list and topic selectors, photo, poll,
 * report, user-relation and message states, and two local directory paths. Every field of an
 * interface is implicitly public, static and final. The fields set from literals are compile-time
 * constants, so callers copy their values when compiled and must be rebuilt after an edit. Many
 * names share one value, so code that receives a bare value cannot tell which name produced it.
 */
package com.brasanix.base.activity.constant;

import com.brasanix.forum.android.util.MCLibIOUtil;

public interface MCConstant {
    public static final String WEB_VIEW_URL = "webViewUrl";
    public static final String WEB_TITLE = "webTitle";
    public static final String WEB_TYPE = "webType";
    /**
     * BOARD_ID and BOARD_NAME hold the same strings as IntentConstant.BUNDLE_BOARD_ID and
     * BUNDLE_BOARD_NAME, so either pair reads and writes the same extras.
     */
    public static final String BOARD_ID = "boardId";
    public static final String BOARD_NAME = "boardName";
    public static final String BOARD_CONTENT = "boardContent";
    public static final String SELECT_BOARD_NAME = "select_board_name";
    public static final int SELECT_BOARD = 4;
    public static final int BAIKE_TYPE_TOPIC = 1;
    public static final String TAG = "tag";
    /**
     * Integer selectors 0 to 3 for topic lists; the strings ALL_TOPIC, NEW_TOPIC, ESSENCE_TOPIC
     * and TOP_TOPIC below are separate constants, so a caller needing both forms converts between
     * them itself.
     */
    public static final int ALL_TOPIC_LIST = 0;
    public static final int NEW_TOPIC_LIST = 1;
    public static final int ENNESCE_TOPIC_LIST = 2;
    public static final int TOP_TOPIC_LIST = 3;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds in one day; the l suffix makes it a long
     * literal, which the value needs to be read as a long.
     */
    public static final long DAY_TIME = 86400000l;
    /**
     * NORMAL_TOPIC and NORMAL hold the same string, normal.
     */
    public static final String NORMAL_TOPIC = "normal";
    public static final String ESSENCE_TOPIC = "marrow";
    public static final String TOP_TOPIC = "top";
    public static final String ALL_TOPIC = "all";
    public static final String NEW_TOPIC = "new";
    public static final String NORMAL = "normal";
    public static final String NONE = "none";
    public static final int SHARE_CONTENT_LENGTH = 70;
    public static final String PLID = "plid";
    public static final String BASE_URL = "baseUrl";
    public static final String ID_TYPE = "tid";
    public static final String UPLOAD_PATH = "uploadPath";
    public static final String TOPIC_USER_ID = "topicUserId";
    public static final String OUT_PATH = "outPath";
    public static final String PATH = "path";
    public static final String INPUT_PATH = "inputPath";
    public static final String CURRENT_PATH = "currentPath";
    public static final String ZOOM_MAX_WIDTH = "max_width";
    public static final String IMAGE_URL = "imageUrl";
    public static final String THUMBNAIL_IMAGE_URL = "thumbnailImageUrl";
    public static final String KEY_WORD = "keyword";
    public static final String ANNOUNCE_ID = "announceId";
    /**
     * DEFAULT_PAGE_SIZE, PAGE_SIZE_10 and PAGE_SIZE_50 are counts, while PAGE, PAGE_FROM and
     * PAGE_SIZE are key strings, not sizes.
     */
    public static final int DEFAULT_PAGE_SIZE = 20;
    public static final int ISDATEYAPE = 1;
    /**
     * Unlike the fields around it, this is not a compile-time constant: it is computed once when
     * the interface is initialized, as the clock reading at that moment plus a fixed offset, so it
     * differs between runs but stays fixed for the life of the process, and reading it is what
     * triggers that initialization.
     */
    public static final long POLL_DEADLINE = System.currentTimeMillis() + 1187194880L;
    public static final String PAGE = "page";
    public static final String PAGE_FROM = "pageFrom";
    public static final int PAGE_SIZE_10 = 10;
    public static final int PAGE_SIZE_50 = 50;
    public static final String PAGE_SIZE = "pageSize";
    public static final String TOPIC_TYPE = "type";
    public static final String TOPIC_ID = "topicId";
    public static final String TOPICMODEL = "topicmodel";
    public static final String PMID = "pmid";
    public static final String CHAT_USER_ID = "chatUserId";
    public static final String CHAT_USER_NICKNAME = "chatUserNickname";
    public static final String CHAT_USER_ICON = "chatUserIcon";
    public static final String RICH_IMAGE_LIST = "richImageList";

    public final static int USER_REPLY_TOPIC_ID = 0;
    public final static int USER_PUBLISH_TOPIC_ID = 1;
    public final static int USER_FAVORITE_TOPIC_ID = 2;
    public final static int USER_SURROUND_TOPIC_ID = 3;

    /**
     * Declared out of numeric order: topic is 1, reply 2, user 3.
     */
    public final static int REPLY_TYPE_CONSTANCE = 2;
    public final static int USER_TYPE_CONSTANCE = 3;
    public final static int TOPIC_TYPE_CONSTANCE = 1;

    /** 图片列表 **/
    public static final String PHOTO_LIST = "list";

    /** 单个图片 **/
    public static final String PHOTO_IMG = "img";

    public static final String LOCAL = "local";
    /**
     * TAKE_PHOTO and LOCAL_PHOTO equal RAPID_PUBLISH_lOCAL_PIC and RAPID_PUBLISH_CAMERA as numbers
     * (1 and 2) but with the names swapped, so a handler that receives both sets cannot tell them
     * apart by value.
     */
    public static final int TAKE_PHOTO = 1;
    public static final int LOCAL_PHOTO = 2;
    public static final int ZOOM_PHOTO = 3;
    public static final String SHOW_CROP = "showCrop";

    public static final int FLAG_USER_FRIENDS_STATUS = 0;// 我和好友的关系
    public static final int FLAG_RECOMMEND_USER_STATUS = 1;// 我和推荐好友的关系
    public static final int FLAG_SURROUND_USER_STATUS = 2;// 我和周边好友的关系

    public static final String FRIEND_TYPE = "friendType";
    public static final int SURROUND_USER = 2;
    public static final int FIND_FRIEND = 3;

    public static final String SURROUND_TYPE = "surround_type";
    public static final int SURROUND_TOPIC = 1;

    public static final int LEVEL_NOW = 0;
    public static final int LEVEL_NOWRAP = 1;

    public static final String USER_EMAIL = "email";
    public static final String USER_NICK_NAME = "nickname";

    /**
     * FOLLOW_USER further down holds the same string, follow.
     */
    public static final String USER_FRIEND_FOLLOW = "follow";
    public static final String USER_FRIEND_FAN = "followed";// 关注我的
    public static final String USER_FRIEND_RECOMMEND = "recommend";// 推荐好友

    /**
     * USER_ONLINE and USER_NORMAL are both 1, so an int alone cannot show which meaning applies
     * and a switch cannot list both as cases; USER_HIDDEN is 0, the same as USER_ANONYMITY.
     */
    public final static int USER_ONLINE = 1;// 在线
    public final static int USER_HIDDEN = 0;// 隐身
    public final static int USER_NORMAL = 1;
    public final static int USER_DELETED = -1;

    public final static int USER_ANONYMITY = 0;// 匿名

    public final static int BLACK_STATE = 1;// 黑名单状态
    public final static int UN_BLACK_STATE = 0;// 不是黑名单状态

    /**
     * These are ints, with USER_FOLLOW 2 and USER_FAN 1, unlike the string values
     * USER_FRIEND_FOLLOW and USER_FRIEND_FAN above.
     */
    public final static int USER_FOLLOW = 2;
    public final static int USER_FAN = 1;

    public final static int LOAD_NEW_STATE = 1;// 加载最新数据
    public final static int LOAD_CACHE_STATE = 2;// 加载缓存数据

    /**
     * Joined with MCLibIOUtil.FS as separator, giving FS brasanix FS forum FS imageCache FS; it
     * begins and ends with the separator, so a file name can be appended without adding another,
     * and its value follows whatever FS holds.
     */
    public static final String LOCAL_POSITION_DIR = MCLibIOUtil.FS + "brasanix" + MCLibIOUtil.FS + "forum"
            + MCLibIOUtil.FS + "imageCache" + MCLibIOUtil.FS;

    /**
     * Built the same way, ending in publish instead of imageCache.
     */
    public static final String LOCAL_PUBLISH_POSITION_DIR = MCLibIOUtil.FS + "brasanix" + MCLibIOUtil.FS + "forum"
            + MCLibIOUtil.FS + "publish" + MCLibIOUtil.FS;

    /**
     * Values differ from declaration order: reply is 0, at is 1, message is 2.
     */
    public static final int REPLY_NOTICE_ID = 0;// 回复通知
    public static final int MSG_NOTICE_ID = 2;// 消息通知
    public static final int AT_NOTICE_ID = 1;// @通知

    public static final String PORTAL_TOPIC = "topic";
    public static final String PORTAL_ARTICLE = "news";
    public static final String PORTAL_WEBLINK = "weblink";

    public static final int POLL_TOPIC = 3;

    /**
     * -1 lies outside the mode codes 0 to 2 below, so this id cannot equal any of them.
     */
    public static final int CLASSIFICATION_MODLE_OF_COMMON_ID = -1;// 普通会员的分类id 为-1

    public static final int CLASSIFICATION_MODLE_OF_COMMON = 0; // 你可以通过不同值区分不同的分类主题列表页
    public static final int CLASSIFICATION_MODLE_OF_TYPE = 1;
    public static final int CLASSIFICATION_MODLE_OF_TOP = 2;

    public static final String ACITIVY_TOPIC = "activityTopic";

    public static final String USER = "user";

    /**
     * SOURCE_FORM_FORUM and ATTACH_FROM_FORUM hold the same string, forum.
     */
    public static final String SOURCE_FORM_FORUM = "forum";
    public static final String SOURCE_FORM_PW = "pw";

    /**
     * A literal, so a new version means editing this line and recompiling every user, since
     * callers embed the value.
     */
    public static final String VERSION = "1.0.1";

    public static final String PUBLISH = "publish";
    public static final String UPDATE_REPLY = "update_reply";
    public static final String UPDATE_PUBLISH = "update_publish";
    /**
     * REPLY has the same value as ACTION_REPLY and USER_REPLY_LIST.
     */
    public static final String REPLY = "reply";

    public static final String RAPID_PUBLISH = "rapidPublish";

    public static final String RAPID_PUBLISH_TYPE = "RapidPublishType";

    public static final int RAPID_PUBLISH_lOCAL_PIC = 1;

    public static final int RAPID_PUBLISH_CAMERA = 2;

    public static final int RAPID_PUBLISH_VOICE = 3;

    public static final String UPLOAD_PICTURE_MODEL = "uploadPictureModel";
    public static final String UPLOAD_TYPE = "uploadType";

    /**
     * Field kinds numbered 1 to 7 without a gap, so each value maps to one name in this group;
     * SELECT is 4, the same as SELECT_BOARD.
     */
    public static final int TEXT = 1;
    public static final int RADIO = 2;
    public static final int CHECKBOX = 3;
    public static final int SELECT = 4;
    public static final int TEXTAREA = 5;
    public static final int IMAGE = 6;
    public static final int MULTIPLE_CHOICE = 7;

    public static final String DISPLAY_STYLE = "displayStyle";

    /**
     * -1, the same as CLASSIFICATION_MODLE_OF_COMMON_ID and USER_DELETED.
     */
    public final static int CONTENT_AD = -1;

    public static final int DATA_HAS_NEXT = 1;

    public static final String USER_INFO_MODEL = "userInfoModel";

    public static final String GO_PARAM = "goParam";

    public final static int GOTO_PAGE = 0;

    /** 登录 **/
    public static final String LOGIN = "login";

    /** 找回密码 **/
    public static final String TIPS = "tips";
    public static final String CANCEL = "cancel";             //忽略
    public static final String APPLY = "apply";               //申请
    public static final String RATE = "rate";                 //评分
    public static final String VOTE = "vote";                 //投票
    public static final String SUPPORT = "support";           //支持
    

    /** 修改用户信息 **/
    public static final String UPDATE_USER_TYPE = "info";

    /** 修改密码 **/
    public static final String UPDATE_PASSAORD_TYPE = "password";

    /**
     * REFRESH is 1 and MORE 2; IS_TOP, IS_ESSENCE, POLLED and POLL_TYPE_SINGLE are also 1, so each
     * of these flags only has its meaning next to the field it describes.
     */
    public static final int REFRESH = 1;
    public static final int MORE = 2;
    public static final int IS_TOP = 1;
    public static final int IS_ESSENCE = 1;
    /**
     * Poll states are POLLED 1, NOT_POLL 2 and DEAD_POLL 3; POLL_VISIBLE and POLL_INVISIBLE are a
     * separate 0 and 1 pair.
     */
    public static final int DEAD_POLL = 3;
    public static final int POLLED = 1;
    public static final int NOT_POLL = 2;
    public static final int POLL_VISIBLE = 0;
    public static final int POLL_INVISIBLE = 1;
    public static final int POLL_TYPE_DOUBLE = 2;
    public static final int POLL_TYPE_SINGLE = 1;
    public static final String REPOR_OBJECT_ID = "oid";
    public static final String REPORT_TYPE = "reportType";
    public static final String REPORT_TOPIC = "thread";
    /**
     * REPORT_USER has the same value as USER.
     */
    public static final String REPORT_USER = "user";
    public static final String REPORT_REPLY = "post";
    public static final String REPORT_REASON = "reason";

    public static final String AUTHORID = "authorId";

    public static final String FAVORITE_ACTION = "favorite";
    public static final String DEL_FAVORITE_ACTION = "delfavorite";
    public static final String FOLLOW_USER = "follow";
    public static final String UNFOLLOW_USER = "unfollow";
    public static final String ACTION_REPLY = "reply";

    public static final String PIC_GIF = "gif";

    public static final String SORT = "sort";

    public static final int TOPIC_OR_REPLY_UPDTE = 5;

    public final static String MESSAGE_TAP = "messageTap";

    /**
     * Send states run -2 failed, -1 loading, 0 succeeded; only SEND_MESSAGE_SUCC is non-negative.
     */
    public static final int SEND_MESSAGE_FAIL = -2;
    public static final int SEND_MESSAGE_LOADING = -1;
    public static final int SEND_MESSAGE_SUCC = 0;

    /**
     * USER_REPLY_LIST and USER_TOPIC_LIST share their values with REPLY and PORTAL_TOPIC.
     */
    public static final String USER_REPLY_LIST = "reply";
    public static final String USER_TOPIC_LIST = "topic";
    public static final String USER_FAVORITE_LIST = "favorite";

    public static final String IS_ACTIVITY_TOPIC = "IsActivitionTopic";
    public static final String IS_QUOTE_TOPIC = "isQuoteTopic";

    public static final String PHPWIND = "phpwind";
    public static final String DISCUZ = "discuz";
    public static final String LOCATION_MODEL = "locationModel";

    public static final String BOARD_CHILD = "boardChild";

    public static final String BLACK_USER_STATUS = "blackUserStatus";

    public static final String REPLY_MODEL = "replyModel";

    public static final String POSTS_USER_LIST = "postsUserList";

    public static final String TO_REPLYID = "toReplyId";

    /**
     * Fixed names, so a second save under the same directory with one of them replaces the earlier
     * file.
     */
    public static final String MOB_CAMERA_FILE_NAME = "brasanix_gallery_camera_img.jpg";
    public static final String MOB_SELECTED_FILE_NAME = "brasanix_gallery_selected_img.jpg";
    public static final String MOB_COMPRESS_FILE_NAME = "brasanix_gallery_compress_img.jpg";
    public static final String MOB_ZOOM_FILE_NAME = "brasanix_pic_zoom_img.jpg";

    public static final String IS_UPLOAD = "isupload";

    public static final String USER_ID = "userId";

    public static final String IS_MY_FRIENDS = "my_friedns";

    public static final int MUSTREQUIRED = 1;
    public static final String CLASSFICATION_MODEL_TYPE_LIST_STR = "classficationModelTypeListStr";

    public final static int GENDER_NONE = -1;// 男性别为整数 1 女 2 无性别为-1
    public final static int GENDER_DESCUZ_NONE = 0;// discuz中0为保密不公开
    public final static int GENDER_MALE = 1;
    public final static int GENDER_FEMALE = 2;

    public final static int PERM_CAN_DO = 1;

    public static final int SIGN_PERM = 1;

    public final static int CLASSFIY_TOPIC = 2;

    public static final int PUBLISH_POLL_TYPE = 3;

    public static final int TOPIC_OR_REPLY_DELETE = 1;
    public static final String AID = "aid";

    public static final String ATTACH_FROM = "attachFrom";
    public static final String ATTACH_FROM_PM = "pm";
    public static final String ATTACH_FROM_FORUM = "forum";

    public static final String MC_DISCUZ_VERSION_25 = "2.5";
    public static final String MC_DISCUZ_VERSION_20 = "2.0";

    public static final String ALLOW_COMMENT = "allowComment";

    public static final String BLACK_USER = "black";//加入黑名单
    public static final String UNBLACK_USER = "delblack";//取消黑名单

    public static final String AD_POSTION = "adPosition";

    /**
     * IntentConstant also declares USER_TOPIC, with the value user_topic; a class that implements
     * both interfaces must qualify the name, because an unqualified use is ambiguous and does not
     * compile.
     */
    public static final String USER_TOPIC = "replyTopic";

    public static final String IS_STAR_HEAR_BEAT_SERVICE = "isStartHeartBeatService";

    /**
     * Plain counts; the constants hold no check, so enforcing the limit is up to the code that
     * reads them.
     */
    public static final int MAX_AT_COUNT = 20;

    public static final int SEARCH_KEYWORD_MAX_NUM = 10;

}
