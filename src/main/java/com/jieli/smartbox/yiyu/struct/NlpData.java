/*
 * Holds the input text of a request, set-only and empty until set.
 */
package com.jieli.smartbox.yiyu.struct;

public class NlpData {
    private String inputText = "";

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }
}
