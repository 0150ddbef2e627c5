/*
 * Holds the data for one board or category entry as plain fields with getters and setters; nothing
 * here checks or derives any value, so callers must supply consistent values themselves.
 */
package com.brasanix.forum.android.model;

public class BoardItemModel extends BaseModel {
 
	/**
	 * When instances are serialized, Java compares this value on reading them back, so changing it
	 * makes data written earlier unreadable.
	 */
	private static final long serialVersionUID = 7110522807055023036L;
	
	private long boardId;
	private String boardName;
	/**
	 * isCategory and isLastModel are exposed as isCategory()/setCategory() and
	 * isLastModel()/setLastModel(), so JavaBeans-style tools see the properties category and
	 * lastModel.
	 */
	private boolean isCategory;
	private int boardChild;
	private boolean isLastModel;
	private String boardImg;
	private int topicTotalNum;
	private int tdPostsNum;
	private int boardCotent;// 版块发帖内容是否显示 1显示 0不显示 如果只显示主题标题这里值为0
	private int categoryType; // 版块类型
	private int PostsTotalNum; // 版块帖子总数
	private String redirectUrl; //版块跳转链接
	
	private long lastPostsDate; // 版块最新发帖时间
	
	public int getCategoryType() {
		return categoryType;
	}
	
	public void setCategoryType(int categoryType) {
		this.categoryType = categoryType;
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
	
	public int getBoardChild() {
		return boardChild;
	}
	
	public void setBoardChild(int boardChild) {
		this.boardChild = boardChild;
	}

	public String getBoardImg() {
		return boardImg;
	}

	public void setBoardImg(String boardImg) {
		this.boardImg = boardImg;
	}
	
	public int getTdPostsNum() {
		return tdPostsNum;
	}

	public void setTdPostsNum(int tdPostsNum) {
		this.tdPostsNum = tdPostsNum;
	}

	public long getLastPostsDate() {
		return lastPostsDate;
	}

	public void setLastPostsDate(long lastPostsDate) {
		this.lastPostsDate = lastPostsDate;
	}

	public boolean isCategory() {
		return isCategory;
	}

	public void setCategory(boolean isCategory) {
		this.isCategory = isCategory;
	}
	
	public boolean isLastModel() {
		return isLastModel;
	}

	public void setLastModel(boolean isLastModel) {
		this.isLastModel = isLastModel;
	}
	
	public int getTopicTotalNum() {
		return topicTotalNum;
	}

	public void setTopicTotalNum(int topicTotalNum) {
		this.topicTotalNum = topicTotalNum;
	}

	public int getBoardCotent() {
		return boardCotent;
	}

	public void setBoardCotent(int boardCotent) {
		this.boardCotent = boardCotent;
	}

	public int getPostsTotalNum() {
		return PostsTotalNum;
	}

	/**
	 * The field name starts with a capital letter and the parameter with a lower-case one, so the
	 * plain assignment needs no this qualifier.
	 */
	public void setPostsTotalNum(int postsTotalNum) {
		PostsTotalNum = postsTotalNum;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}
	
}
