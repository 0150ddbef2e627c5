package com.brasanix.forum.android.service.impl.helper;

import android.content.Context;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.model.AnnoModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the topic list answers: {"list":[topic], "page", "total_num", "has_next", "searchid"}, a
 * topic being {"topic_id", "board_id", "title", "subject", "user_id", "user_nick_name",
 * "last_reply_date", "replies", "hits", "essence", "top", "hot", "type", "location", "distance",
 * "pic_path"}. The list-wide values are set on every topic of the list. A board's first page also
 * carries "anno_list": its announcements {"announce_id", "board_id", "title", "user_nick_name",
 * "start_date"}, listed before the topics.
 */
public class TopicListServiceImplHelper extends BaseJsonHelper {

    /**
     * The topics, or for a failed answer a list of one topic that carries the error message.
     */
    public static List<TopicModel> getTopicList(String json, Context context) {
        List<TopicModel> list = new ArrayList<TopicModel>();
        String error = formJsonRS(json, context);
        if (StringUtil.isEmpty(error)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray array = jsonObject.optJSONArray("list");
                JSONArray annos = jsonObject.optJSONArray("anno_list");
                // Announcements take the first annoCount indexes and topics follow. For example, 2
                // announcements and 3 topics give i 0–1 from anno_list and i 2–4 from list 0–2.
                int annoCount = annos == null ? 0 : annos.length();
                String baseUrl = MCResource.getInstance(context).getString(
                        "mc_discuz_base_request_url");
                for (int i = 0; i < annoCount + (array == null ? 0 : array.length()); i++) {
                    JSONObject object = i < annoCount ? annos.getJSONObject(i)
                            : array.getJSONObject(i - annoCount);
                    // An AnnoModel is a TopicModel, so the shared fields below are read into
                    // announcements as well.
                    TopicModel topic = i < annoCount ? getAnno(object) : new TopicModel();
                    topic.setRs(1);
                    topic.setTopicId(object.optLong("topic_id"));
                    topic.setBoardId(object.optLong("board_id"));
                    topic.setTitle(object.optString("title"));
                    topic.setContent(object.optString("subject"));
                    topic.setUserId(object.optLong("user_id"));
                    topic.setUserNickName(object.optString("user_nick_name"));
                    topic.setLastReplyDate(object.optLong("last_reply_date"));
                    topic.setReplieCount(object.optInt("replies"));
                    topic.setHitCount(object.optInt("hits"));
                    topic.setEssence(object.optInt("essence"));
                    topic.setTop(object.optInt("top"));
                    topic.setHot(object.optInt("hot"));
                    topic.setType(object.optInt("type"));
                    topic.setLocation(object.optString("location"));
                    // A missing distance gives -1, which keeps "unknown" apart from a distance of
                    // 0.
                    topic.setDistance(object.optInt("distance", -1));
                    topic.setPicPath(object.optString("pic_path"));
                    topic.setBaseUrl(baseUrl);
                    topic.setTotalNum(jsonObject.optInt("total_num"));
                    topic.setHasNext(jsonObject.optInt("has_next"));
                    topic.setSearchId(jsonObject.optInt("searchid"));
                    list.add(topic);
                }
                return list;
            } catch (Exception e) {
                // Any parse failure gives error code "-1" and no topics, even if some were read.
                error = "-1";
            }
        }
        TopicModel topic = new TopicModel();
        topic.setErrorCode(error);
        // The list is cleared so a failure always gives exactly one entry, the error.
        list.clear();
        list.add(topic);
        return list;
    }

    /** An announcement entry; what it shares with a topic is read as the topic's. */
    private static AnnoModel getAnno(JSONObject object) {
        AnnoModel anno = new AnnoModel();
        anno.setAnnoId(object.optLong("announce_id"));
        anno.setAuthor(object.optString("user_nick_name"));
        anno.setAnnoStartDate(object.optLong("start_date"));
        return anno;
    }
}
