// Stand-in for the base library's WeatherService: the weather kept on the device.
package com.brasanix.lowest.module.weather.service;

import com.brasanix.lowest.module.weather.model.WeatherModel;

import java.util.List;

public interface WeatherService {

    List<WeatherModel> getWeatherInfoByLocal();
}
