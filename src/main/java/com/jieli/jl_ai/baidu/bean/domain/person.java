/*
 * Deserializes a person query with Gson into four strings taken from JSON keys of the same name,
 * one of which is also called person.
 */
package com.jieli.jl_ai.baidu.bean.domain;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jieli.jl_ai.baidu.util.JsonKey;
import com.jieli.jl_ai.util.Debug;

public class person implements JsonKey {

    private String name;
    private String focus;
    private String title;
    /**
     * Shares the class name, but Gson still fills it from the JSON key person like any other
     * field.
     */
    private String person;

    /**
     * Returns null at once for null or empty input; a parse exception is printed and result stays
     * null. The raw string and the parsed object are both logged under the same tag. Example:
     * {"name":"x","title":"y"} sets name and title and leaves focus and person null.
     */
    public static person parseJson(String string) {
        Debug.e("person：", "---" + string);
        person result = null;
        if (TextUtils.isEmpty(string)) {
            return null;
        } else {
            try {
                Gson gson = new GsonBuilder().create();
                result = gson.fromJson(string, person.class);
            } catch (Exception e) {
                e.printStackTrace();

            }
            Debug.e("person：", result!=null?result.toString():"");
        }
        return result;
    }


    public void setPerson(String value) {
        this.person = value;
    }

    public String getPerson() {
        return person;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFocus() {
        return focus;
    }

    public void setFocus(String focus) {
        this.focus = focus;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "person{" +
                "name='" + name + '\'' +
                ", focus='" + focus + '\'' +
                ", title='" + title + '\'' +
                ", person='" + person + '\'' +
                '}';
    }
}
