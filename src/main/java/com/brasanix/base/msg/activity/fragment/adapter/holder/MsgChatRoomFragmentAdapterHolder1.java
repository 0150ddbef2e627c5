/*
 * Stores the widgets for one chat item: the user's icon, the box that holds it, and three custom
 * content views for audio, image and text. Each setter keeps the given reference, and the matching
 * getter returns it unchanged. Nothing here decides which content view is shown.
 */
package com.brasanix.base.msg.activity.fragment.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brasanix.base.msg.activity.view.MCMsgAudioCurrView;
import com.brasanix.base.msg.activity.view.MCMsgImageCurrView;
import com.brasanix.base.msg.activity.view.MCMsgTextCurrView;

public class MsgChatRoomFragmentAdapterHolder1 {

	/**
	 * Remains null until setUserIcon runs, as does every other field here.
	 */
	private ImageView userIcon;
	private LinearLayout userIconBox;
	/**
	 * All three content views can be stored side by side, and the holder does not check which of
	 * them is set.
	 */
	private MCMsgAudioCurrView audioCurrView;
	private MCMsgImageCurrView imageCurrView;
	private MCMsgTextCurrView textCurrView;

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

	public MCMsgAudioCurrView getAudioCurrView() {
		return audioCurrView;
	}

	public void setAudioCurrView(MCMsgAudioCurrView audioCurrView) {
		this.audioCurrView = audioCurrView;
	}

	public MCMsgImageCurrView getImageCurrView() {
		return imageCurrView;
	}

	public void setImageCurrView(MCMsgImageCurrView imageCurrView) {
		this.imageCurrView = imageCurrView;
	}

	public MCMsgTextCurrView getTextCurrView() {
		return textCurrView;
	}

	public void setTextCurrView(MCMsgTextCurrView textCurrView) {
		this.textCurrView = textCurrView;
	}

	

	
}
