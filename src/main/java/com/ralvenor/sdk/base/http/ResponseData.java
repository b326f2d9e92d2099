/*
 * Immutable carrier for one parsed server reply; the three fields are set only by the constructor
 * and read through getters.
 */
package com.ralvenor.sdk.base.http;

/**
 * 服务端返回的 code、msg、data
 */
public class ResponseData {

    /**
     * HttpRequest treats 0 here as success and passes any other value to onFailure.
     */
    private int code;
    private String msg;
    private String data;

    public ResponseData(int code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
