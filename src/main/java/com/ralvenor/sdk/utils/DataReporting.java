/*
 * Sends role data to the DATA_REPORT endpoint. Every top-level key of the given JSON object is
 * copied into a parameter map, and the session fields from Global are added. The map is then
 * posted as a query-style string on a new thread, without reading the reply.
 */
package com.ralvenor.sdk.utils;

import android.content.Context;

import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.base.utils.AppUtil;
import com.ralvenor.sdk.http.HttpRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 角色数据上报（创建角色、升级）
 */
public class DataReporting {

    private static volatile DataReporting instance;

    public static DataReporting getInstance() {
        if (instance == null) {
            synchronized (DataReporting.class) {
                if (instance == null) {
                    instance = new DataReporting();
                }
            }
        }
        return instance;
    }

    /**
     * 把角色的各字段连同 app_id、channel_id、user_id、token 发到 client/role，子线程发送，不处理结果
     */
    public void reporting(JSONObject role, Context context) {
        // The map is built on the caller's thread, so keys added to role after this call are not
        // sent.
        final HashMap<String, Object> params = new HashMap<>();
        Iterator<String> keys = role.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, role.opt(key));
        }
        // These puts come after the role keys, so a role field named app_id, channel_id, user_id
        // or token is overwritten by the Global value.
        params.put("app_id", Global.getInstance().getAppId());
        params.put("channel_id", Global.getInstance().getChannel_id());
        params.put("user_id", Global.getInstance().getUser_id());
        params.put("token", Global.getInstance().getToken());
        final String url = TzApi.DATA_REPORT;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpRequest.sendPost(url, AppUtil.createLinkStringByGet(params), true);
            }
        }).start();
    }
}
