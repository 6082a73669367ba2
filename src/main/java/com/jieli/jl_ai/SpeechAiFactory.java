/*
 * Dispatches parsed NLU results to per-domain handlers held in modeMap and keyed by DomainEnum.
 * The constructor stores the context in CommonUtil, keeps the recognition and wake-up params, and
 * fills the map with a default handler for each of thirteen domains. replaceModeImpl swaps in or
 * adds a handler for one domain. filterResult picks one result from a list: it keeps only domains
 * that have a handler and chooses by priority, then by score. onHandler sends a result to the
 * handler whose domain value matches.
 */
package com.jieli.jl_ai;

import android.content.Context;
import android.os.Build;
import android.util.ArrayMap;

import com.jieli.jl_ai.baidu.bean.ResultsBean;
import com.jieli.jl_ai.baidu.nlu.NluRecognParams;
import com.jieli.jl_ai.baidu.wakeup.WakeUpParams;
import com.jieli.jl_ai.impl.AlarmImpl;
import com.jieli.jl_ai.impl.CalculatorImpl;
import com.jieli.jl_ai.impl.CalendarImpl;
import com.jieli.jl_ai.impl.InstructionImpl;
import com.jieli.jl_ai.impl.JokeImpl;
import com.jieli.jl_ai.impl.MusicImpl;
import com.jieli.jl_ai.impl.NovelImpl;
import com.jieli.jl_ai.impl.PersonImpl;
import com.jieli.jl_ai.impl.PlayerImpl;
import com.jieli.jl_ai.impl.RadioImpl;
import com.jieli.jl_ai.impl.StoryImpl;
import com.jieli.jl_ai.impl.VehicleInstructionImpl;
import com.jieli.jl_ai.impl.WeatherImpl;
import com.jieli.jl_ai.interfaces.INluHandler;
import com.jieli.jl_ai.util.CommonUtil;
import com.jieli.jl_ai.util.DomainEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 人机语音交互工厂
 */

public class SpeechAiFactory implements INluHandler<ResultsBean> {
    private Map<DomainEnum, INluHandler<ResultsBean>> modeMap;
    private volatile boolean isHandlerNluResult;
    private NluRecognParams recognParams;
    private WakeUpParams wakeUpParams;

    /**
     * 优先回复列表
     */
    private DomainEnum[] mPriority = {DomainEnum.PLAYER,
            DomainEnum.INSTRUCTION,
            DomainEnum.MUSIC,
            DomainEnum.RADIO
    };

    public SpeechAiFactory(Context context) {
        this(context, new NluRecognParams(), new WakeUpParams());
    }

