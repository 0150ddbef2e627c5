/*
 * Carries one reply as the detail screen shows it: author data, floor position and time, quote
 * data, and the body as a list of content blocks, plus attached panels and menu titles. Every
 * field goes through a plain accessor with no checks. The array, map and list getters hand back
 * the very objects stored, so any edit made through them changes this reply.
 */
package com.brasanix.forum.android.model;

import java.util.List;
import java.util.Map;

/**
 * A reply of a topic, or a comment of an article.
 */
public class ReplyModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private long replyPostsId;
    private long replyUserId;
    private String userNickName;
    private String icon;
    private String iconUrl;
    private String levelName;
    private int roleNum;
    private boolean follow;
    /**
     * Floor number; not positive for a reply just sent.
     */
    private int position;
    /**
     * A bare long; nothing in the class converts or checks this time.
     */
    private long postsDate;
    private int status;
    private int replyStatus;
    private String replyType;
    private String location;
    private String sign;
    /**
     * quote is a flag stored apart from quoteContent, and the two are set independently.
     */
    private boolean quote;
    private String quoteContent;
    private String shortContent;
    /**
     * An int, not a boolean as in PostsNoticeModel; 0 until set.
     */
    private int hasNext;
    /**
     * Titles of the more dialog built for this reply.
     */
    private String[] dialogFunction;
    /**
     * Panels keyed by text, like TopicModel's map of the same type; the keys are whatever map the
     * setter was given.
     */
    private Map<String, ExtraPanelModel> extraPanelModelMap;
    private List<ManagePanelModel> managePanelModelList;
    /**
     * Body of the reply as TopicContentModel blocks, the same block type TopicModel uses for a
     * topic body.
     */
    private List<TopicContentModel> replyContentList;

    public long getReplyPostsId() {
        return replyPostsId;
    }

    public void setReplyPostsId(long replyPostsId) {
        this.replyPostsId = replyPostsId;
    }

    public long getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(long replyUserId) {
        this.replyUserId = replyUserId;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public int getRoleNum() {
        return roleNum;
    }

    public void setRoleNum(int roleNum) {
        this.roleNum = roleNum;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    /**
     * Returns the floor as stored; a just-sent reply carries 0 or less, so a value such as 0 or -1
     * marks a fresh reply rather than a floor.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getPostsDate() {
        return postsDate;
    }

    public void setPostsDate(long postsDate) {
        this.postsDate = postsDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getReplyStatus() {
        return replyStatus;
    }

    public void setReplyStatus(int replyStatus) {
        this.replyStatus = replyStatus;
    }

    public String getReplyType() {
        return replyType;
    }

    public void setReplyType(String replyType) {
        this.replyType = replyType;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public boolean isQuote() {
        return quote;
    }

    public void setQuote(boolean quote) {
        this.quote = quote;
    }

    public String getQuoteContent() {
        return quoteContent;
    }

    public void setQuoteContent(String quoteContent) {
        this.quoteContent = quoteContent;
    }

    public String getShortContent() {
        return shortContent;
    }

    public void setShortContent(String shortContent) {
        this.shortContent = shortContent;
    }

    public int getHasNext() {
        return hasNext;
    }

    public void setHasNext(int hasNext) {
        this.hasNext = hasNext;
    }

    /**
     * Returns the stored array itself, not a copy: writing element 0 of the result changes this
     * reply's dialog titles too.
     */
    public String[] getDialogFunction() {
        return dialogFunction;
    }

    public void setDialogFunction(String[] dialogFunction) {
        this.dialogFunction = dialogFunction;
    }

    public Map<String, ExtraPanelModel> getExtraPanelModelMap() {
        return extraPanelModelMap;
    }

    public void setExtraPanelModelMap(Map<String, ExtraPanelModel> extraPanelModelMap) {
        this.extraPanelModelMap = extraPanelModelMap;
    }

    public List<ManagePanelModel> getManagePanelModelList() {
        return managePanelModelList;
    }

    public void setManagePanelModelList(List<ManagePanelModel> managePanelModelList) {
        this.managePanelModelList = managePanelModelList;
    }

    public List<TopicContentModel> getReplyContentList() {
        return replyContentList;
    }

    /**
     * Keeps the given list by reference: later adds to that list show up here, and passing null
     * clears the body.
     */
    public void setReplyContentList(List<TopicContentModel> replyContentList) {
        this.replyContentList = replyContentList;
    }
}
