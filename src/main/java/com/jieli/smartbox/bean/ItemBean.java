/*
 * Holds one list row: a title, an int value, a resource id, a type and two strings, each read and
 * written only through its getter and setter. Nothing is checked or defaulted beyond Java's zero
 * and null, so an unset title or text stays null.
 */
package com.jieli.smartbox.bean;

/**
 * 列表项数据（标题、数值、图标、类型、示例内容）
 */
public class ItemBean {
    private String title;
    private int value;
    private int resId;
    private int type;
    private String content;
    private String text;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
