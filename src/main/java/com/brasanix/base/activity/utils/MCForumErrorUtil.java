/*
 * Converts an error code string into a message for the user by testing it against a long chain of
 * exact string matches and returning the text that MCResource holds for the matching resource key.
 * The caller passes a Context and the code. The single static method looks up resources through
 * that context, and for one code it also clears the stored user access through
 * SharedPreferencesDB. The codes include named strings such as connection_fail as well as numeric
 * strings. Any non-empty code with no branch of its own falls back to a generic unknown-error
 * message.
 */
package com.brasanix.base.activity.utils;

import android.content.Context;

import com.brasanix.forum.android.constant.BaseReturnCodeConstant;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.util.StringUtil;

/**
 * Holds only the static conversion method, so callers use it through the class name without
 * creating an instance.
 */
public class MCForumErrorUtil implements BaseReturnCodeConstant {

    /**
     * Returns the message for errorCode, or the empty string when no branch assigns one. errorCode
     * must not be null, because the first test calls equals on it and would throw
     * NullPointerException. Matching is exact and case-sensitive, with no trimming, so " -1" or a
     * code in a different case reaches only the final fallback. Each code appears in only one
     * branch, so the position of a branch in the chain does not change the result.
     */
    public static String convertErrorCode(Context context, String errorCode) {
        // Obtained once per call from the given context; every branch reads its text from this
        // object by resource key name.
        MCResource forumResource = MCResource.getInstance(context);
        // Starts empty, so the method returns the empty string when no branch assigns a value.
        // That happens only when errorCode matches no literal and StringUtil.isEmpty reports it as
        // empty.
        String tips = "";

        // The two named codes are tested first, followed by the negative codes -2 and -1; for
        // example, "-1" yields the text of mc_forum_json_error.
        if (errorCode.equals("connection_fail")) {
            // 网络连接失败
            tips = forumResource.getString("mc_forum_connection_fail");
        } else if (errorCode.equals("upload_images_fail")) {
            // 图片上传失败
            tips = forumResource.getString("mc_forum_uplode_imgae_fail");
        } else if (errorCode.equals("-2")) {
            // 其他错误
            tips = forumResource.getString("mc_forum_other_error");
        } else if (errorCode.equals("-1")) {
            // 数据获取失败
            tips = forumResource.getString("mc_forum_json_error");
        } else if (errorCode.equals("01500001")) {
            // 无权创建标签版块
            tips = forumResource.getString("mc_forum_no_permission_tag");
        } else if (errorCode.equals("01500002")) {
            // 无权创建版块
            tips = forumResource.getString("mc_forum_no_permission");
        } else if (errorCode.equals("01010008")) {
            // 两次输入密码不一致
            tips = forumResource.getString("mc_forum_pwd_no_same");
        } else if (errorCode.equals("50000000")) {
            // TOKEN过期
            tips = forumResource.getString("mc_forum_token_invalid");
        } else if (errorCode.equals("01010005")) {
            // 用户名不存在
            tips = forumResource.getString("mc_forum_user_not_exist");
        } else if (errorCode.equals("01010007")) {
            // 用户名不存在
            tips = forumResource.getString("mc_forum_new_user_not_exist");
        } else if (errorCode.equals("01010000")) {
            // 密码错误
            tips = forumResource.getString("mc_forum_user_pwd_error");
        } else if (errorCode.equals("01020026")) {
            // 用户名重复
            tips = forumResource.getString("mc_forum_user_exist");
        } else if (errorCode.equals("01020027")) {
            // 邮箱重复
            tips = forumResource.getString("mc_forum_email_exist");
        } else if (errorCode.equals("010200051")) {
            // Shares mc_forum_user_exist with 01020026 above, so both codes show the same
            // duplicate-username text.
            tips = forumResource.getString("mc_forum_user_exist");
        } else if (errorCode.equals("01050005")) {
            //重复收藏
            tips = forumResource.getString("mc_forum_repeat_favorit");
        }else if (errorCode.equals("01100000")) {
            //API Key 失效
            tips = forumResource.getString("mc_forum_key_invalid");
        }else if (errorCode.equals("01500200")) {
            //SDK版本过低
            tips = forumResource.getString("mc_forum_sdk_type_version_too_low");
        } else if (errorCode.equals("99999999")) {
            // 未知错误
            tips = forumResource.getString("mc_forum_unknow_error");
        } else if (errorCode.equals("01040007")) {
            // 01040007 maps to the key for a subject that does not exist.
            tips = forumResource.getString("mc_forum_subject_no_exist");
        } else if (errorCode.equals("01040214")) {
            // Failing to delete a topic and failing to delete a reply use separate keys, as do the
            // two update failures that follow.
            tips = forumResource.getString("mc_forum_delete_topic_fail");
        } else if (errorCode.equals("01040215")) {
            tips = forumResource.getString("mc_forum_delete_reply_fail");
        } else if (errorCode.equals("01040216")) {
            // 更新帖
            tips = forumResource.getString("mc_forum_update_topic_fail");
        } else if (errorCode.equals("01040213")) {
            // 更新回复
            tips = forumResource.getString("mc_forum_update_reply_fail");
        } else if (errorCode.equals("06010005")) {
            // 搜索没有关键字
            tips = forumResource.getString("mc_forum_no_keywords");
        } else if (errorCode.equals("01080015")) {
            // Shares mc_forum_error_black_user_send_msg with 02000014 further down, so codes from
            // two different ranges produce one message.
            tips = forumResource.getString("mc_forum_error_black_user_send_msg");
        } else if (errorCode.equals("01040015")) {// 投票版块不能发帖
            tips = forumResource.getString("mc_forum_error_poll_posts");
        } else if (errorCode.equals("01040016")) {// 投票逾期不能发帖
            tips = forumResource.getString("mc_forum_error_poll_posts_deadtime");
        } else if (errorCode.equals("01010009")) {
            // 01010009 resolves to the not-logged-in warning text rather than to an error text.
            tips = forumResource.getString("mc_forum_not_login_warn");
        } else if (errorCode.equals("01140101")) { // 已经举报该帖
            tips = forumResource.getString("mc_forum_already_report_warn");
        } else if (errorCode.equals("01140102")) { // 内容不安全，暂不能发布
            tips = forumResource.getString("mc_forum_report_post_safety_warn");
        } else if (errorCode.equals("01000000")) { // 系统维护中
            tips = forumResource.getString("mc_forum_error_maintain");
        } else if (errorCode.equals("01040101")) {
            // 内容包含敏感词
            tips = forumResource.getString("mc_forum_error_publish_sensitive_word");
        } else if (errorCode.equals("01110001")) {
            // 无权创建标签
            tips = forumResource.getString("mc_forum_no_permission_tag");
        } else if (errorCode.equals("02000001")) {
            //会话次数超出限制
            tips = forumResource.getString("mc_forum_error_exceed_24_talk");
        } else if (errorCode.equals("02000002")) {
            //短时间发送多条消息
            tips = forumResource.getString("mc_forum_error_seed_too_fast");
        } else if (errorCode.equals("02000003")) {
            //不是朋友
            tips = forumResource.getString("mc_forum_error_no_friend_seed");
        } else if (errorCode.equals("02000004")) {
            // 02000004 has its own key, distinct from the key for 02000003 just above.
            tips = forumResource.getString("mc_forum_error_no_seed");
        } else if (errorCode.equals("02000006")) {
            //黑名单
            tips = forumResource.getString("mc_forum_error_black_msg");
        } else if (errorCode.equals("02000008")) {
            //不能给自己发消息
            tips = forumResource.getString("mc_forum_error_no_myselft");
        } else if (errorCode.equals("02000009")) {
            //收件人为空
            tips = forumResource.getString("mc_forum_error_recipients_null");
        } else if (errorCode.equals("02000011")) {
            //重复会话
            tips = forumResource.getString("mc_forum_error_session_exist");
        } else if (errorCode.equals("02000012")) {
            //无权发起会话
            tips = forumResource.getString("mc_forum_error_no_permission");
        } else if (errorCode.equals("02000014")) {
            // 互为黑名单不能发生消息
            tips = forumResource.getString("mc_forum_error_black_user_send_msg");
        } else if (errorCode.equals("03100010")) {
            // Uses mc_forum_error_black_user_msg, which is a different key from the send-message
            // blacklist text used for 01080015 and 02000014. The next branch accepts either the
            // numeric code 02000020 or the named code ERROR_NO_USER2, and both share the
            // user-not-exist text with 01010005.
            tips = forumResource.getString("mc_forum_error_black_user_msg");
        } else if (errorCode.equals("02000020") || errorCode.equals("ERROR_NO_USER2")) {
            // 用户不存在
            tips = forumResource.getString("mc_forum_user_not_exist");
        } else if (errorCode.equals("02000018")) {
            // 02000018 maps to its own key for messages received from friends.
            tips = forumResource.getString("mc_forum_error_receive_friend_msg");
        } else if (errorCode.equals("01010044")) {
            // 注册发生错误
            tips = forumResource.getString("mc_forum_error_off");
        } else if (errorCode.equals("01020025")) {
            // 用户名字符不合法
            tips = forumResource.getString("mc_forum_error_illegal_chars");
        } else if (errorCode.equals("03000002")) {
            // 注册功能被关闭。
            tips = forumResource.getString("mc_forum_error_not_allow_register");
        } else if (errorCode.equals("03000001")) {
            // 论坛当前阶段不允许登陆
            tips = forumResource.getString("mc_forum_error_login_time");
        } else if (errorCode.equals("03000003")) {
            // 论坛当前阶段不允许注册
            tips = forumResource.getString("mc_forum_error_register_time");
        } else if (errorCode.equals("03000004")) {
            // 您的用户组不能发送私信
            tips = forumResource.getString("mc_forum_error_user_group_cannot_send_message");
        } else if (errorCode.equals("03000005")) {
            // 用户名与密码相同
            tips = forumResource.getString("mc_forum_error_username_password_cannot_same");
        } else if (errorCode.equals("03000006")) {
            // 您的私信信箱已满
            tips = forumResource.getString("mc_forum_user_message_full");
        } else if (errorCode.equals("03000007")) {
            // 不是彼此的粉丝
            tips = forumResource.getString("mc_forum_user_no_follow");
        } else if (errorCode.equals("03000008")) {
            // 内容过短
            tips = forumResource.getString("mc_forum_content_is_length");
        } else if (errorCode.equals("04000001")) {
            // 必填内容不能为空
            tips = forumResource.getString("mc_forum_error_required_is_not_null");
        } else if (errorCode.equals("04000002")) {
            // 手机号格式错误
            tips = forumResource.getString("mc_forum_error_phone_incorrectness");
        } else if (errorCode.equals("04000003")){
            // email格式错误
            tips = forumResource.getString("mc_forum_error_email_incorrectness");
        } else if (errorCode.equals("04000004")) {
            // 日期格式错误
            tips = forumResource.getString("mc_forum_error_date_incorrectness");
        } else if (errorCode.equals("04000005")) {
            // 数字格式错误
            tips = forumResource.getString("mc_forum_error_number_incorrectness");
        } else if (errorCode.equals("04000006")) {
            // 内容格式错误
            tips = forumResource.getString("mc_forum_error_contet_incorrectness");
        } else if (errorCode.equals("04000007")) {
            // 数字超出范围
            tips = forumResource.getString("mc_forum_error_number_scope");
        } else if (errorCode.equals("04000056")) {
            // 04000056 reads mc_forum_error_not_regist_time, a key separate from the
            // registration-period text used for 03000003.
            tips = forumResource.getString("mc_forum_error_not_regist_time");
        } else if (errorCode.equals("03000009")) {
            tips = forumResource.getString("mc_forum_error_upload_image_exceed_limit");
        } else if (errorCode.equals("03000010")) {
            // 03000010 and 06000001, from different ranges, both resolve to the same not-activated
            // account message.
            tips = forumResource.getString("mc_forum_account_is_not_activated");
        } else if (errorCode.equals("06000001")) {
            tips = forumResource.getString("mc_forum_account_is_not_activated");
        } else if (errorCode.equals("03000011")) {
            // 03000011 uses the user login time key, separate from the forum-wide login period
            // text for 03000001.
            tips = forumResource.getString("mc_forum_user_login_time");
        } else if (errorCode.equals("04000051")) {
            // Codes 04000050 through 04000055 all read keys about the sign list, yet they are
            // spread across the chain. This does not matter, because each code matches exactly one
            // branch.
            tips = forumResource.getString("mc_forum_error_sign_time_past");
        } else if (errorCode.equals("01300000")) {
            tips = forumResource.getString("mc_forum_error_gain_picture_fail");
        } else if (errorCode.equals("04000052")) {
            tips = forumResource.getString("mc_forum_total_num_of_posts_not_sign_requirements");
        } else if (errorCode.equals("04000053")) {
            tips = forumResource.getString("mc_forum_sorry_you_have_been_blacklisted");
        } else if (errorCode.equals("04000054")){
            tips = forumResource.getString("mc_forum_you_hava_signed_come_tormorrow");
        } else if (errorCode.equals("04000055")) {
        	// 04000055 reads the key for a user group that may not join the sign list; 04000053
        	// above reads the key for a blacklisted user.
        	tips = forumResource.getString("mc_forum_sorry_your_group_not_allow_join_in_signlist");
        } else if (errorCode.equals("04000020")) {
            // Codes 04000020 to 04000026 map to poll-related keys covering selection, option
            // count, numeric time, and overdue cases.
            tips = forumResource.getString("mc_forum_error_select_time");
        } else if (errorCode.equals("04000021")) {
            tips = forumResource.getString("mc_forum_error_poll_two");
        } else if (errorCode.equals("04000022")) {
            tips = forumResource.getString("mc_forum_error_poll_time_is_num");
        } else if (errorCode.equals("04000023")) {
            tips = forumResource.getString("mc_forum_error_is_num");
        } else if (errorCode.equals("04000024")) {
            tips = forumResource.getString("mc_forum_no_select_poll");
        } else if (errorCode.equals("04000025")) {
            tips = forumResource.getString("mc_forum_error_select_poll_time");
        } else if (errorCode.equals("04000026")) {
            tips = forumResource.getString("mc_forum_error_poll_overdue");
        } else if (errorCode.equals("04000050")) {
            // 04000050 reads the sign-center maintenance key, which differs from the general
            // maintenance text used for 01000000.
            tips = forumResource.getString("mc_forum_error_sign_center_maintainning");
        } else if (errorCode.equals("04000081")) {
            // The next branches (04000081, 04000085, 04000082, 04000083) map to search restriction
            // keys: search closed, outside the allowed hours, too soon after the last search, and
            // too many searches per minute.
            tips = forumResource.getString("mc_forum_search_function_has_been_closed");
        }else if (errorCode.equals("04000085")) {
            tips = forumResource.getString("mc_forum_search_not_within_the_time_allowed_to_search_open");
        }else if (errorCode.equals("04000082")) {
            tips = forumResource.getString("mc_forum_search_you_only_in_some_seconds_for_a_search");
        }else if (errorCode.equals("04000083")) {
            tips = forumResource.getString("mc_forum_search_some_most_times_a_minute_please_try_again_later");
        }else if (errorCode.equals("01100001")) {
            // 01100001 reads a network timeout key from the search group, although its neighbour
            // 01100000 reads the key for an invalid API key.
            tips = forumResource.getString("mc_forum_search_net_time_out");
        }else if(errorCode.equals("01020021")){
            // This is the one branch that does more than choose text.
            tips = forumResource.getString("mc_forum_error_is_black_of_manager");
            // Clears the user access held by SharedPreferencesDB, so any call with 01020021
            // changes stored state even if the returned message is never displayed.
            SharedPreferencesDB.getInstance(context).removeUserAccess();
        } else if (!StringUtil.isEmpty(errorCode)) { // 未知错误
            tips = forumResource.getString("mc_forum_unknow_error");
        }

        // Returns the text assigned by the single matching branch, or the initial empty string.
        return tips;
    }

}
