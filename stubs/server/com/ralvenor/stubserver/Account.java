package com.ralvenor.stubserver;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in helper: one user account of the platform server stand-in ({@link PlatformServer}).
 * Tests read it through the getters; the server changes it through the setters, inside
 * {@code synchronized (server)}.
 */
public class Account {
    private final String userId;
    private String userName;
    private String password;
    private String phone = "";
    private String nick;
    private int bindAccount;
    private int bindFb;
    private int bindGoogle;
    private int regSdkId;
    private String regSdk;
    private int realAuth;
    private final Set<String> tokens = new LinkedHashSet<String>();

    Account(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** The password (null for guests and provider users, who have none). */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** The bound phone, "" when none. */
    public String getPhone() {
        return phone;
    }

    /** Binds a phone ("" or null unbinds it). */
    public void setPhone(String phone) {
        this.phone = phone == null ? "" : phone;
    }

    public boolean hasPhone() {
        return phone != null && phone.length() > 0;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public int getBindAccount() {
        return bindAccount;
    }

    public void setBindAccount(int bindAccount) {
        this.bindAccount = bindAccount;
    }

    public int getBindFb() {
        return bindFb;
    }

    public void setBindFb(int bindFb) {
        this.bindFb = bindFb;
    }

    public int getBindGoogle() {
        return bindGoogle;
    }

    public void setBindGoogle(int bindGoogle) {
        this.bindGoogle = bindGoogle;
    }

    /** 1 account, 2 account_nap (guest), 3 facebook, 4 google, 5 phone. */
    public int getRegSdkId() {
        return regSdkId;
    }

    void setRegSdkId(int regSdkId) {
        this.regSdkId = regSdkId;
    }

    /** The sdk it registered with: account, account_nap, facebook, google or phone. */
    public String getRegSdk() {
        return regSdk;
    }

    void setRegSdk(String regSdk) {
        this.regSdk = regSdk;
    }

    /** 1 once user/real_auth accepted a name and ID number. */
    public int getRealAuth() {
        return realAuth;
    }

    public void setRealAuth(int realAuth) {
        this.realAuth = realAuth;
    }

    /** The newest token, or null when none was issued. */
    public String getLastToken() {
        String last = null;
        for (String t : tokens) {
            last = t;
        }
        return last;
    }

    public boolean hasToken(String token) {
        return token != null && tokens.contains(token);
    }

    void addToken(String token) {
        tokens.add(token);
    }

    @Override
    public String toString() {
        return "Account{" + userId + ", " + userName + ", sdk=" + regSdk + ", phone=" + phone
                + ", realAuth=" + realAuth + "}";
    }
}
