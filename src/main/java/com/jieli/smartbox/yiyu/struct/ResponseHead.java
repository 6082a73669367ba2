/*
 * Header of a service reply: the echoed account, timing values and status/error strings. Each
 * field gets a non-null default, so a reply without a header still yields readable values: an
 * empty account, zero times and empty strings.
 */
package com.jieli.smartbox.yiyu.struct;

public class ResponseHead {
    private ApiAccount apiAccount = null;
    /**
     * Boxed Long initialized to 0, so unboxing it is safe until a setter or the parsed JSON sets
     * null.
     */
    private Long responseTimestamp = 0l;		//response timestamp
    private Long serviceTimeInMs = 0l;

    /**
     * These start empty; an empty string means the reply carried no such value.
     */
    private String statusCode = "";
    private String errorCode = "";
    private String errorMsg = "";

    public ResponseHead() {
        apiAccount = new ApiAccount();
    }

    public ApiAccount getApiAccount() {
        return apiAccount;
    }
    public void setApiAccount(ApiAccount apiAccount) {
        this.apiAccount = apiAccount;
    }

    public Long getResponseTimestamp() {
        return responseTimestamp;
    }
    public void setResponseTimestamp(Long responseTimestamp) {
        this.responseTimestamp = responseTimestamp;
    }

    public Long getServiceTimeInMs() {
        return serviceTimeInMs;
    }
    public void setServiceTimeInMs(Long serviceTimeInMs) {
        this.serviceTimeInMs = serviceTimeInMs;
    }

    public String getStatusCode() {
        return statusCode;
    }
    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

}
