// Stand-in for the base library's WeatherWidgetHelper: the top bar's weather widget, a text of the
// city, weather and temperature of the model it is given (empty for no model).
package com.brasanix.lowest.android.ui.module.weather.helper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brasanix.lowest.module.weather.model.WeatherModel;

public class WeatherWidgetHelper {

    /**
     * allowCityQuery 1 would let the user pick a city; the city query is not rebuilt.
     */
    public static View createWeatherWidget(Context context, WeatherModel weatherModel,
            int allowCityQuery) {
        TextView view = new TextView(context);
        StringBuilder text = new StringBuilder();
        if (weatherModel != null) {
            append(text, weatherModel.getCity());
            append(text, weatherModel.getWeather());
            append(text, weatherModel.getTemperature());
        }
        view.setText(text.toString());
        return view;
    }

    private static void append(StringBuilder text, String part) {
        if (part != null && part.length() > 0) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(part);
        }
    }
}
