/*
 * Holds one attribute value, read-only here and empty until filled.
 */
package com.jieli.smartbox.yiyu.struct;

public class CommonAttribute {
    private String attrValue = "";

    public String getAttrValue() {
        return attrValue;
    }
}
