// Stand-in for the Facebook SDK's AccessToken: the token the stand-in login screen hands back,
// kept as the current token until logOut.
package com.facebook;

public final class AccessToken {

    /** A stand-in token lives as long as a long-lived Facebook token: 60 days. */
    private static final long LIFETIME_MS = 60L * 24 * 3600 * 1000;

    private static volatile AccessToken current;

    private final String token;
    private final long expires;

    public AccessToken(String token) {
        this.token = token;
        this.expires = System.currentTimeMillis() + LIFETIME_MS;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
