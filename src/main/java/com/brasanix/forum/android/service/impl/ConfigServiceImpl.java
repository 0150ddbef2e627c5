/*
 * Loads the bundled config.json asset as text and hands it to the config helper to build a
 * ConfigModel; the application context is held only to reach the assets.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;
import android.content.res.AssetManager;

import com.brasanix.forum.android.constant.ConfigConstant;
import com.brasanix.forum.android.model.ConfigModel;
import com.brasanix.forum.android.service.ConfigService;
import com.brasanix.forum.android.service.impl.helper.ConfigServiceImplHelper;

import java.io.IOException;
import java.io.InputStream;

public class ConfigServiceImpl implements ConfigService, ConfigConstant {
    
    private Context context;
    
    public ConfigServiceImpl(Context context) {
        this.context = context.getApplicationContext();
    }
    
    public ConfigModel getConfigModel() {
        String json = getConfigJsonStr();
        return ConfigServiceImplHelper.getConfigModel(json, context);
    }

    private String getConfigJsonStr() {
        String jsonStr = null;
        InputStream is = null;
        AssetManager am = context.getAssets();
        try {
            is = am.open("config.json");
            // The buffer is sized from available(); each read that does not hit end of stream
            // rebuilds jsonStr from the whole buffer.
            byte[] buf = new byte[is.available()];
            while (is.read(buf) != -1) {
                jsonStr = new String(buf);
            }
        } catch (IOException e) {
            // On an IOException the error is printed and jsonStr keeps whatever value it had, null
            // if nothing was read.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonStr;
    }

}
