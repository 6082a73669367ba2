package com.jieli.smartbox.yiyu.struct;

public class CommonAttribute {
    private String attrName = "";
    private String attrValue = "";

    public String getAttrName() {
        return attrName;
    }
    public void setAttrName(String attrName) {
        this.attrName = attrName;
    }

    public String getAttrValue() {
        return attrValue;
    }
    public void setAttrValue(String attrValue) {
        this.attrValue = attrValue;
    }
}
