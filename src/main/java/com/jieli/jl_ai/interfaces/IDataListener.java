package com.jieli.jl_ai.interfaces;

/**
 * 数据监听器
 * @param <T> Bean
 */
public interface IDataListener<T> {
    /**
     * Failures report a numeric error code and a readable message instead of a result.
     */
    void onSuccess(T t);
    void onError(int code, String message);
}
