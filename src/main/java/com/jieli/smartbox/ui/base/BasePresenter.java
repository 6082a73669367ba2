/*
 * Contract for presenters, started through a single start call.
 */
package com.jieli.smartbox.ui.base;

public interface BasePresenter {
    void start();
}
