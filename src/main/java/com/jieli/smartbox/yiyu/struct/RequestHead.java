/*
 * Header of an outgoing request, pairing the access token and the API account; both start as fresh
 * empty objects so getters are non-null.
 */
package com.jieli.smartbox.yiyu.struct;

public class RequestHead {
    private AccessToken accessToken = null;
    private ApiAccount apiAccount = null;

    /**
     * ask overwrites both fields after construction, so these defaults are only placeholders until
     * then.
     */
    public RequestHead() {
        accessToken = new AccessToken();
        apiAccount = new ApiAccount();


    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public ApiAccount getApiAccount() {
        return apiAccount;
    }
    public void setApiAccount(ApiAccount apiAccount) {
        this.apiAccount = apiAccount;
    }
}
