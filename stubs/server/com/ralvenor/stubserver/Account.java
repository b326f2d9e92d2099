package com.ralvenor.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in helper: one user account of the platform server stand-in ({@link PlatformServer}).
 * Read it from tests through the getters; the setters let a test prepare a state (a bound phone,
 * a verified real name). Change it only while the server is not answering a request for it, or
 * inside {@code synchronized (server)}.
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
    private String regAppId;
    private int realAuth;
    private String realName = "";
    private String idCard = "";
    private String guestUuid;
    private String providerToken;
    private final Set<String> tokens = new LinkedHashSet<String>();
    private final long createdAt = System.currentTimeMillis();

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

    public String getRegAppId() {
        return regAppId;
    }

    void setRegAppId(String regAppId) {
        this.regAppId = regAppId;
    }

    /** 1 once user/real_auth accepted a name and ID number. */
    public int getRealAuth() {
        return realAuth;
    }

    public void setRealAuth(int realAuth) {
        this.realAuth = realAuth;
    }

    public String getRealName() {
        return realName;
    }

    void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCard() {
        return idCard;
    }

    void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    /** The device uuid of a guest account, else null. */
    public String getGuestUuid() {
        return guestUuid;
    }

    void setGuestUuid(String guestUuid) {
        this.guestUuid = guestUuid;
    }

    /** "facebook:&lt;token&gt;" or "google:&lt;token&gt;" for provider users, else null. */
    public String getProviderToken() {
        return providerToken;
    }

    void setProviderToken(String providerToken) {
        this.providerToken = providerToken;
    }

    /** Every session token issued to this user, oldest first; all stay valid. */
    public List<String> getTokens() {
        return new ArrayList<String>(tokens);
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

    /** Forgets every issued token, so user/info answers −6000 for them. */
    public void revokeTokens() {
        tokens.clear();
    }

    public long getCreatedAt() {
        return createdAt;
    }

    @Override
    public String toString() {
        return "Account{" + userId + ", " + userName + ", sdk=" + regSdk + ", phone=" + phone
                + ", realAuth=" + realAuth + "}";
    }
}
