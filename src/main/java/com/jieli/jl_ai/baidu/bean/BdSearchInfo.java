package com.jieli.jl_ai.baidu.bean;

import java.util.List;

/**
 * Baidu music search (catalogSug) reply; error_code 22000 means success.
 */
public class BdSearchInfo {

    private int error_code;
    private List<SongBean> song;

    public int getError_code() {
        return error_code;
    }

    public List<SongBean> getSong() {
        return song;
    }
}
