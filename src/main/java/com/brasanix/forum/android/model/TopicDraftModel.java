/*
 * Keeps the pieces of one saved draft: the target board by id and name, type name, title, content,
 * aid text, vote text and the option choices. Each is stored and returned as given.
 */
package com.brasanix.forum.android.model;

/**
 * A saved draft of a topic or reply.
 */
public class TopicDraftModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private long id;
    private long boardId;
    private String boardName;
    private String typeName;
    private String title;
    private String content;
    /**
     * A String, unlike the long aid of TopicContentModel and UploadPictureModel, so using it as a
     * number needs parsing; null means unset.
     */
    private String aid;
    private String voteString;
    /**
     * The hidden, anonymous, only-author and attachment choices.
     */
    private SettingModel isCheckedSettingModel;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBoardId() {
        return boardId;
    }

    public void setBoardId(long boardId) {
        this.boardId = boardId;
    }

    public String getBoardName() {
        return boardName;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getVoteString() {
        return voteString;
    }

    public void setVoteString(String voteString) {
        this.voteString = voteString;
    }

    public SettingModel getIsCheckedSettingModel() {
        return isCheckedSettingModel;
    }

    /**
     * Stores the given SettingModel by reference, so later changes to that object change the saved
     * draft too.
     */
    public void setIsCheckedSettingModel(SettingModel isCheckedSettingModel) {
        this.isCheckedSettingModel = isCheckedSettingModel;
    }
}
