/*
 * Converts the heart beat, private message, message session, push message and reply notice answers
 * into models, and builds the heart beat request from a list of HeartInfoModel. Every reader
 * except getPostsNoticeList parses inside a try and returns null from its catch, so a null or
 * non-JSON answer, or one missing a required part, gives null; all of them except getPushMsgList
 * also return null when rs is not 1. getPostsNoticeList instead always returns a list, signalling
 * failure with a single item that carries an error code. getInfo is the shared reader of count,
 * time and message ids for every info entry of the heart beat.
 */
package com.brasanix.forum.android.service.impl.helper;

import com.brasanix.forum.android.model.HeartInfoModel;
import com.brasanix.forum.android.model.HeartModel;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.model.HeartMsgUserModel;
import com.brasanix.forum.android.model.PostsNoticeModel;
import com.brasanix.forum.android.model.PushMessageModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the answers of the heart beat and the messages, and writes the request of new messages.
 * Each reader answers null for an answer that failed or cannot be read.
 */
public class HeartMsgServiceImplHelper extends BaseJsonHelper {

    /**
     * {"body":{"atMeInfo":{"count","time"},"replyInfo":{..},"pmInfos":[{"fromUid","plid","pmid",
     * "time"}],"externInfo":{"heartPeriod","pmPeriod"}}}
     */
    public static HeartModel getHeartModel(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.optInt(RS) != 1) {
                return null;
            }
            // body, atMeInfo and replyInfo are required: getJSONObject throws when one is missing
            // and the whole answer becomes null, while pmInfos and externInfo may be absent.
            JSONObject body = jsonObject.getJSONObject("body");
            HeartModel model = new HeartModel();
            model.setAtMeInfo(getInfo(body.getJSONObject("atMeInfo")));
            model.setReplyInfo(getInfo(body.getJSONObject("replyInfo")));
            List<HeartInfoModel> pmInfos = new ArrayList<HeartInfoModel>();
            JSONArray array = body.optJSONArray("pmInfos");
            for (int i = 0; array != null && i < array.length(); i++) {
                pmInfos.add(getInfo(array.getJSONObject(i)));
            }
            model.setPmInfos(pmInfos);
            JSONObject extern = body.optJSONObject("externInfo");
            // Without externInfo the heart and pm periods keep the model's defaults; if externInfo
            // is present but a key is missing, that period reads as 0.
            if (extern != null) {
                model.setHeartTime(extern.optLong("heartPeriod"));
                model.setPmPeriod(extern.optLong("pmPeriod"));
            }
            return model;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * All five keys are read from every info object, so an at-me or reply entry gets 0 for plid,
     * pmid and fromUid, and a pm entry gets 0 for count, whenever those keys are missing.
     */
    private static HeartInfoModel getInfo(JSONObject json) {
        HeartInfoModel info = new HeartInfoModel();
        info.setCount(json.optInt("count"));
        info.setTime(json.optLong("time"));
        info.setFromUid(json.optLong("fromUid"));
        info.setPlid(json.optLong("plid"));
        info.setPmid(json.optLong("pmid"));
        return info;
    }

