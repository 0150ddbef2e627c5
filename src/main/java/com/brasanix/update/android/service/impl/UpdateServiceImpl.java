/*
 * Fetches the newest version from the server and turns the answer into an UpdateModel. It returns
 * the model only when its version code is greater than the installed package's. Every other
 * outcome gives null.
 */
package com.brasanix.update.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.service.impl.helper.BaseJsonHelper;
import com.brasanix.forum.android.util.StringUtil;
import com.brasanix.update.android.api.UpdateRestfulApiRequester;
import com.brasanix.update.android.model.UpdateModel;
import com.brasanix.update.android.service.UpdateService;

import org.json.JSONObject;

/**
 * Asks the server for the newest version and keeps it only when its version code is above the
 * installed app's.
 */
public class UpdateServiceImpl implements UpdateService {

    private Context context;

    public UpdateServiceImpl(Context context) {
        // Only the application context is kept, so the service does not hold on to the screen that
        // created it.
        this.context = context.getApplicationContext();
    }

    @Override
    public UpdateModel getUpdateInfo(Context context) {
        String json = UpdateRestfulApiRequester.getUpdateInfo(this.context);
        // formJsonRS gives a non-empty message when the answer reports an error, as fillBase reads
        // it. In that case no model is built.
        if (!StringUtil.isEmpty(BaseJsonHelper.formJsonRS(json, this.context))) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            UpdateModel model = new UpdateModel();
            // optInt gives 0 when version_code is missing, so such an answer loses to any
            // installed code above 0.
            model.setVersionCode(jsonObject.optInt("version_code"));
            model.setVersionName(jsonObject.optString("version_name"));
            model.setAppName(jsonObject.optString("app_name"));
            model.setDescription(jsonObject.optString("description"));
            model.setLink(jsonObject.optString("link"));
            int current = this.context.getPackageManager()
                    .getPackageInfo(this.context.getPackageName(), 0).versionCode;
            // The comparison is strict: server 12 against installed 12 gives null, and 13 gives
            // the model.
            return model.getVersionCode() > current ? model : null;
        } catch (Exception e) {
            // Unparsable JSON or a failed package lookup is treated like having no update.
            return null;
        }
    }
}
