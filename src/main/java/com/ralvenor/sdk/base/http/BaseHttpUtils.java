package com.ralvenor.sdk.base.http;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseHttpUtils {





    /**
     * Absent or JSON-null fields fall back to code 0 and empty msg and data. Any JSONException,
     * such as malformed text or a non-numeric code, is printed and null is returned, so callers
     * must check for null.
     */
    public static ResponseData responseData(String response) {

        ResponseData responseData = null;
        try {
            JSONObject jsonObject = new JSONObject(response);

            int code = 0;
            if(!jsonObject.isNull("code")){
                code = jsonObject.getInt("code");
            }
            String msg = "";
            if(!jsonObject.isNull("msg")){
                msg = jsonObject.getString("msg");
            }
            String data = "";
            if(!jsonObject.isNull("data")){
                data = jsonObject.getString("data");
            }

            responseData = new ResponseData(code,msg,data);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return responseData;

    }

    //将Map转为String
    public static String getRequestParamsToString(Map<String, String> requestParams) {
        // Unlike buildUrlParams, this keeps the trailing '&' and does no URL encoding, so {a=1}
        // gives "a=1&". Pair order follows the map's iteration order, and a null map throws
        // NullPointerException.
        Set<Map.Entry<String, String>> entries = requestParams.entrySet();
        StringBuilder builder = new StringBuilder();


        for (Map.Entry<String, String> entry : entries) {
            builder.append(entry.getKey());
            builder.append("=");
            builder.append(entry.getValue());
            builder.append("&");
        }

        String result = builder.toString();
        return result;
    }

    public static String buildUrlParams(HashMap<String, String> params) {
        String urlParams = null;
        if (params != null) {
            StringBuilder buf = new StringBuilder();
            Set<Map.Entry<String, String>> entries = params.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                buf.append(entry.getKey() + "=" + entry.getValue() + "&");
            }

            String str = buf.toString();
            // strip the trailing "&"; an empty map yields an empty string
            int end = str.lastIndexOf("&");
            urlParams = end >= 0 ? str.substring(0, end) : str;

        }
        return urlParams;
    }

    public static String encodingtoStr(String body){
        Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");

        for (Matcher matcher = pattern.matcher(body); matcher.find(); ) {
            char want = (char) Integer.parseInt(matcher.group(2), 16);
            body = body.replace(matcher.group(1), want + "");
        }

        return body;
    }


}
