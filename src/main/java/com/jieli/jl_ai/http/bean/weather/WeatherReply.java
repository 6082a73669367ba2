package com.jieli.jl_ai.http.bean.weather;

import java.util.List;

/**
 * k780 weather.future / weather.history reply: success "1" with a list of results, else msgid
 * holds the error code.
 */
public class WeatherReply {

    private String success;
    private String msgid;
    private List<WeatherBean> result;

    public String getSuccess() {
        return success;
    }

    public String getMsgid() {
        return msgid;
    }

    public List<WeatherBean> getResult() {
        return result;
    }
}
