// Stand-in for the base library's WeatherServiceImpl: the weather kept on the device is the list
// the registered LowestConfig holds; with no config or no list it answers an empty list.
package com.brasanix.lowest.module.weather.service.impl;

import android.content.Context;

import com.brasanix.lowest.base.config.LowestConfig;
import com.brasanix.lowest.base.manager.LowestManager;
import com.brasanix.lowest.module.weather.model.WeatherModel;
import com.brasanix.lowest.module.weather.service.WeatherService;

import java.util.ArrayList;
import java.util.List;

public class WeatherServiceImpl implements WeatherService {

    public WeatherServiceImpl(Context context) {
    }

    @Override
    public List<WeatherModel> getWeatherInfoByLocal() {
        LowestConfig config = LowestManager.getInstance().getConfig();
        if (config == null || config.getWeatherListCache() == null) {
            return new ArrayList<WeatherModel>();
        }
        return new ArrayList<WeatherModel>(config.getWeatherListCache());
    }
}
