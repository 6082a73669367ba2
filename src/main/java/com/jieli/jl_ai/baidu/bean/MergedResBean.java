/*
 * Wraps a single semantic-form object under the semantic_form name, with only a getter and setter.
 */
package com.jieli.jl_ai.baidu.bean;

public class MergedResBean {

    private SemanticFormBean semantic_form;


    public SemanticFormBean getSemantic_form() {
        return semantic_form;
    }

    public void setSemantic_form(SemanticFormBean semantic_form) {
        this.semantic_form = semantic_form;
    }


}
