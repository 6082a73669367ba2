/*
 * Answers a calculator request by passing the parsed answer text straight back to the listener.
 */
package com.jieli.jl_ai.impl;

import android.text.TextUtils;

import com.jieli.jl_ai.baidu.bean.ResultsBean;
import com.jieli.jl_ai.baidu.bean.domain.calculator;
import com.jieli.jl_ai.bean.SpeechAiResult;
import com.jieli.jl_ai.interfaces.INluHandler;
import com.jieli.jl_ai.util.DomainEnum;

public class CalculatorImpl implements INluHandler<ResultsBean> {
    @Override
    public void onHandler(ResultsBean object, INluHandler.HandlerResultListener listener) {
        // A reply is sent only when the parsed object exists and its answer is not empty;
        // otherwise nothing is sent, and a null listener also gets nothing. The reply's domain is
        // looked up from the result's own domain string.
        calculator obj = (calculator) object.getObject();
        if (null != obj) {
            String message = obj.getAnswer();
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
    }
}
