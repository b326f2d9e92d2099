package com.ralvenor.sdk.http.callback;

/**
 * HttpRequest 的回调，在主线程执行。
 * onResponse 收到 code 为 0 的整段返回；onFailure 收到服务端的错误码和信息，
 * 网络异常、HTTP 错误或返回不是 JSON 对象时 code 为 0。
 */
public abstract class CallBackUtil {

    public abstract void onResponse(String response);

    public abstract void onFailure(int code, String msg);
}
