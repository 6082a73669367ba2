/*
 * Turns a radio intent from the speech understanding result into a SpeechAiResult and reports it
 * to the listener. The intent string picks an instruction code and a leading message. For open,
 * search and tune, the code builds a query from station, channel and mode, or from the located
 * city, and asks the Ximalaya search for radios; the answer comes from the async callback. Other
 * codes are answered at once without a search. The result and message builder are made fresh per
 * call and then finished by whichever callback runs.
 */
package com.jieli.jl_ai.impl;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.jieli.jl_ai.baidu.bean.ResultsBean;
import com.jieli.jl_ai.baidu.bean.domain.radio;
import com.jieli.jl_ai.bean.Instruction;
import com.jieli.jl_ai.bean.SpeechAiResult;
import com.jieli.jl_ai.interfaces.INluHandler;
import com.jieli.jl_ai.util.CommonUtil;
import com.jieli.jl_ai.util.DomainEnum;
import com.jieli.jl_ai.util.XiMaLaYaUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RadioImpl implements INluHandler<ResultsBean> {
    private String TAG = getClass().getSimpleName();
    /**
     * Page size sent as the count parameter of every radio search.
     */
    private int count = 20;
    private int radioCateforyId = 0;

    @Override
    public void onHandler(ResultsBean object, HandlerResultListener listener) {
        if (object != null) {
            // The cast assumes the payload is the radio domain bean; any other type throws
            // ClassCastException.
            radio radioDomain = (radio) object.getObject();
            SpeechAiResult result = new SpeechAiResult();
            result.setObject(radioDomain);
            result.setDomain(DomainEnum.getDoMain(object.getDomain()));
            StringBuilder msg = new StringBuilder();
            Instruction instruction = new Instruction();
            result.setInstruction(instruction);
            final String intent = object.getIntent();
            // Unrecognized intents fall to the unknown code, which later skips the search.
            switch (intent) {
                case "open":
                    msg.append("打开 ");
                    instruction.setCode(Instruction.RADIO_OPEN);
                    break;
                case "close":
                    msg.append("关闭 ");
                    instruction.setCode(Instruction.RADIO_CLOSE);
                    break;
                case "search":
                    msg.append("搜索 ");
                    instruction.setCode(Instruction.RADIO_SEARCH);
                    break;
                case "tune":
                    msg.append("调节频道到 ");
                    instruction.setCode(Instruction.RADIO_TUNE);
                    break;
                case "change_mode":
                    msg.append("切换收听模式 ");
                    instruction.setCode(Instruction.RADIO_CHANGE_MODE);
                    break;
                default:
                    msg.append("未知命令");
                    instruction.setCode(Instruction.UNKONW);
                    break;
            }
            // Only open, search and tune query stations; close, change_mode and unknown are
            // reported at once with the instruction and domain but no message or result flag set
            // here.
            switch (instruction.getCode()) {
                case Instruction.RADIO_OPEN:
                case Instruction.RADIO_SEARCH:
                case Instruction.RADIO_TUNE:
                    // Query words are space separated and mode is glued to the channel, so station
                    // S, channel C and mode M give "S CM ". Mode is ignored when there is no
                    // channel.
                    final StringBuilder key = new StringBuilder();
                    if (!TextUtils.isEmpty(radioDomain.getStation()))
                        key.append(radioDomain.getStation()).append(" ");
                    if (!TextUtils.isEmpty(radioDomain.getChannel())) {
                        key.append(radioDomain.getChannel());
                        if (!TextUtils.isEmpty(radioDomain.getMode()))
                            key.append(radioDomain.getMode());
                        key.append(" ");
                    }
                    // With no station or channel, the search falls back to the located city, or to
                    // the default city text when no location or no city is available.
                    if (TextUtils.isEmpty(key.toString())) {

                        //百度定位
                        String city = "广东";
                        BDLocation location = CommonUtil.getLocation();
                        if (location != null && !TextUtils.isEmpty(location.getCity())) {
                            // Drops the city suffix character so the query holds the bare name,
                            // e.g. 广州市 becomes 广州.
                            city = location.getCity().replace("市", "");
                        }
                        key.append(city);
                    }
                    // The search runs asynchronously, so the listener is called from this callback
                    // rather than from onHandler.
                    searchRadio(key.toString(), new IDataCallBack<RadioList>() {
                        @Override
                        public void onSuccess(@Nullable RadioList radioList) {
                            // A successful call is marked as success even when the list is empty,
                            // in which case no URLs, message or playlist are set.
                            result.setResult(1);
                            if (radioList != null && radioList.getRadios().size() > 0) {
                                List<URL> urls = new ArrayList<>();
                                List<Radio> radios = radioList.getRadios();
                                for (Radio radio : radios) {
                                    try {
                                        // Each radio whose 64 rate TS URL parses is added; a
                                        // malformed one is printed and left out of urls.
                                        URL url = new URL(radio.getRate64TsUrl());
                                        urls.add(url);
                                        // The message names only the first radio with a valid URL;
                                        // once it is set, later radios leave it alone.
                                        if (TextUtils.isEmpty(result.getMessage())) {
                                            msg.append(radio.getRadioName())
                                                    .append("\n正在播放")
                                                    .append(radio.getProgramName());
                                            result.setMessage(msg.toString());
                                        }
                                    } catch (MalformedURLException e) {
                                        e.printStackTrace();
                                    }
                                }
                                result.setUrls(urls);
                                // Replaces the domain bean with the converted playlist of all
                                // radios, including any left out of urls for a bad URL.
                                result.setObject(XiMaLaYaUtil.RadioToMusic(radios));
                            }
                            listener.onResult(result);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            result.setResult(0);
                            result.setCode(errorCode);
                            // Error code 1005 gets the key error text; every other code is
                            // reported as an empty search result.
                            if (errorCode == 1005) {
                                msg.append("获取密钥出错");
                            } else {
                                msg.append("搜索结果为空");
                            }
                            result.setMessage(msg.toString());
                            listener.onResult(result);
                        }
                    });
                    break;
                default:
                    listener.onResult(result);
                    break;
            }
        }
    }


    /**
     * Sends key as q and the count field as count; the outcome reaches the caller only through the
     * given callback.
     */
    private void searchRadio(String key, IDataCallBack<RadioList> radioListIDataCallBack) {
        Map<String, String> map = new HashMap<>();
        map.put("q", key);
        map.put("count", count + "");
        CommonRequest.getSearchedRadios(map, radioListIDataCallBack);
    }
}
