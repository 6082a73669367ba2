/*
 * Top-level body that ask serializes with Gson and posts. It bundles the header, NLP input,
 * location, extra parameters and the simpleView flag. The constructor creates every part, so ask
 * can call getRequestHead() and fill it without null checks.
 */
package com.jieli.smartbox.yiyu.struct;

import java.util.ArrayList;
import java.util.List;

public class ServiceRequest {

    private RequestHead requestHead = null;
    private NlpData nlpData = null;
    private RequestLocation location = null;
    /**
     * An empty list serializes as an empty JSON array rather than being left out.
     */
    private List<CommonAttribute> extParams = null;
    /**
     * Sent as true by default; ask never changes it.
     */
    private boolean simpleView = true;

    public ServiceRequest() {
        requestHead = new RequestHead();
        nlpData = new NlpData();
        location = new RequestLocation();
        extParams = new ArrayList<>();
    }

    public RequestHead getRequestHead() {
        return requestHead;
    }
    public void setRequestHead(RequestHead requestHead) {
        this.requestHead = requestHead;
    }

    public NlpData getNlpData() {
        return nlpData;
    }
    public void setNlpData(NlpData nlpData) {
        this.nlpData = nlpData;
    }

    /**
     * The getter and setter names differ from the field name location, which Gson uses as the JSON
     * key.
     */
    public RequestLocation getRequestLocation() {
        return location;
    }
    public void setRequestLocation(RequestLocation location) {
        this.location = location;
    }

    public List<CommonAttribute> getExtParams() {
        return extParams;
    }
    public void setExtParams(List<CommonAttribute> extParams) {
        this.extParams = extParams;
    }

    public boolean getSimpleView() {
        return simpleView;
    }
    public void setSimpleView(boolean simpleView) {
        this.simpleView = simpleView;
    }
}
