package com.brasanix.forum.android.model;

/**
 * A forum user: the account the server answers for a login, a registration or a third-party
 * authorization, and an account kept on this device (name and password) for the login screen.
 */
public class UserInfoModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private long userId;

    private String nickname;

    /** The login name typed on the login screen (it may be an email). */
    private String email;

    private String pwd;

    private String icon;

    /** 0 secret, 1 male, 2 female. */
    private int gender;

    private String signature;

    /** The url the icon path is relative to; "" when the icon is a full url. */
    private String baseUrl;

    /** The third-party account's id, token and platform. */
    private String openId;

    private String autoToken;

    private long platformId;

    /** The access a login answers. */
    private String token;

    private String secret;

    /** True when the third-party account has no forum account yet and must register. */
    private boolean register;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAutoToken() {
        return autoToken;
    }

    public void setAutoToken(String autoToken) {
        this.autoToken = autoToken;
    }

    public long getPlatformId() {
        return platformId;
    }

    public void setPlatformId(long platformId) {
        this.platformId = platformId;
    }

    public boolean isRegister() {
        return register;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
