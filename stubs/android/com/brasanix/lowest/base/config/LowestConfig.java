// Stand-in for the base library's LowestConfig: what the base library asks of the app (account,
// forum, location) and the callbacks of its screens; it also keeps the weather list the library
// had cached.
package com.brasanix.lowest.base.config;

import android.content.Context;
import android.view.View;

import com.baidu.location.BDLocation;
import com.brasanix.lowest.module.game.model.WebGameModel;
import com.brasanix.lowest.module.plaza.model.PlazaAppModel;
import com.brasanix.lowest.module.plaza.model.SearchModel;
import com.brasanix.lowest.module.weather.model.WeatherModel;

import java.util.List;

public abstract class LowestConfig {

    private List<WeatherModel> weatherListCache;

    public abstract String getAccessSecret();

    public abstract String getAccessToken();

    public abstract String getChannelNum();

    public abstract String getForumId();

    public abstract String getForumKey();

    public abstract BDLocation getLocation();

    public abstract String getSDKVersion();

    public abstract long getUserId();

    public abstract long getUserId(Context context);

    public abstract void onAboutClick(Context context);

    public abstract void onAppItemClick(Context context, PlazaAppModel plazaAppModel);

    public abstract void onPersonalClick(Context context);

    /**
     * Answers true when the back press was consumed.
     */
    public abstract boolean onPlazaBackPressed(Context context);

    public abstract void onSearchItemClick(Context context, SearchModel searchModel);

    public abstract void onSetClick(Context context);

    public abstract void clickScreenShotImg(View view, String[] imgUrls);

    public abstract boolean isLogin(View view);

    public abstract void shareWebGame(View view, WebGameModel webGameModel);

    /**
     * The map key of the location SDK; the app gives none.
     */
    public String getBdMapAk() {
        return "";
    }

    public List<WeatherModel> getWeatherListCache() {
        return weatherListCache;
    }

    public void setWeatherListCache(List<WeatherModel> weatherListCache) {
        this.weatherListCache = weatherListCache;
    }
}
