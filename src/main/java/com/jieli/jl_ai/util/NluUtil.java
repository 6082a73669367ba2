/*
 * Turns an NLU JSON string into NluResult beans by walking merged_res, then semantic_form, then
 * the results array. parseNluResult reads the top-level fields and passes each array entry to
 * parseResult. parseResult reads domain, intent and score, then picks a domain-specific parser for
 * the object field by matching the domain string. Missing keys leave fields unset. JSON errors are
 * logged rather than thrown: the whole result stops being filled, and a single entry is dropped.
 */
package com.jieli.jl_ai.util;

import android.text.TextUtils;

import com.jieli.jl_ai.baidu.bean.MergedResBean;
import com.jieli.jl_ai.baidu.bean.NluResult;
import com.jieli.jl_ai.baidu.bean.ResultsBean;
import com.jieli.jl_ai.baidu.bean.SemanticFormBean;
import com.jieli.jl_ai.baidu.bean.domain.alarm;
import com.jieli.jl_ai.baidu.bean.domain.calculator;
import com.jieli.jl_ai.baidu.bean.domain.calendar;
import com.jieli.jl_ai.baidu.bean.domain.flight;
import com.jieli.jl_ai.baidu.bean.domain.instruction;
import com.jieli.jl_ai.baidu.bean.domain.joke;
import com.jieli.jl_ai.baidu.bean.domain.map;
import com.jieli.jl_ai.baidu.bean.domain.music;
import com.jieli.jl_ai.baidu.bean.domain.novel;
import com.jieli.jl_ai.baidu.bean.domain.person;
import com.jieli.jl_ai.baidu.bean.domain.player;
import com.jieli.jl_ai.baidu.bean.domain.radio;
import com.jieli.jl_ai.baidu.bean.domain.story;
import com.jieli.jl_ai.baidu.bean.domain.train;
import com.jieli.jl_ai.baidu.bean.domain.vehicle_instruction;
import com.jieli.jl_ai.baidu.bean.domain.weather;
import com.jieli.jl_ai.baidu.util.JsonKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nlu 语义分析结果解析类
 */
public class NluUtil implements JsonKey {

