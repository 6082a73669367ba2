package com.jieli.jl_ai.http.bean.weather;

/**
 * One day (or one record) of a k780 weather reply; Gson fills the fields by key.
 * days is "yyyy-MM-dd"; uptime is "yyyy-MM-dd HH:mm:ss".
 */
public class WeatherBean {

    private String days;
    private String uptime;
    private String citynm;
    private String weather;
    private String temperature;
    private String temperature_curr;
    private String wind;

    public String getDays() {
        return days;
    }

    public String getUptime() {
        return uptime;
    }

    public String getCitynm() {
        return citynm;
    }

    public String getWeather() {
        return weather;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getTemperature_curr() {
        return temperature_curr;
    }

    public String getWind() {
        return wind;
    }
}
