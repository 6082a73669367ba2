/*
 * Wraps a LeakCanary RefWatcher: the Application constructor installs LeakCanary and keeps its
 * watcher, while the no-argument constructor leaves it null so watch silently does nothing.
 */
package com.jieli.smartbox.util;

import android.app.Application;

import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

/**
 * LeakCanary管理类
 */
public class LeakCanaryManager {

    private RefWatcher mRefWatcher;

    public LeakCanaryManager(Application application) {
        mRefWatcher = LeakCanary.install(application);
    }

    public LeakCanaryManager() {
    }

    /**
     * 检测对象是否泄漏
     *
     * @param watcherObj 需要被检测的对象
     */
    public void watch(Object watcherObj) {
        if (mRefWatcher != null) {
            mRefWatcher.watch(watcherObj);
        }
    }
}
