/*
 * Describes one block of a post body. The int type and the String types are two separate codings
 * kept side by side. The payload sits in whichever fields fit it: text and URLs as strings, an
 * attachment id, or a nested sound, activity or poll model. No setter checks that the payload
 * matches the type.
 */
package com.brasanix.forum.android.model;

/**
 * One block of a topic, reply or article body: text, picture, sound, link or download.
 */
public class TopicContentModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * Posts type code: 0 text, 1 image, 2 video, 3 sound, 4 web link, 5 download, -1 ad.
     */
    private int type;
    /**
     * Article type name: text, image, audio, video or url.
     */
    private String types;
    private String infor;
    private String baseUrl;
    private String originalInfo;
    private String desc;
    private String downLoadUrl;
    /**
     * Attachment id, a long here, while TopicDraftModel keeps its aid as a String.
     */
    private long aid;
    /**
     * Each nested model is null until set, and setting one does not clear the others.
     */
    private SoundModel soundModel;
    private ActivityTopicModel activityTopicModel;
    private PollTopicModel pollTopicModel;

    /**
     * An unset block reads 0, which the code list above names text, so a block built without
     * setType reads as text under that coding.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypes() {
        return types;
    }

    public void setTypes(String types) {
        this.types = types;
    }

    public String getInfor() {
        return infor;
    }

    public void setInfor(String infor) {
        this.infor = infor;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getOriginalInfo() {
        return originalInfo;
    }

    public void setOriginalInfo(String originalInfo) {
        this.originalInfo = originalInfo;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public long getAid() {
        return aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public SoundModel getSoundModel() {
        return soundModel;
    }

    public void setSoundModel(SoundModel soundModel) {
        this.soundModel = soundModel;
    }

    public ActivityTopicModel getActivityTopicModel() {
        return activityTopicModel;
    }

    public void setActivityTopicModel(ActivityTopicModel activityTopicModel) {
        this.activityTopicModel = activityTopicModel;
    }

    public PollTopicModel getPollTopicModel() {
        return pollTopicModel;
    }

    public void setPollTopicModel(PollTopicModel pollTopicModel) {
        this.pollTopicModel = pollTopicModel;
    }
}
