/*
 * Stores the widgets for one chat item in a second layout: the icon box, a content layout, the
 * user icon, an image view, a time text, a message text and a custom audio view. Each setter
 * stores the reference it is given, and the getter returns it unchanged, with no checks.
 */
package com.brasanix.base.msg.activity.fragment.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.base.msg.activity.view.MCMsgAudioChatView;

public class MsgChatRoomFragmentAdapterHolder2 {
	private LinearLayout userIconBox;
	private LinearLayout contentLayout;
	private ImageView userIcon;
	/**
	 * A plain ImageView, unlike the audio content, which uses the custom MCMsgAudioChatView type.
	 */
	private ImageView imageChatView;
	/**
	 * Time and message text are separate TextViews, so each can be filled on its own.
	 */
	private TextView timeChatView;
	private TextView textChatView;
	/**
	 * Null until setAudioChatView is called.
	 */
	private MCMsgAudioChatView audioChatView;

	public ImageView getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(ImageView userIcon) {
		this.userIcon = userIcon;
	}

	public LinearLayout getUserIconBox() {
		return userIconBox;
	}

	public void setUserIconBox(LinearLayout userIconBox) {
		this.userIconBox = userIconBox;
	}

	public MCMsgAudioChatView getAudioChatView() {
		return audioChatView;
	}

	public void setAudioChatView(MCMsgAudioChatView audioChatView) {
		this.audioChatView = audioChatView;
	}

	public LinearLayout getContentLayout() {
		return contentLayout;
	}

	public void setContentLayout(LinearLayout contentLayout) {
		this.contentLayout = contentLayout;
	}

	public ImageView getImageChatView() {
		return imageChatView;
	}

	public void setImageChatView(ImageView imageChatView) {
		this.imageChatView = imageChatView;
	}

	public TextView getTextChatView() {
		return textChatView;
	}

	public void setTextChatView(TextView textChatView) {
		this.textChatView = textChatView;
	}

	public TextView getTimeChatView() {
		return timeChatView;
	}

	public void setTimeChatView(TextView timeChatView) {
		this.timeChatView = timeChatView;
	}

}
