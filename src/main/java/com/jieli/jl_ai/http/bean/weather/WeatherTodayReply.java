package com.jieli.jl_ai.http.bean.weather;

/**
 * k780 weather.today reply: success "1" with one result, else msgid holds the error code.
 */
public class WeatherTodayReply {

    private String success;
    private String msgid;
    private WeatherBean result;

    public String getSuccess() {
        return success;
    }

    public String getMsgid() {
        return msgid;
    }

    public WeatherBean getResult() {
        return result;
    }
}
