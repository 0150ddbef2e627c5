package com.brasanix.forum.android.model;

import java.util.List;

/**
 * A forum member as the people screens show it: profile, counts, and the viewer's follow and
 * black list state.
 */
public class UserInfoModel extends BaseModel {

    /**
     * Changing this value makes Java serialization reject instances written with the old one.
     */
    private static final long serialVersionUID = 1L;

    private long userId;
    private String nickname;
    private String icon;
    /** 0 secret, 1 male, 2 female. */
    private int gender;
    private String email;
    private int credits;
    private int score;
    private String levelName;
    private int isFollow;
    private int blackStatus;
    private int status;
    private String location;
    /**
     * Starts at -1, not 0, so a model whose distance is never set differs from one at 0 metres.
     */
    private int distance = -1;
    private String signature;
    /** Other accounts the user can switch to. */
    private List<UserInfoModel> repeatList;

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * An unset gender stays 0, the same value as secret.
     */
    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    /**
     * An int, not a boolean; it stays 0 when unset.
     */
    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public int getBlackStatus() {
        return blackStatus;
    }

    public void setBlackStatus(int blackStatus) {
        this.blackStatus = blackStatus;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Holds UserInfoModel items and returns the list itself, not a copy.
     */
    public List<UserInfoModel> getRepeatList() {
        return repeatList;
    }

    public void setRepeatList(List<UserInfoModel> repeatList) {
        this.repeatList = repeatList;
    }

    /**
     * Two models are equal when the profile fields a user edits are: nickname and gender.
     */
    @Override
    public boolean equals(Object o) {
        // Uses instanceof rather than a class compare, so a subclass instance can also be equal;
        // null gives false.
        if (!(o instanceof UserInfoModel)) {
            return false;
        }
        UserInfoModel other = (UserInfoModel) o;
        // userId and every other field are ignored. Two different users with the same nickname and
        // gender are equal, and List.contains or a HashSet treats them as one.
        return gender == other.gender
                && (nickname == null ? other.nickname == null : nickname.equals(other.nickname));
    }

    @Override
    public int hashCode() {
        // Uses only the fields equals uses, so equal models hash alike. For example, nickname null
        // and gender 2 give 0 * 31 + 2 = 2.
        return (nickname == null ? 0 : nickname.hashCode()) * 31 + gender;
    }

    /** The password of an account kept on this device for the login screen. */
    private String pwd;

    /** The url the icon path is relative to; "" when the icon is a full url. */
    private String baseUrl;

    /** The third-party account's id, token and platform. */
    private String openId;

    private String autoToken;

    private long platformId;

    /** True when the third-party account has no forum account yet and must register. */
    private boolean register;

    /** The access a login answers. */
    private String token;

    private String secret;

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    /**
     * With "" the full icon url is the icon alone; otherwise it is baseUrl followed by the icon.
     */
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

    /**
     * Defaults to false, so a model never set reads as an account that needs no registration.
     */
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

    /** The user's role in the forum; -1 on the line that separates two lists of users. */
    private int roleNum;

    /**
     * Stays 0 when unset. -1 marks the separator line, so check for it before treating the model
     * as a user.
     */
    public int getRoleNum() {
        return roleNum;
    }

    public void setRoleNum(int roleNum) {
        this.roleNum = roleNum;
    }
}