    /**
     * {"body":{"pmInfos":[{"fromUid","startTime","stopTime","cacheCount","pmLimit","plid",
     * "pmid"}]},"isPushHeart"}
     */
    public static String createJson(List<HeartInfoModel> infos, boolean isPushHeart) {
        // A null list or a failing put ends in the catch, which returns an empty string rather
        // than null.
        try {
            JSONArray pmInfos = new JSONArray();
            for (HeartInfoModel info : infos) {
                pmInfos.put(new JSONObject().put("fromUid", info.getFromUid())
                        .put("startTime", info.getStartTime()).put("stopTime", info.getStopTime())
                        .put("cacheCount", info.getCacheCount()).put("pmLimit", info.getPmLimit())
                        .put("plid", info.getPlid()).put("pmid", info.getPmid()));
            }
            // The session array is nested under body, with the push flag beside body at the top
            // level.
            return new JSONObject().put("body", new JSONObject().put("pmInfos", pmInfos))
                    .put("isPushHeart", isPushHeart).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * {"body":{"userInfo":{"uid","name","avatar"},"pmList":[{"fromUid","name","avatar","plid",
     * "msgList":[{"sender","mid","type","content","time"}]}]}}
     */
    public static HeartModel getHeartMsgModel(String json) {
        // Reads every message of every session from one answer into a tree: sessions under the
        // model, messages under each session.
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.optInt(RS) != 1) {
                return null;
            }
            // body, userInfo, pmList and each msgList are required here; only uid is taken from
            // userInfo.
            JSONObject body = jsonObject.getJSONObject("body");
            HeartModel model = new HeartModel();
            HeartMsgUserModel userModel = new HeartMsgUserModel();
            userModel.setUid(body.getJSONObject("userInfo").optLong("uid"));
            model.setUserModel(userModel);
            List<HeartMsgUserModel> pmList = new ArrayList<HeartMsgUserModel>();
            JSONArray array = body.getJSONArray("pmList");
            for (int i = 0; i < array.length(); i++) {
                JSONObject pm = array.getJSONObject(i);
                HeartMsgUserModel msgUserModel = new HeartMsgUserModel();
                msgUserModel.setFromUid(pm.optLong("fromUid"));
                // fromUid fills both the from id and the to user id, so the two always match for
                // sessions read here.
                msgUserModel.setToUserId(pm.optLong("fromUid"));
                msgUserModel.setToUserName(pm.optString("name"));
                msgUserModel.setToUserAvatar(pm.optString("avatar"));
                msgUserModel.setPlid(pm.optLong("plid"));
                List<HeartMsgModel> msgList = new ArrayList<HeartMsgModel>();
                JSONArray msgs = pm.getJSONArray("msgList");
                for (int j = 0; j < msgs.length(); j++) {
                    JSONObject msg = msgs.getJSONObject(j);
                    HeartMsgModel msgModel = new HeartMsgModel();
                    msgModel.setPmid(msg.optLong("mid"));
                    // Each message takes the plid of its session; the message itself supplies only
                    // mid as its id.
                    msgModel.setPlid(msgUserModel.getPlid());
                    msgModel.setSender(msg.optLong("sender"));
                    msgModel.setType(msg.optString("type"));
                    msgModel.setContent(msg.optString("content"));
                    msgModel.setTime(msg.optLong("time"));
                    msgList.add(msgModel);
                }
                msgUserModel.setMsgList(msgList);
                pmList.add(msgUserModel);
            }
            model.setPmList(pmList);
            return model;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * {"list":[{"toUserId","toUserName","toUserAvatar","lastDateline","plid","pmid","isBlack"}],
     * "has_next"}
     */
    public static List<HeartMsgUserModel> getMsgSessionList(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.optInt(RS) != 1) {
                return null;
            }
            List<HeartMsgUserModel> list = new ArrayList<HeartMsgUserModel>();
            // list is required, so an answer without it gives null rather than an empty list.
            JSONArray array = jsonObject.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject session = array.getJSONObject(i);
                HeartMsgUserModel model = new HeartMsgUserModel();
                model.setToUserId(session.optLong("toUserId"));
                model.setToUserName(session.optString("toUserName"));
                model.setToUserAvatar(session.optString("toUserAvatar"));
                model.setLastDateline(session.optLong("lastDateline"));
                model.setPlid(session.optLong("plid"));
                model.setPmid(session.optLong("pmid"));
                model.setToUserIsBlack(session.optInt("isBlack"));
                list.add(model);
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The stored push messages: {"list":[{"title","push_desc"}]}; null when there are none.
     */
    public static List<PushMessageModel> getPushMsgList(String json) {
        try {
            // There is no rs check: any answer with a list array is read, and one without it, or
            // null or non-JSON input, gives null.
            JSONArray array = new JSONObject(json).getJSONArray("list");
            List<PushMessageModel> list = new ArrayList<PushMessageModel>();
            for (int i = 0; i < array.length(); i++) {
                PushMessageModel model = new PushMessageModel();
                model.setTitle(array.getJSONObject(i).optString("title"));
                model.setPushDesc(array.getJSONObject(i).optString("push_desc"));
                list.add(model);
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * {"list":[{"reply_remind_id","board_id","board_name","topic_id","topic_content","topic_url",
     * "reply_content","reply_url","user_id","user_name","icon","replied_date"}],"has_next"}; a
     * failed answer gives one item carrying the error code.
     */
    public static List<PostsNoticeModel> getPostsNoticeList(String json) {
        List<PostsNoticeModel> list = new ArrayList<PostsNoticeModel>();
        // formJsonCode gives connection_fail for an empty answer, -1 for non-JSON, and errcode
        // (default -2) when rs is not 1; any of these becomes the single error item.
        String code = formJsonCode(json);
        if (code.length() > 0) {
            PostsNoticeModel model = new PostsNoticeModel();
            model.setErrorCode(code);
            list.add(model);
            return list;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // has_next is read once and copied onto every notice; a successful answer with an
            // empty list returns an empty list, which tells it apart from the one-item failure.
            boolean hasNext = jsonObject.optInt("has_next") == 1;
            JSONArray array = jsonObject.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject notice = array.getJSONObject(i);
                PostsNoticeModel model = new PostsNoticeModel();
                model.setReplyRemindId(notice.optLong("reply_remind_id"));
                model.setBoardId(notice.optLong("board_id"));
                model.setBoardName(notice.optString("board_name"));
                model.setTopicId(notice.optLong("topic_id"));
                model.setTopicContent(notice.optString("topic_content"));
                model.setTopicUrl(notice.optString("topic_url"));
                model.setReplyContent(notice.optString("reply_content"));
                model.setReplyUrl(notice.optString("reply_url"));
                model.setUserId(notice.optLong("user_id"));
                model.setReplyNickName(notice.optString("user_name"));
                model.setIcon(notice.optString("icon"));
                model.setReplyDate(notice.optString("replied_date"));
                model.setHasNext(hasNext);
                list.add(model);
            }
        } catch (Exception e) {
            PostsNoticeModel model = new PostsNoticeModel();
            model.setErrorCode("-1");
            list.clear();
            list.add(model);
        }
        return list;
    }
}
