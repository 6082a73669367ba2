/*
 * Turns the slots of a music NLU answer into a bean. parseJson logs its input, builds a new Gson
 * on each call, and returns the filled bean; the getters then read it slot by slot. toString shows
 * only five of the twelve slots, so a logged bean can look emptier than it is.
 */
package com.jieli.jl_ai.baidu.bean.domain;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jieli.jl_ai.util.Debug;

import java.util.Arrays;

/**
 * Gson fills the music slots by field name. byartist and tag must be JSON arrays of strings, or
 * the parse yields null.
 */
public class music {

    /**
     * Gson leaves a field at its default when its key is missing, so byartist and tag can be null
     * and must be checked before indexing.
     */
    private String[] byartist;
    private String name;
    private String album;
    private String genre;
    private String[] tag;
    private String country;
    private String audience;
    private String mood;
    private String tv;
    private String program;
    private String opera;
    private String instrument;

    /**
     * Null or empty text returns null. A Gson exception is printed and swallowed, which leaves
     * null.
     */
    public static music parseJson(String string) {
        // Logged before the empty check, so a null input still appears in the log, as "---null".
        Debug.e("music：", "---" + string);
        music result = null;
        if (TextUtils.isEmpty(string)) {
            return null;
        } else {
            try {
                Gson gson = new GsonBuilder().create();
                // A whitespace-only string gets past TextUtils.isEmpty, but Gson reads it as an
                // empty document and returns null, so result stays null without an exception.
                result = gson.fromJson(string, music.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Logs an empty string instead of calling toString on a null result.
            Debug.e("music：", result != null ? result.toString() : "");
        }
        return result;
    }

    public String[] getByartist() {
        return byartist;
    }

    public String getName() {
        return name;
    }

    public String getAlbum() {
        return album;
    }

    public String getGenre() {
        return genre;
    }

    public String[] getTag() {
        return tag;
    }

    public String getCountry() {
        return country;
    }

    public String getAudience() {
        return audience;
    }

    public String getMood() {
        return mood;
    }

    public String getTv() {
        return tv;
    }

    public String getProgram() {
        return program;
    }

    public String getOpera() {
        return opera;
    }

    public String getInstrument() {
        return instrument;
    }

    @Override
    public String toString() {
        return "music{" +
                "byartist=" + Arrays.toString(byartist) +
                ", name='" + name + '\'' +
                ", album='" + album + '\'' +
                ", genre='" + genre + '\'' +
                ", tag=" + Arrays.toString(tag) +
                '}';
    }
}
