/*
 * Turns the config JSON text into a ConfigModel: a portal flag, a style number and, when present,
 * a list of ModuleModel entries, one per element of config_list. Parsing runs only when formJsonRS
 * reports nothing for the response, and any exception during parsing discards the partial model
 * and returns null.
 */
package com.brasanix.forum.android.service.impl.helper;

import android.content.Context;

import com.brasanix.forum.android.constant.ConfigConstant;
import com.brasanix.forum.android.model.ConfigModel;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * <p>Title: ConfigServiceImplHelper.java</p> 
 * <p>Description: 获取配置信息</p>
 */
public class ConfigServiceImplHelper extends BaseJsonHelper implements ConfigConstant {

    /**
     * 
    * @Title: getConfigModel 
    * @Description: 获取配置信息
    * @param json
    * @param context
    * @return ConfigModel
     */
    public static ConfigModel getConfigModel(String json, Context context) {
        ConfigModel model = null;
        // A non-empty result from formJsonRS skips parsing, so the method returns null.
        if (StringUtil.isEmpty(formJsonRS(json, context))) {
            try {
                model = new ConfigModel();
                JSONObject jsonObject = new JSONObject(json);
                // If data is absent, the next line throws a NullPointerException, caught below, so
                // the result is null.
                JSONObject jsonObjectData = jsonObject.optJSONObject("data");
                model.setHasPortal(jsonObjectData.optBoolean("portal"));
                model.setStyle(jsonObjectData.optInt("style"));
                // A missing config_list leaves the module list unset rather than empty; missing
                // keys inside entries fall back to the org.json opt defaults, such as 0 for
                // numbers.
                JSONArray array = jsonObjectData.optJSONArray("config_list");
                if (array != null) {
                    List<ModuleModel> moduleList = new ArrayList<ModuleModel>();
                    for (int i = 0; i < array.length(); i++) {
                        // An element that is not a JSON object fails this cast and, through the
                        // catch, nulls the whole model.
                        JSONObject object = (JSONObject) array.get(i);
                        ModuleModel moudleModel = new ModuleModel();
                        moudleModel.setTabStyle(object.optInt("tab_display"));
                        moudleModel.setBoardStyle(object.optInt("board_display"));
                        moudleModel.setDetailStyle(object.optInt("detail_display"));
                        moudleModel.setListStyle(object.optInt("list_display"));
                        moudleModel.setModuleIcon(object.optString("module_icon"));
                        moudleModel.setModuleName(object.optString("module_name"));
                        moudleModel.setModuleStatus(object.optInt("module_status"));
                        moudleModel.setModuleType(object.optInt("module_type"));
                        moudleModel.setPosition(object.optInt("position"));
                        moduleList.add(moudleModel);
                    }
                    model.setModuleList(moduleList);
                }
            } catch(Exception e) {
                model = null;
            }
        } 
        return model;
    }
    
}
