package com.jieli.jl_ai.baidu.bean;

/**
 * One entry of semantic_form.results: the domain, the intent, the score and the domain's slots
 * (object, parsed into the domain bean by NluUtil).
 */
public class ResultsBean {

    private String domain;
    private String intent;
    private double score;
    private Object object;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
