/*
 * Runs one blocking HttpURLConnection exchange per call and turns the outcome into a single
 * CallBackUtil call. request wraps execute, which builds the address, sends the form body for POST
 * and returns the text of any 2xx reply. request then parses that body and sends it to onResponse
 * or onFailure through a main-looper Handler. The sendPost overload without a callback calls
 * execute directly and only logs the result. Calls share no state apart from the constant
 * timeouts.
 */
package com.ralvenor.sdk.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ralvenor.sdk.base.http.BaseHttpUtils;
import com.ralvenor.sdk.base.http.ResponseData;
import com.ralvenor.sdk.http.callback.CallBackUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 网络请求。请求在调用方的线程里同步执行（调用方都在子线程），回调切到主线程。
 * params 是 AppUtil.createLinkStringByGet 拼好的 a=1&b=2：GET 拼在 url 后面，POST 作为表单提交。
 * 代理走 JVM 的 http.proxyHost / http.proxyPort 设置。
 */
public class HttpRequest {

    private static final String TAG = "ralvenorSdk";
    /**
     * Milliseconds: up to 15 s to connect and 20 s waiting on a read, during which the caller's
     * thread is blocked.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;

    public static void sendGet(String url, String params, CallBackUtil callBack) {
        request("GET", url, params, callBack);
    }

    /**
     * 与 sendGet 相同的请求
     */
    public static void sendGetTwo(String url, String params, CallBackUtil callBack) {
        request("GET", url, params, callBack);
    }

    public static void sendPost(String url, String params, CallBackUtil callBack) {
        request("POST", url, params, callBack);
    }

    /**
     * 只发不管结果（日志上报等），isLog 为 true 时打印返回内容
     */
    public static void sendPost(String url, String params, boolean isLog) {
        // Every exception is logged and dropped, so the caller gets no sign of failure.
        try {
            String body = execute("POST", url, params);
            if (isLog) {
                Log.v(TAG, "POST " + url + " -> " + body);
            }
        } catch (Exception e) {
            Log.v(TAG, "POST " + url + " failed: " + e);
        }
    }

    private static void request(String method, String url, String params, final CallBackUtil callBack) {
        String body;
        try {
            body = execute(method, url, params);
        } catch (Exception e) {
            Log.v(TAG, method + " " + url + " failed: " + e);
            // Some exceptions carry no message, so their toString is used and onFailure does not
            // get empty text.
            String msg = TextUtils.isEmpty(e.getMessage()) ? e.toString() : e.getMessage();
            // Transport failures use code 0, the same code a reply gets when it cannot be parsed
            // into code, msg and data.
            deliverFailure(callBack, 0, msg);
            return;
        }
        Log.v(TAG, method + " " + url + " -> " + body);
        // 按 code、msg、data 判断结果：code 为 0（或没有）算成功
        ResponseData data = BaseHttpUtils.responseData(body);
        // A body that BaseHttpUtils cannot turn into ResponseData fails with code 0 and fixed text
        // instead of reaching onResponse.
        if (data == null) {
            deliverFailure(callBack, 0, "invalid response");
        } else if (data.getCode() == 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callBack.onResponse(body);
                }
            });
        } else {
            // For example, a reply with code 3 and msg x ends as onFailure(3, x) on the main
            // thread.
            deliverFailure(callBack, data.getCode(), data.getMsg());
        }
    }

    /**
     * Posting keeps onFailure on the main thread like onResponse; callBack must be non-null
     * because the posted task uses it.
     */
    private static void deliverFailure(final CallBackUtil callBack, final int code, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(code, msg);
            }
        });
    }

    /**
     * 发出请求并返回响应体；连不上、超时或 HTTP 错误时抛 IOException
     */
    private static String execute(String method, String url, String params) throws IOException {
        // Null params counts as empty, so a GET keeps the bare url and a POST sends a zero-length
        // body.
        if (params == null) {
            params = "";
        }
        String address = url;
        // With params a=1: url x becomes x?a=1, x?k=v becomes x?k=v&a=1, and x? or x?k=v& just
        // gets a=1 appended.
        if ("GET".equals(method) && params.length() > 0) {
            if (url.indexOf('?') < 0) {
                address = url + "?" + params;
            } else if (url.endsWith("?") || url.endsWith("&")) {
                address = url + params;
            } else {
                address = url + "&" + params;
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            // Caching is off so repeated identical GETs are not answered from a cache.
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept", "application/json");
            if ("POST".equals(method)) {
                // The length comes from the UTF-8 bytes, not from the string length, because
                // non-ASCII characters take several bytes.
                byte[] data = params.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Sends the exact byte count as Content-Length without buffering the body; this
                // must be set before getOutputStream.
                conn.setFixedLengthStreamingMode(data.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(data);
                    out.flush();
                } finally {
                    out.close();
                }
            }
            int status = conn.getResponseCode();
            // Non-2xx statuses become IOException, so onFailure receives text such as "HTTP 500"
            // with code 0.
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status);
            }
            return readAll(conn.getInputStream());
        } finally {
            // Disconnect runs on both the success and the failure path, after readAll has used up
            // the stream.
            conn.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            int len;
            while ((len = in.read(bytes)) != -1) {
                buffer.write(bytes, 0, len);
            }
            // Bytes are collected first and decoded once, so a multi-byte UTF-8 character split
            // across two 4096-byte reads still decodes correctly.
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
