package com.jieli.jl_ai.util;

/**
 * 常量
 */
public interface IConstant {
    /**
     * NLU 语义分析结果
     */
    int MSG_NLU_RESULT = 2333;
}