    /**
     * 解析Nlu结果
     * @param result  nlu结果
     * @return 可执行信息的BEAN
     */
    public static NluResult parseNluResult(String result) {
        NluResult nluResult = null;
        // Null or empty input returns null. Any other input returns an NluResult holding the
        // original JSON even if parsing fails, e.g. "abc" gives a bean with only originalJson set.
        if(!TextUtils.isEmpty(result)){
            nluResult = new NluResult();
            nluResult.setOriginalJson(result);
            try {
                JSONObject obj = new JSONObject(result);
                if(obj.has("merged_res")){
                    MergedResBean mergedResBean = new MergedResBean();
                    // merged_res is read with getString and re-parsed, so it is accepted both as a
                    // nested object and as a string that contains JSON; semantic_form and results
                    // are handled the same way.
                    JSONObject data = new JSONObject(obj.getString("merged_res"));
                    if(data.has("semantic_form")){
                        SemanticFormBean semanticFormBean = new SemanticFormBean();
                        JSONObject form = new JSONObject(data.getString("semantic_form"));
                        if(form.has("appid")){
                            // A value that cannot be read as an int throws JSONException, caught
                            // below, which ends parsing before setMerged_res, so merged_res stays
                            // unset.
                            semanticFormBean.setAppid(form.getInt("appid"));
                        }
                        if(form.has("err_no")){
                            semanticFormBean.setErr_no(form.getInt("err_no"));
                        }
                        if(form.has("parsed_text")){
                            semanticFormBean.setParsed_text(form.getString("parsed_text"));
                        }
                        if(form.has("raw_text")){
                            semanticFormBean.setRaw_text(form.getString("raw_text"));
                        }
                        if(form.has("results")){
                            JSONArray array = new JSONArray(form.getString("results"));
                            int size = array.length();
                            List<ResultsBean> resultsBeans = null;
                            // An empty array leaves results null rather than an empty list.
                            if(size > 0) {
                                resultsBeans = new ArrayList<>();
                                for (int index = 0; index < size; index++) {
                                    String string = array.getString(index);
                                    // parseResult returns null for an entry it cannot parse; such
                                    // entries are dropped, so one bad entry does not fail the
                                    // rest.
                                    ResultsBean resultsBean = parseResult(string);
                                    if (resultsBean != null) {
                                        resultsBeans.add(resultsBean);
                                    }
                                }
                               // If every entry was dropped, results also stay null, so callers
                               // see the same state as for an empty array.
                               if(resultsBeans.size() > 0){
                                   semanticFormBean.setResults(resultsBeans);
                               }
                            }
                        }
                        // The semantic form is attached only when the key exists; a merged_res
                        // without it still produces a MergedResBean with no semantic form.
                        mergedResBean.setSemantic_form(semanticFormBean);
                    }
                    nluResult.setMerged_res(mergedResBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return nluResult;
    }

    /**
     * 解析nlu的每个指令结果
     * @param result  nlu指令结果
     * @return 可执行信息的bean
     */
    public static ResultsBean parseResult(String result){
        ResultsBean resultsBean = null;
        // Null or empty input returns null, and a JSON error also returns null, discarding domain,
        // intent or score already set.
        if(!TextUtils.isEmpty(result)){
            resultsBean = new ResultsBean();
            try {
                JSONObject object = new JSONObject(result);
                if(object.has("domain")){
                    resultsBean.setDomain(object.getString("domain"));
                }
                if(object.has("intent")){
                    resultsBean.setIntent(object.getString("intent"));
                }
                if(object.has("score")){
                    resultsBean.setScore(object.getDouble("score"));
                }
                if(object.has("object")){
                    Object tObject;
                    // object is always read as a string, whatever its JSON type, and each domain
                    // parser receives that text.
                    String oStr = object.getString("object");
                    String domain = resultsBean.getDomain();
                    // The object field is set only when both the object text and the domain are
                    // non-empty.
                    if(!TextUtils.isEmpty(oStr) && !TextUtils.isEmpty(domain)){
                        // The raw text is the default, so for a domain with no branch below,
                        // getObject returns a String; for a matched domain it returns whatever
                        // that parser returns.
                        tObject = oStr;
                        // Domains are matched against the simple class names of the domain beans,
                        // e.g. domain "weather" selects weather. Renaming one of these classes
                        // changes which domain it matches.
                        if(domain.equals(weather.class.getSimpleName())){
                            // The branches through map call parseJson on a new instance; the
                            // remaining branches call parseJson statically.
                            tObject = new weather().parseJson(oStr);
                        }else if(domain.equals(calendar.class.getSimpleName())){
                            tObject = new calendar().parseJson(oStr);
                        }else if(domain.equals(train.class.getSimpleName())){
                            tObject = new train().parseJson(oStr);
                        }else if(domain.equals(flight.class.getSimpleName())){
                            tObject = new flight().parseJson(oStr);
                        }else if(domain.equals(calculator.class.getSimpleName())){
                            tObject = new calculator().parseJson(oStr);
                        }else if(domain.equals(map.class.getSimpleName())){
                            tObject = new map().parseJson(oStr);
                        }else if(domain.equals(music.class.getSimpleName())){
                            tObject = music.parseJson(oStr);
                        }else if(domain.equals(radio.class.getSimpleName())){
                            tObject = radio.parseJson(oStr);
                        }else if(domain.equals(player.class.getSimpleName())){
                            tObject = player.parseJson(oStr);
                        }else if(domain.equals(instruction.class.getSimpleName())){
                            tObject = instruction.parseJson(oStr);
                        }else if(domain.equals(vehicle_instruction.class.getSimpleName())){
                            tObject = vehicle_instruction.parseJson(oStr);
                        }else if(domain.equals(joke.class.getSimpleName())){
                            tObject = joke.parseJson(oStr);
                        }else if(domain.equals(person.class.getSimpleName())){
                            tObject = person.parseJson(oStr);
                        }else if(domain.equals(novel.class.getSimpleName())){
                            tObject = novel.parseJson(oStr);
                        }else if(domain.equals(story.class.getSimpleName())){
                            tObject = story.parseJson(oStr);
                        }else if(domain.equals(alarm.class.getSimpleName())){
                            tObject = alarm.parseJson(oStr);
                        }
                        resultsBean.setObject(tObject);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Nulling here lets parseNluResult drop this entry instead of keeping a
                // half-filled bean.
                resultsBean = null;
            }
        }
        return resultsBean;
    }
}
