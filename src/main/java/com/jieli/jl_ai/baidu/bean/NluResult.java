/*
 * Pairs a raw JSON string with a merged-result object; nothing here parses originalJson, so
 * whoever sets the two must keep them consistent.
 */
package com.jieli.jl_ai.baidu.bean;

public class NluResult {

    private String originalJson;
    private MergedResBean merged_res;

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public MergedResBean getMerged_res() {
        return merged_res;
    }

    public void setMerged_res(MergedResBean merged_res) {
        this.merged_res = merged_res;
    }


}
