/*
 * Plain mutable bean that mirrors one login_info row. UserDbHelper fills it in readRow and reads
 * it in saveData, and the setters do no checking.
 */
package com.ralvenor.sdk.dao.db;

/**
 * 本地保存的登录账号，按 user_id 存一行
 */
public class LoginInfo {

    /**
     * Primary key of the row; saveData ignores beans whose id is null or empty.
     */
    private String user_id;
    private String token;
    private String sdk; // 登录方式：account、account_nap、facebook、google、phone
    private String username;
    private String password;
    private String nick;
    /**
     * 0 means not set: saveData then keeps the stored time, and getList orders rows by this value,
     * newest first.
     */
    private long login_time;
    /**
     * isAccount, isFB and isGoogle are int flags stored as INTEGER columns; saveData writes all
     * three on every save, zeros included.
     */
    private int isAccount;
    private int isFB;
    private int isGoogle;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSdk() {
        return sdk;
    }

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public long getLogin_time() {
        return login_time;
    }

    public void setLogin_time(long login_time) {
        this.login_time = login_time;
    }

    public int getIsAccount() {
        return isAccount;
    }

    public void setIsAccount(int isAccount) {
        this.isAccount = isAccount;
    }

    public int getIsFB() {
        return isFB;
    }

    public void setIsFB(int isFB) {
        this.isFB = isFB;
    }

    public int getIsGoogle() {
        return isGoogle;
    }

    public void setIsGoogle(int isGoogle) {
        this.isGoogle = isGoogle;
    }
}
