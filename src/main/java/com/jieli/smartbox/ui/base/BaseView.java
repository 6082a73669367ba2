/*
 * View contract that receives its presenter through setmPresenter.
 */
package com.jieli.smartbox.ui.base;

public interface BaseView<T> {
    void setmPresenter(T t);
}
