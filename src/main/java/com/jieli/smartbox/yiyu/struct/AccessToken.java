/*
 * Holds the nonce, creation time and private key of an access token as strings that start empty
 * rather than null; the private key can be set but has no getter here.
 */
package com.jieli.smartbox.yiyu.struct;

public class AccessToken {
    private String nonce = "";
    private String createdTime = "";
    private String privateKey = "";

    public String getNonce() {
        return nonce;
    }
    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getCreatedTime() {
        return createdTime;
    }
    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }
}
