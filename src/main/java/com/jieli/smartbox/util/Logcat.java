package com.jieli.smartbox.util;

import com.jieli.jl_ai.util.Debug;

/**
 * 日志输出: the app's name for jl_ai's Debug (e, i, w to android.util.Log)
 */
public class Logcat extends Debug {
}
