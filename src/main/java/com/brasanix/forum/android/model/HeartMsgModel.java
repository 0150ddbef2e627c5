/*
 * Holds one message as get/set pairs with no logic: its pmid and plid, the sender, the sender
 * type, the time, the kind, the content, a send status and an optional SoundModel.
 */
package com.brasanix.forum.android.model;

/**
 * One private message.
 */
public class HeartMsgModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private long pmid;
    private long plid;
    /**
     * sender is an id stored apart from senderType, and nothing here checks that the two agree.
     */
    private long sender;
    /**
     * 1 sent by the user, 2 received.
     */
    private int senderType;
    /**
     * A long stored as given; no unit or zone is fixed here.
     */
    private long time;
    /**
     * text, image or audio.
     */
    private String type;
    /**
     * Stored as given whatever the type is, and nothing here checks that the content fits the
     * kind.
     */
    private String content;
    /**
     * 0 sent, -1 sending, -2 failed, -3 new and not yet sending.
     */
    private int status;
    /**
     * Null until set. Nothing here ties it to type, so a text message can still carry one.
     */
    private SoundModel soundModel;

    public long getPmid() {
        return pmid;
    }

    public void setPmid(long pmid) {
        this.pmid = pmid;
    }

    public long getPlid() {
        return plid;
    }

    public void setPlid(long plid) {
        this.plid = plid;
    }

    public long getSender() {
        return sender;
    }

    public void setSender(long sender) {
        this.sender = sender;
    }

    public int getSenderType() {
        return senderType;
    }

    public void setSenderType(int senderType) {
        this.senderType = senderType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public SoundModel getSoundModel() {
        return soundModel;
    }

    public void setSoundModel(SoundModel soundModel) {
        this.soundModel = soundModel;
    }
}
