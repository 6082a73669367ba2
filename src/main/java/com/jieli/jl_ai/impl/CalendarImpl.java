/*
 * Answers a calendar request by passing the parsed answer text back to the listener, with its
 * domain looked up from the result's domain string.
 */
package com.jieli.jl_ai.impl;

import android.text.TextUtils;

import com.jieli.jl_ai.baidu.bean.ResultsBean;
import com.jieli.jl_ai.baidu.bean.domain.calendar;
import com.jieli.jl_ai.bean.SpeechAiResult;
import com.jieli.jl_ai.interfaces.INluHandler;
import com.jieli.jl_ai.util.DomainEnum;

public class CalendarImpl implements INluHandler<ResultsBean> {
    @Override
    public void onHandler(ResultsBean object, HandlerResultListener listener) {
        // Any exception here, such as a failed cast of the parsed object, is printed and ends the
        // call with no reply. An empty answer or a null listener also gets no reply.
        try {
            calendar obj = (calendar) object.getObject();
            if (null != obj) {
                String message = obj.getANSWER();
                if (!TextUtils.isEmpty(message)) {
                    SpeechAiResult spResult = new SpeechAiResult();
                    spResult.setResult(1);
                    spResult.setDomain(DomainEnum.getDoMain(object.getDomain()));
                    spResult.setObject(obj);
                    spResult.setMessage(message);
                    if (null != listener) {
                        listener.onResult(spResult);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
