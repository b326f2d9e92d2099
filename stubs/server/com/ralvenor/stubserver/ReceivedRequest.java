package com.ralvenor.stubserver;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in helper: one request the platform server stand-in ({@link PlatformServer}) received,
 * with its path (after the host, no leading slash, e.g. {@code v1/log/tt}) and its parameters
 * (query string and form body together), and the code it answered.
 */
public class ReceivedRequest {
    private final String method;
    private final String path;
    private final Map<String, String> params;
    private volatile int code;
    private volatile String reply;

    ReceivedRequest(String method, String path, Map<String, String> params) {
        this.method = method;
        this.path = path;
        this.params = Collections.unmodifiableMap(new LinkedHashMap<String, String>(params));
    }

    public String getPath() {
        return path;
    }

    /** A parameter's value, or null. */
    public String get(String name) {
        return params.get(name);
    }

    /** The code of the reply (0 success, negative an error). */
    public int getCode() {
        return code;
    }

    /** The reply body sent back. */
    public String getReply() {
        return reply;
    }

    void setReply(int code, String reply) {
        this.code = code;
        this.reply = reply;
    }

    @Override
    public String toString() {
        return method + " " + path + " " + params + " -> " + code;
    }
}
