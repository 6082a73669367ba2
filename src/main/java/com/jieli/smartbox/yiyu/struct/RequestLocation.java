package com.jieli.smartbox.yiyu.struct;

/**
 * 请求的位置信息（未填写时发送空对象）
 */
public class RequestLocation {
}
