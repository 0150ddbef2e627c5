/*
 * Bundles references to the widgets of one item layout: three text views for time, name and board
 * name, two content text views, two image views for reply and topic pictures, two buttons, two
 * linear layouts, an icon and a line image. Each setter stores the widget it is given, and the
 * matching getter returns that same reference. There is no logic, validation or shared state
 * beyond these fields.
 */
package com.brasanix.base.msg.activity.fragment.adapter.holder;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Every field starts as null, and its getter returns null until the matching setter has been
 * called, so callers must fill the holder before they read from it.
 */
public class BaseAtComment1FragmentAdapterHolder {

	
	private TextView  time;
	private TextView  name;
	private TextView  boardName;
	private TextView replyContent;
	private TextView  topicContent;
	/**
	 * replyUrl and topicUrl are ImageView widgets, not address strings, so text must not be
	 * written into them directly.
	 */
	private ImageView  replyUrl;
	private ImageView  topicUrl;
	/**
	 * Two separate buttons are kept, so the holder can carry both at once and each one can be
	 * reached on its own.
	 */
	private Button checkBtn;
	private Button replyBtn;
	private LinearLayout replyLayout;
	private LinearLayout topicLayout;
	private ImageView icon;
	private ImageView line;
	
	public ImageView getIcon() {
		return icon;
	}
	public void setIcon(ImageView icon) {
		this.icon = icon;
	}
	public TextView getName() {
		return name;
	}
	public void setName(TextView name) {
		this.name = name;
	}
	public TextView getTime() {
		return time;
	}
	public void setTime(TextView time) {
		this.time = time;
	}
	public TextView getBoardName() {
		return boardName;
	}
	public void setBoardName(TextView boardName) {
		this.boardName = boardName;
	}

	public LinearLayout getReplyLayout() {
		return replyLayout;
	}
	public void setReplyLayout(LinearLayout replyLayout) {
		this.replyLayout = replyLayout;
	}
	public LinearLayout getTopicLayout() {
		return topicLayout;
	}
	public void setTopicLayout(LinearLayout topicLayout) {
		this.topicLayout = topicLayout;
	}
	public TextView getReplyContent() {
		return replyContent;
	}
	public void setReplyContent(TextView replyContent) {
		this.replyContent = replyContent;
	}

	public ImageView getReplyUrl() {
		return replyUrl;
	}
	public void setReplyUrl(ImageView replyUrl) {
		this.replyUrl = replyUrl;
	}
	public TextView getTopicContent() {
		return topicContent;
	}
	public void setTopicContent(TextView topicContent) {
		this.topicContent = topicContent;
	}

	public ImageView getTopicUrl() {
		return topicUrl;
	}
	public void setTopicUrl(ImageView topicUrl) {
		this.topicUrl = topicUrl;
	}
	public Button getCheckBtn() {
		return checkBtn;
	}
	public void setCheckBtn(Button checkBtn) {
		this.checkBtn = checkBtn;
	}
	public Button getReplyBtn() {
		return replyBtn;
	}
	public void setReplyBtn(Button replyBtn) {
		this.replyBtn = replyBtn;
	}
	public ImageView getLine() {
		return line;
	}
	public void setLine(ImageView line) {
		this.line = line;
	}


	
}