    public SpeechAiFactory(Context context, NluRecognParams recognParams, WakeUpParams wakeUpParams) {
        CommonUtil.setMainContext(context);
        this.recognParams = recognParams;
        this.wakeUpParams = wakeUpParams;
        // android.util.ArrayMap exists only from API 19 (KITKAT), so older devices fall back to
        // HashMap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            modeMap = new ArrayMap<>();
        } else {
            modeMap = new HashMap<>();
        }
        setDefaultMode();
    }


    /**
     * 替换实现方式
     *
     * @param oldImpl 原实现
     * @param newImpl 新实现
     */
    public void replaceModeImpl(DomainEnum oldImpl, INluHandler<ResultsBean> newImpl) {
        // Map.put replaces the handler for a domain that is already mapped and adds one for a new
        // domain. Any domain added this way also passes the filter in filterResult.
        modeMap.put(oldImpl, newImpl);
    }

    public boolean isHandlerNluResult() {
        return isHandlerNluResult;
    }

    public void setHandlerNluResult(boolean handlerNluResult) {
        isHandlerNluResult = handlerNluResult;
    }

    /**
     * 处理技能
     *
     * @param object 语义结果
     * @param listener 结果监听
     */
    @Override
    public void onHandler(ResultsBean object, HandlerResultListener listener) {
        // A result is matched by comparing each key's string value with its domain. With no match
        // nothing is called, and the listener is never invoked.
        for (Map.Entry<DomainEnum, INluHandler<ResultsBean>> entry : modeMap.entrySet()) {
            if (entry.getKey().getValue().equals(object.getDomain())) {
                entry.getValue().onHandler(object, listener);
                break;
            }
        }
    }

    /**
     * 设置默认的技能
     */
    private void setDefaultMode() {
        modeMap.put(DomainEnum.WEATHER, new WeatherImpl());//天气
        modeMap.put(DomainEnum.CALENDAR, new CalendarImpl());//日历
        modeMap.put(DomainEnum.CALCULATOR, new CalculatorImpl());//计算器
        modeMap.put(DomainEnum.MUSIC, new MusicImpl());//音乐
        modeMap.put(DomainEnum.RADIO, new RadioImpl());//电台
        modeMap.put(DomainEnum.PLAYER, new PlayerImpl());//播放控制
        modeMap.put(DomainEnum.INSTRUCTION, new InstructionImpl());//手机指令
        modeMap.put(DomainEnum.JOKE, new JokeImpl());//笑话
        modeMap.put(DomainEnum.STORY, new StoryImpl());//故事
        modeMap.put(DomainEnum.PERSON, new PersonImpl());//人物百科
        modeMap.put(DomainEnum.NOVEL, new NovelImpl());//小说
        modeMap.put(DomainEnum.ALARM, new AlarmImpl());//闹钟
        modeMap.put(DomainEnum.VEHICLE_INSTRUCTION, new VehicleInstructionImpl());//车载指令
    }

    public NluRecognParams getNluRecognParams() {
        return recognParams;
    }

    public void setRecognParams(NluRecognParams recognParams) {
        this.recognParams = recognParams;
    }

    public WakeUpParams getWakeUpParams() {
        return wakeUpParams;
    }

    public void setWakeUpParams(WakeUpParams wakeUpParams) {
        this.wakeUpParams = wakeUpParams;
    }

    /**
     * 结果过滤处理
     *
     * @param body 语义列表
     * @return 符合条件的一个结果
     */
    public ResultsBean filterResult(List<ResultsBean> body) {
        return filterResult(body, null);
    }

    /**
     * 结果过滤处理
     *
     * @param body 语义列表
     * @param priority 指定的回复优先级，若未指定，则取评分最高的结果
     * @return 符合条件的一个结果
     */
    public ResultsBean filterResult(List<ResultsBean> body, DomainEnum[] priority) {
        // A null list returns null. So does a list in which no entry has a mapped domain.
        if (body == null) return null;
        ResultsBean result = null;
        List<ResultsBean> filterList = new ArrayList<>();
        boolean isExists;
        DomainEnum domainEnum;
        for (ResultsBean bean : body) {//过滤没有实现方式的语义结构
            isExists = false;
            domainEnum = DomainEnum.getDoMain(bean.getDomain());
            // A domain that DomainEnum.getDoMain does not recognise gives null and is dropped, as
            // is a known domain with no handler in modeMap.
            if (domainEnum != null) isExists = modeMap.containsKey(domainEnum);
            if (!isExists) continue;
            filterList.add(bean);
        }

        if (filterList.size() > 0) {
            // A single remaining entry is returned as is. The priority list is ignored in that
            // case.
            if (filterList.size() == 1) {
                result = filterList.get(0);
            } else {
                Collections.sort(filterList, new Comparator<ResultsBean>() {//根据评分降序
                    @Override
                    public int compare(ResultsBean o1, ResultsBean o2) {
                        // Sorts scores in descending order, for example 0.4, 0.9, 0.7 becomes 0.9,
                        // 0.7, 0.4. Collections.sort is stable, so equal scores keep their input
                        // order.
                        return o2.getScore() > o1.getScore() ? 1 : (o2.getScore() == o1.getScore() ? 0 : -1);
                    }
                });
                // Priority beats score. The first domain in priority that appears at all wins, taking its
                // highest-scored entry. For example, priority = {PLAYER, MUSIC} with MUSIC 0.9 and PLAYER
                // 0.3 returns PLAYER 0.3.
                if (priority != null) {
                    for (DomainEnum priorityDomain : priority) {
                        for (ResultsBean bean : filterList) {
                            domainEnum = DomainEnum.getDoMain(bean.getDomain());
                            if (domainEnum != null && domainEnum.compareTo(priorityDomain) == 0) {
                                result = bean;
                                break;
                            }
                        }
                        if (result != null) break;
                    }
                }
                // Without a priority list, or when none of its domains is present, this takes the
                // highest score. The one-argument filterResult always ends here when more than one
                // entry remains.
                if (result == null) {
                    result = filterList.get(0);
                }
            }
        }
        return result;
    }
}
