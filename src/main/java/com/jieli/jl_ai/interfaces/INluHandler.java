/*
 * Defines the handler that receives one parsed NLU result and reports its SpeechAiResult through a
 * nested listener callback.
 */
package com.jieli.jl_ai.interfaces;

import com.jieli.jl_ai.baidu.bean.ResultsBean;
import com.jieli.jl_ai.bean.SpeechAiResult;

/**
 * NLU结果处理器
 * @param <T> NLU结果
 */
public interface INluHandler<T extends ResultsBean> {
    interface HandlerResultListener{
        void onResult(SpeechAiResult result);
    }
    void onHandler(T t, HandlerResultListener listener);
}
