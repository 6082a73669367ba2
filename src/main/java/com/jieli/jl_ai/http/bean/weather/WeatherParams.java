/*
 * Holds the inputs of one weather request. endDate has a setter but no getter, so it can be stored
 * but not read back through this class.
 */
package com.jieli.jl_ai.http.bean.weather;

/**
 * 天气请求参数：请求类型（weather.today/future/history），起止日期（yyyy-MM-dd），城市
 */
public class WeatherParams {

    private String type;
    private String startDate;
    private String endDate;
    private String region;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
