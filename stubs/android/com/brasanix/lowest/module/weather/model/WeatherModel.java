// Stand-in for the base library's WeatherModel: the weather of one city for today.
package com.brasanix.lowest.module.weather.model;

import java.io.Serializable;

public class WeatherModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String city;
    private String weather;
    private String temperature;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }
}
