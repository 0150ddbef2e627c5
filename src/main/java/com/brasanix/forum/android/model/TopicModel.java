/*
 * Serves list, detail, portal and picture wall use at once; it extends FlowTag, like PhotoModel.
 * Author data, flags, location, links, paging and rate data sit in flat fields, and the body is a
 * list of TopicContentModel blocks. The maps and lists are stored and returned by reference, so a
 * caller editing one edits this topic. portalRecommList holds further TopicModel objects, so one
 * topic can nest others.
 */
package com.brasanix.forum.android.model;

import java.util.List;
import java.util.Map;

/**
 * A topic as listed and as shown at the head of its detail; also a picture wall tile.
 */
public class TopicModel extends FlowTag {

    /**
     * Fixed id for Java serialization: while it stays 1, instances written before a field was
     * added can still be read back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * topicId, boardId and userId are longs, each 0 until set.
     */
    private long topicId;
    private long boardId;
    private long userId;
    private String userNickName;
    private String content;
    private String topiSubject;
    private int type;
    private int status;
    /**
     * top, hot and essence are separate ints, each 0 until set; the class does not combine them.
     */
    private int top;
    private int hot;
    private int essence;
    private int replyStatus;
    private int roleNum;
    private boolean follow;
    /**
     * icon and iconUrl are stored separately, and neither is derived from the other.
     */
    private String icon;
    private String iconUrl;
    private String levelName;
    private String sign;
    private String location;
    /**
     * Distance in metres; negative when unknown.
     */
    private int distance;
    private String baseUrl;
    private String picPath;
    private String picToPath;
    private String topicUrl;
    /**
     * For portal items: topic, weblink or news.
     */
    private String sourceType;
    /**
     * Id of the item that sourceType names; the two are set separately, so they are read as a
     * pair.
     */
    private long sourceId;
    private long toReplyId;
    /**
     * 1 when another page follows, -1 when the list should show its last update time.
     */
    private int hasNext;
    private int totalNum;
    /**
     * A long, named lastUpdate here and lastUpdateTime in PhotoModel, the other FlowTag subclass
     * shown.
     */
    private long lastUpdate;
    private int searchId;
    private String showMoreRateUrl;
    /**
     * Rate table rows (head, total, body0 to body2), each a list of cells.
     */
    private Map<String, List<String>> rate;
    /**
     * Extra panels by kind, such as support and rate.
     */
    private Map<String, ExtraPanelModel> extraPanelModelMap;
    /**
     * Manage panels as a list, next to the keyed map of extra panels above.
     */
    private List<ManagePanelModel> managePanelModelList;
    /**
     * Body as content blocks, the same type ReplyModel uses for its replyContentList.
     */
    private List<TopicContentModel> topicContentList;
    /**
     * Holds further TopicModel objects, each of which may carry its own portalRecommList; nothing
     * here limits how deep that nesting goes.
     */
    private List<TopicModel> portalRecommList;

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public long getBoardId() {
        return boardId;
    }

    public void setBoardId(long boardId) {
        this.boardId = boardId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTopiSubject() {
        return topiSubject;
    }

    public void setTopiSubject(String topiSubject) {
        this.topiSubject = topiSubject;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public int getEssence() {
        return essence;
    }

    public void setEssence(int essence) {
        this.essence = essence;
    }

    public int getReplyStatus() {
        return replyStatus;
    }

    public void setReplyStatus(int replyStatus) {
        this.replyStatus = replyStatus;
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

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * A topic whose distance was never set returns 0, which reads as 0 metres rather than unknown;
     * only an explicit negative value, such as -1, marks it unknown.
     */
    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getPicToPath() {
        return picToPath;
    }

    public void setPicToPath(String picToPath) {
        this.picToPath = picToPath;
    }

    public String getTopicUrl() {
        return topicUrl;
    }

    public void setTopicUrl(String topicUrl) {
        this.topicUrl = topicUrl;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public long getSourceId() {
        return sourceId;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public long getToReplyId() {
        return toReplyId;
    }

    public void setToReplyId(long toReplyId) {
        this.toReplyId = toReplyId;
    }

    /**
     * Unset, this returns 0, which is neither 1 nor -1, so it signals neither a next page nor the
     * update time.
     */
    public int getHasNext() {
        return hasNext;
    }

    public void setHasNext(int hasNext) {
        this.hasNext = hasNext;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public int getSearchId() {
        return searchId;
    }

    public void setSearchId(int searchId) {
        this.searchId = searchId;
    }

    public String getShowMoreRateUrl() {
        return showMoreRateUrl;
    }

    public void setShowMoreRateUrl(String showMoreRateUrl) {
        this.showMoreRateUrl = showMoreRateUrl;
    }

    /**
     * Returns the stored map itself. With the keys listed on the field, rate.get("head") gives the
     * header cells, and a key absent from the map gives null.
     */
    public Map<String, List<String>> getRate() {
        return rate;
    }

    public void setRate(Map<String, List<String>> rate) {
        this.rate = rate;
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

    /**
     * Returns the stored list, so adding a block through the result adds it to this topic; null if
     * never set.
     */
    public List<TopicContentModel> getTopicContentList() {
        return topicContentList;
    }

    public void setTopicContentList(List<TopicContentModel> topicContentList) {
        this.topicContentList = topicContentList;
    }

    public List<TopicModel> getPortalRecommList() {
        return portalRecommList;
    }

    /**
     * Keeps the caller's list by reference rather than copying it.
     */
    public void setPortalRecommList(List<TopicModel> portalRecommList) {
        this.portalRecommList = portalRecommList;
    }
}
