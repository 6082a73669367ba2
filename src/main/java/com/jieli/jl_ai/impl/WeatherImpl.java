/*
 * Answers a weather query by building a request from the weather domain bean, fetching it over
 * HTTP on a worker thread and reporting a parsed SpeechAiResult to the listener. onHandler starts
 * one GetWeather thread per request, WeatherUtil turns the bean into params and a URL, HttpManager
 * performs the GET, and the OkHttp callback parses the JSON with Gson. A today query reads a
 * single WeatherBean, while other query types read a list and keep the entry matching the start
 * date. Results arrive on the HTTP callback thread, not on the caller's thread, so listeners must
 * not assume the UI thread.
 */
package com.jieli.jl_ai.impl;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jieli.jl_ai.baidu.bean.ResultsBean;
import com.jieli.jl_ai.baidu.bean.domain.weather;
import com.jieli.jl_ai.bean.SpeechAiResult;
import com.jieli.jl_ai.http.HttpManager;
import com.jieli.jl_ai.http.bean.weather.WeatherBean;
import com.jieli.jl_ai.http.bean.weather.WeatherParams;
import com.jieli.jl_ai.http.bean.weather.WeatherReply;
import com.jieli.jl_ai.http.bean.weather.WeatherTodayReply;
import com.jieli.jl_ai.http.util.WeatherUtil;
import com.jieli.jl_ai.interfaces.INluHandler;
import com.jieli.jl_ai.util.Debug;
import com.jieli.jl_ai.util.DomainEnum;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class WeatherImpl implements INluHandler<ResultsBean> {

    private static final String TAG = "WeatherImpl";

    @Override
    public void onHandler(ResultsBean object, HandlerResultListener listener) {
        // A null result, a null domain bean or a wrong bean type sends nothing to the listener; a
        // cast failure is only printed.
        if (object != null) {
            try {
                weather weatherDomain = (weather) object.getObject();
                if (weatherDomain != null)
                    new GetWeather(weatherDomain, listener).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Worker thread that builds the request off the caller's thread; the domain bean it queries is
     * fixed at construction.
     */
    private class GetWeather extends Thread {
        private weather weather;
        /**
         * Held weakly so the thread does not keep the listener alive while it starts; a collected
         * listener is seen as null when run begins.
         */
        private WeakReference<HandlerResultListener> weakReference;

        private GetWeather(weather weather, HandlerResultListener listener) {
            this.weather = weather;
            this.weakReference = new WeakReference<>(listener);
        }

        @Override
        public void run() {
            super.run();
            // The listener is resolved once, before the request, and the callbacks capture this
            // local, which keeps it reachable until the response is handled.
            final HandlerResultListener listener = weakReference.get();
            final WeatherParams params = WeatherUtil.getWeatherUrlParam(weather);
            // A null params or empty URL ends the thread without calling the listener.
            if (params != null) {
                String url = WeatherUtil.getWeatherUrl(params);
                if (!TextUtils.isEmpty(url)) {
                    HttpManager httpManager = HttpManager.getInstance(null);
                    httpManager.doGet(url, new Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            // Transport failures report code 0 with the network problem text.
                            SpeechAiResult result = new SpeechAiResult();
                            result.setResult(0);
                            result.setDomain(DomainEnum.WEATHER);
                            result.setCode(0);
                            result.setMessage("网络好像有点问题，请检测下网络");
                            if (listener != null) listener.onResult(result);
                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                            // Every parsing branch runs inside this try, so a malformed body is
                            // printed and answered as no weather found. The finally block always
                            // closes the response.
                            try {
                                // Only status 200 with a body is parsed; body.string() reads the
                                // whole body once, so it must not be read again.
                                if (response.code() == 200) {
                                    ResponseBody body = response.body();
                                    if (body != null) {
                                        String data = body.string();
                                        if (data != null) {
                                            Debug.i(TAG, data);
                                            // The params type picks the reply shape: a today query
                                            // is one object, other types a list of days.
                                            if (params.getType().equals(WeatherUtil.WEATHER_TODAY)) {
                                                WeatherTodayReply reply = new Gson().fromJson(data, WeatherTodayReply.class);
                                                if (reply != null) {
                                                    // Success is the string "1"; a null success field
                                                    // throws and is caught below as no weather found.
                                                    if (reply.getSuccess().equals("1")) {
                                                        WeatherBean weatherBean = reply.getResult();
                                                        if (weatherBean != null) {
                                                            if (listener != null) {
                                                                SpeechAiResult result = new SpeechAiResult();
                                                                result.setResult(1);
                                                                result.setDomain(DomainEnum.WEATHER);
                                                                result.setObject(weatherBean);
                                                                result.setMessage(WeatherUtil.parseWeatherMsg(weatherBean));

                                                                listener.onResult(result);
                                                            }
                                                        }
                                                    } else {
                                                        // msgid is parsed as an int; a missing or
                                                        // non-numeric value keeps code 0 and the not-found
                                                        // text.
                                                        int code = 0;
                                                        try {
                                                            code = Integer.valueOf(reply.getMsgid());
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        SpeechAiResult result = new SpeechAiResult();
                                                        result.setResult(0);
                                                        result.setCode(code);
                                                        // Only code 1000553 gets the sign check failure
                                                        // text; every other code reports no matching
                                                        // weather.
                                                        if (code == 1000553) {
                                                            result.setMessage("搜索天气错误，sign校验失败");
                                                        } else {
                                                            result.setMessage("未搜索到相关的天气");
                                                        }
                                                        listener.onResult(result);
                                                    }
                                                }
                                            } else {
                                                WeatherReply reply = new Gson().fromJson(data, WeatherReply.class);
                                                if (reply != null) {
                                                    if (reply.getSuccess().equals("1")) {
                                                        List<WeatherBean> list = reply.getResult();
                                                        if (list != null) {
                                                            String startDate = params.getStartDate();
                                                            // Reports only the first entry whose day equals the
                                                            // start date, then stops; with none, no weather is found.
                                                            for (WeatherBean weatherBean : list) {
                                                                if (weatherBean != null) {
                                                                    // The entry's date comes from days, else from uptime
                                                                    // cut at the first space; an uptime of "D T" gives
                                                                    // "D", which is then compared with the start date.
                                                                    String time = weatherBean.getDays();
                                                                    if (TextUtils.isEmpty(time)) {
                                                                        time = weatherBean.getUptime();
                                                                        if (!TextUtils.isEmpty(time))
                                                                            time = time.split(" ")[0];
                                                                    }
                                                                    if (startDate.equals(time)) {
                                                                        SpeechAiResult result = new SpeechAiResult();
                                                                        result.setResult(1);
                                                                        result.setDomain(DomainEnum.WEATHER);
                                                                        result.setObject(weatherBean);
                                                                        result.setMessage(WeatherUtil.parseWeatherMsg(weatherBean));
                                                                        listener.onResult(result);
                                                                        // Returning here still runs the finally block, so
                                                                        // the response is closed.
                                                                        return;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        // Reached when the list is null or no entry matches
                                                        // the start date; reported with code 0.
                                                        SpeechAiResult result = new SpeechAiResult();
                                                        result.setResult(0);
                                                        result.setCode(0);
                                                        result.setMessage("未搜索到相关的天气");
                                                        listener.onResult(result);
                                                    } else {
                                                        // Same msgid handling as the today branch: an
                                                        // unparsable id keeps code 0.
                                                        int code = 0;
                                                        try {
                                                            code = Integer.valueOf(reply.getMsgid());
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        SpeechAiResult result = new SpeechAiResult();
                                                        result.setResult(0);
                                                        result.setCode(code);
                                                        if (code == 1000553) {
                                                            result.setMessage("搜索天气错误，sign校验失败");
                                                        } else {
                                                            result.setMessage("未搜索到相关的天气");
                                                        }
                                                        listener.onResult(result);
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any parse or runtime error, such as a Gson syntax error or a
                                // null field, becomes code 0 with the not-found text.
                                SpeechAiResult result = new SpeechAiResult();
                                result.setResult(0);
                                result.setCode(0);
                                result.setMessage("未搜索到相关的天气");
                                if (listener != null) listener.onResult(result);
                            } finally {
                                response.close();
                            }
                        }
                    });
                }
            }
        }
    }
}
