/*
 * Builds the parameters and the request URL for a weather lookup from a parsed speech domain, then
 * turns the returned weather record into one text reply. getWeatherUrlParam picks the city, the
 * dates and the query type. getWeatherUrl fills the matching URL template with these values plus a
 * key and a signature read through ResourceUtil. parseWeatherMsg formats the response bean into
 * the reply.
 */
package com.jieli.jl_ai.http.util;

import android.text.TextUtils;

import com.jieli.jl_ai.baidu.bean.domain.weather;
import com.jieli.jl_ai.http.bean.weather.WeatherBean;
import com.jieli.jl_ai.http.bean.weather.WeatherParams;
import com.jieli.jl_ai.util.CommonUtil;
import com.jieli.jl_ai.util.Debug;
import com.jieli.jl_ai.util.ResourceUtil;
import com.jieli.jl_ai.util.TimeFormate;

import java.util.Calendar;

public class WeatherUtil {

    private static String TAG = "WeatherUtil";

    /**
     * The history template has an extra date slot in third place, so the argument order in
     * getWeatherUrl must follow these placeholders.
     */
    public static String WEATHER_URL = "https://sapi.k780.com/?app=%s&weaid=%s&appkey=%s&sign=%s&format=json";
    public static String WEATHER_HISTORY_URL = "https://sapi.k780.com/?app=%s&weaid=%s&date=%s&appkey=%s&sign=%s&format=json";

    /**
     * These type names fill the app placeholder of the URL, and WEATHER_HISTORY also selects the
     * template that has the date slot.
     */
    public static String WEATHER_FUTURE = "weather.future";
    public static String WEATHER_TODAY = "weather.today";
    public static String WEATHER_HISTORY = "weather.history";

    /**
     * 获取天气URL请求参数
     *
     * @param weatherDomain 语义理解domain类
     */
    public static WeatherParams getWeatherUrlParam(weather weatherDomain) {
        // Defaults to the future forecast for the located city, or a fixed city when there is no
        // location or no city, with today as both start and end date.
        WeatherParams params = new WeatherParams();
        String type = WEATHER_FUTURE;
        String region = "珠海";
        if (CommonUtil.getLocation() != null && !TextUtils.isEmpty(CommonUtil.getLocation().getCity())) {
            region = CommonUtil.getLocation().getCity();
        }
        String currDate = TimeFormate.formatYMD(Calendar.getInstance()), startDate = currDate, endDate = currDate;
        if (null != weatherDomain) {
            String date = weatherDomain.getDate();
            String city = weatherDomain.getRegion();

            if (!TextUtils.isEmpty(city)) {
                region = city;
            }
            if (!TextUtils.isEmpty(date)) {
                // The domain date holds a start and an end joined by a comma. The start alone
                // picks the type: the same text as today gives today's weather, a start that sorts
                // before today as a string gives history, and a later one keeps the future
                // forecast.
                String[] dates = date.split(",");
                startDate = dates[0];
                endDate = dates[1];
                if (currDate.compareTo(startDate) == 0) {
                    type = WEATHER_TODAY;
                } else if (currDate.compareTo(startDate) > 0) {
                    type = WEATHER_HISTORY;
                }
            }
        }
        if (!TextUtils.isEmpty(region)) {
            // Drops the 市 suffix, so a city given as 珠海市 is sent as 珠海.
            region = region.replace("市","");
        }
        Debug.w(TAG, "type = " + type + " ,region = " + region);
        params.setType(type);
        params.setStartDate(startDate);
        params.setEndDate(endDate);
        params.setRegion(region);
        return params;
    }

    /**
     * 获取天气URL
     */
    public static String getWeatherUrl(WeatherParams params) {
        String url = null;
        if (null != params) {
            // The key and the signature are read under the two ResourceUtil names each time a URL
            // is built.
            String appKey = ResourceUtil.getMetaMsg( CommonUtil.getContext(), ResourceUtil.WEATHER_APP_KEY);
            String sign = ResourceUtil.getMetaMsg( CommonUtil.getContext(), ResourceUtil.WEATHER_APP_SIGN);
            if (WEATHER_HISTORY.equals(params.getType())) {
                // Only the start date is sent; the end date in the params goes into neither URL.
                url = String.format(WEATHER_HISTORY_URL, params.getType(), params.getRegion(), params.getStartDate(), appKey, sign);
            } else {
                url = String.format(WEATHER_URL, params.getType(), params.getRegion(), appKey, sign);
            }
        }
        return url;
    }

    /**
     * 解析天气信息
     */
    public static String parseWeatherMsg(WeatherBean weather) {
        StringBuilder buffer = new StringBuilder();
        if (null != weather) {
            // The day text comes from days, or else from uptime cut at its first space, which
            // keeps the part before the time of day.
            String date = weather.getDays();
            if (TextUtils.isEmpty(date)) {
                date = weather.getUptime();
                if (!TextUtils.isEmpty(date)) {
                    date = date.substring(0, date.indexOf(" "));
                }
            }
            // The parts are joined by commas: city, date, weather, temperature, the current
            // temperature only when it is present, then wind. A null bean gives an empty string.
            buffer.append(weather.getCitynm()).append(",").append(date).append(",")
                    .append(weather.getWeather()).append(",温度:").append(weather.getTemperature());
            if (null != weather.getTemperature_curr()) {
                buffer.append(",当前温度：").append(weather.getTemperature_curr());
            }
            buffer.append(",风向: ").append(weather.getWind());
        }
        return buffer.toString();
    }
}
