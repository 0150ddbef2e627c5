/*
 * Holds the string keys for intent extras, bundle arguments and saved-instance state, plus request
 * and result codes, shared by activities that start or restore one another. All are compile-time
 * constants, so callers embed the values and must be recompiled after a change.
 */
package com.brasanix.base.activity.constant;

/**
 * 页面跳转时的一些intent传递用的常量
 */
public interface IntentConstant {
    /**
     * Shares its value with BUNDLE_MODULEMODEL, so both names address one extra.
     */
    public static final String INTENT_MODULEMODEL = "moduleModel";
    public static final String INTENT_SELECT_TAB = "selectTab";
    public static final String INTENT_START_HOMEACTIVITY = "startHomeActivity";

    public static final String INTENT_DIALOG_PATTERN = "pattern";
    public static final int DIALOG_PATTERN_CAN = 1;// 是否能将帖子的内容粘贴到回复框
    public static final int DIALOG_PATTERN_CANNOT = 0;

    public static final String BUNDLE_BOARD_ID = "boardId";// 版块id
    public static final String BUNDLE_BOARD_NAME = "boardName";// 版块名
    public static final String BUNDLE_TOPIC_TYPE = "topicType";// 主题类型
    public static final String BUNDLE_MODULEMODEL = "moduleModel";// 模块
    public static final String BUNDLE_MODULE_ID = "moduleId";// 模块id
    public static final String BUNDLE_CLASSFICATIONMODEL = "classficationTypeModel";
    public static final String BUNDLE_IS_PICLIST = "picList";

    public static final String USER_TOPIC = "user_topic";// 标示是社区页进入我的主题的还是个人中心界面点击进入我的主题.
                                                         // 前者没有标题 后者有

    // 获取数据的save_ins键值
    public static final String SAVE_INSTANCE_CONFIG_MODEL = "configModel";
    public static final String SAVE_INSTANCE_FORUM_CACHE = "forumCache";

    // Intent启动页面的RequestCode和ResultCode
    public static final int REQUEST_CODE_HOME = 100;
    /**
     * Each result code is its request code plus 100, and both stay clear of Activity.RESULT_OK
     * (-1) and RESULT_CANCELED (0).
     */
    public static final int RESULT_CODE_HOME = 200;
    public static final int REQUEST_CODE_SET = 101;
    public static final int RESULT_CODE_SET = 201;

}
