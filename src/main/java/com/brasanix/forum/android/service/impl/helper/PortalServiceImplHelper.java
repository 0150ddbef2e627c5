package com.brasanix.forum.android.service.impl.helper;

import android.content.Context;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.model.PortalModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the portal answers: modules {"list":[{"module_id", "module_name"}]}; a module's list
 * {"list":[item], "recomm_list":[item], "total_num", "has_next"}, an item being {"source_type"
 * (topic, news or weblink), "source_id", "board_id", "user_id", "title", "summary", "pic_path",
 * "pic_to_path", "topic_url", "hits", "replies", "last_reply_date", "essence", "hot"}; and the
 * picture topics, a topic list (TopicListServiceImplHelper) whose pic_path is the picture.
 */
public class PortalServiceImplHelper extends BaseJsonHelper {

    /** The modules, or for a failed answer a list of one module that carries the error message. */
    public static List<PortalModel> getModuleList(String json, Context context) {
        // On failure this list gets a single error module, so callers tell failure from success by
        // its error code, not by size.
        List<PortalModel> list = new ArrayList<PortalModel>();
        String error = formJsonRS(json, context);
        if (StringUtil.isEmpty(error)) {
            try {
                JSONArray array = new JSONObject(json).optJSONArray("list");
                // A missing "list" gives an empty list, which is still returned as success.
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    PortalModel module = new PortalModel();
                    module.setRs(1);
                    module.setModuleId(object.optLong("module_id"));
                    module.setModuleName(object.optString("module_name"));
                    list.add(module);
                }
                return list;
            } catch (Exception e) {
                // Any parse failure, such as an entry that is not an object, gives error code "-1"
                // and no modules, even if some were read.
                error = "-1";
            }
        }
        PortalModel module = new PortalModel();
        module.setErrorCode(error);
        list.add(module);
        return list;
    }

    /**
     * The module's items; the first carries the recommended ones, and when the module lists
     * nothing but recommended items it is an item without a title. A failed answer gives one item
     * carrying the error message; a module with nothing gives an empty list.
     */
    public static List<TopicModel> getPortalTopicList(String json, Context context) {
        List<TopicModel> list = new ArrayList<TopicModel>();
        String error = formJsonRS(json, context);
        if (StringUtil.isEmpty(error)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String baseUrl = MCResource.getInstance(context).getString(
                        "mc_discuz_base_request_url");
                // The recommended items are read first because the placeholder and the handover
                // below depend on both lists. Both lists copy the same total_num and has_next.
                List<TopicModel> recommList = getPortalItems(
                        jsonObject.optJSONArray("recomm_list"), jsonObject, baseUrl);
                list = getPortalItems(jsonObject.optJSONArray("list"), jsonObject, baseUrl);
                // The placeholder has rs 1 but no title or ids. Its only job is to carry the
                // recommended items when the module has no items of its own.
                if (list.isEmpty() && !recommList.isEmpty()) {
                    TopicModel first = new TopicModel();
                    first.setRs(1);
                    list.add(first);
                }
                if (!list.isEmpty()) {
                    // Only the first item carries the recommended list. The other items leave it
                    // unset.
                    list.get(0).setPortalRecommList(recommList);
                }
                return list;
            } catch (Exception e) {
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

    private static List<TopicModel> getPortalItems(JSONArray array, JSONObject jsonObject,
            String baseUrl) throws Exception {
        List<TopicModel> list = new ArrayList<TopicModel>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            TopicModel topic = new TopicModel();
            topic.setRs(1);
            topic.setSourceType(object.optString("source_type"));
            topic.setSourceId(object.optLong("source_id"));
            // The source id is stored as the topic id as well, so code that reads the topic id
            // gets the item's source.
            topic.setTopicId(object.optLong("source_id"));
            topic.setBoardId(object.optLong("board_id"));
            topic.setUserId(object.optLong("user_id"));
            topic.setTitle(object.optString("title"));
            topic.setTopiSubject(object.optString("summary"));
            topic.setPicPath(object.optString("pic_path"));
            topic.setBaseUrl(baseUrl);
            // A thumbnail is set only for a non-empty path. It is the base url followed by the
            // path, e.g. baseUrl + "a.jpg".
            if (!StringUtil.isEmpty(topic.getPicPath())) {
                topic.setThumbnailUrl(baseUrl + topic.getPicPath());
            }
            topic.setPicToPath(object.optString("pic_to_path"));
            topic.setTopicUrl(object.optString("topic_url"));
            topic.setHitCount(object.optInt("hits"));
            topic.setReplieCount(object.optInt("replies"));
            topic.setLastReplyDate(object.optLong("last_reply_date"));
            topic.setEssence(object.optInt("essence"));
            topic.setHot(object.optInt("hot"));
            // The page-wide values are copied onto every item.
            topic.setTotalNum(jsonObject.optInt("total_num"));
            topic.setHasNext(jsonObject.optInt("has_next"));
            list.add(topic);
        }
        return list;
    }

    /** The picture topics, each with its picture as thumbnail. */
    public static List<TopicModel> getPicTopicList(String json, Context context) {
        // Each topic already carries the base url that getTopicList stored. An error entry passes
        // through with the same treatment.
        List<TopicModel> list = TopicListServiceImplHelper.getTopicList(json, context);
        for (TopicModel topic : list) {
            if (!StringUtil.isEmpty(topic.getPicPath())) {
                topic.setThumbnailUrl(topic.getBaseUrl() + topic.getPicPath());
            }
        }
        return list;
    }
}
