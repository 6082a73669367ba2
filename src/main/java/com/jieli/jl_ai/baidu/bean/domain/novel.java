/*
 * Deserializes novel search parameters with Gson. Text fields and the chapter number come from
 * JSON keys of the same name, while genre and keywords are kept as Gson JsonArray trees, so their
 * elements stay unconverted JSON values. parseJson logs both the raw input and the parsed result.
 */
package com.jieli.jl_ai.baidu.bean.domain;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.jieli.jl_ai.baidu.util.JsonKey;
import com.jieli.jl_ai.util.Debug;

public class novel implements JsonKey {

    private String name;
    /**
     * Read as an int, so a non-numeric chapter value makes Gson throw and the whole parse return
     * null; when the key is absent it stays 0.
     */
    private int chapter;
    private String sence;
    private String crowd;
    private String author;
    private String limit;
    private JsonArray genre;
    private JsonArray keywords;

    /**
     * Returns null for null or empty input and, after printing the stack trace, for any exception
     * while parsing. The log line uses toString, where the two JsonArray fields print as JSON
     * text.
     */
    public static novel parseJson(String string) {
        Debug.e("novel：", "---" + string);
        novel result = null;
        if (TextUtils.isEmpty(string)) {
            return null;
        } else {

            try {
                Gson gson = new GsonBuilder().create();
                result = gson.fromJson(string, novel.class);
            } catch (Exception e) {
                e.printStackTrace();

            }

            Debug.e("novel：", result!=null?result.toString():"");
        }
        return result;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JsonArray getGenre() {
        return genre;
    }

    public void setGenre(JsonArray genre) {
        this.genre = genre;
    }

    public int getChapter() {
        return chapter;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public String getSence() {
        return sence;
    }

    public void setSence(String sence) {
        this.sence = sence;
    }

    public String getCrowd() {
        return crowd;
    }

    public void setCrowd(String crowd) {
        this.crowd = crowd;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public JsonArray getKeywords() {
        return keywords;
    }

    public void setKeywords(JsonArray keywords) {
        this.keywords = keywords;
    }

    @Override
    public String toString() {
        return "novel{" +
                "name='" + name + '\'' +
                ", genre=" + genre +
                ", chapter=" + chapter +
                ", sence='" + sence + '\'' +
                ", crowd='" + crowd + '\'' +
                ", author='" + author + '\'' +
                ", limit='" + limit + '\'' +
                ", keywords=" + keywords +
                '}';
    }
}
