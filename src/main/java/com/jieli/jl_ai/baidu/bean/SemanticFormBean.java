/*
 * Holds the semantic_form part of a merged NLU result: app id, error number, parsed and raw text,
 * and the list of scored domain results.
 */
package com.jieli.jl_ai.baidu.bean;

import java.util.List;

/**
 * The semantic_form section of a merged NLU result.
 */
public class SemanticFormBean {

    private int appid;
    private int err_no;
    private String parsed_text;
    private String raw_text;
    /**
     * Only results has a getter, so readers go through this list. It stays null until setResults
     * is called.
     */
    private List<ResultsBean> results;

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public void setErr_no(int err_no) {
        this.err_no = err_no;
    }

    public void setParsed_text(String parsed_text) {
        this.parsed_text = parsed_text;
    }

    public void setRaw_text(String raw_text) {
        this.raw_text = raw_text;
    }

    public List<ResultsBean> getResults() {
        return results;
    }

    public void setResults(List<ResultsBean> results) {
        this.results = results;
    }
}
