/*
 * Shared base for voice message rows. Subclasses build voiceImageView, voiceTimeText and
 * voiceProgressBar in initViews and set voiceImgName. updateView then maps a SoundModel's play
 * status and progress onto those three widgets. Drawables are looked up by name as voiceImgName
 * plus a suffix from "_img0" to "_img3", so each subclass prefix needs all four frames.
 */
package com.brasanix.base.msg.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanix.base.activity.view.MCProgressBar;
import com.brasanix.forum.android.model.SoundModel;

/**
 * 消息播放音频基view
 *
 */
public abstract class MCMsgAudioBaseView extends MCMsgBaseView {

    /**
     * Last model passed to updateView, kept for subclasses to read.
     */
    protected SoundModel soundModel;

    /**
     * Drawable name prefix, assigned by each subclass in initViews before updateView can use it.
     */
    protected String voiceImgName;

    protected ImageView voiceImageView;

    protected TextView voiceTimeText;

    protected MCProgressBar voiceProgressBar;

    public MCMsgAudioBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MCMsgAudioBaseView(Context context) {
        super(context);
    }

    /**
     * 更新当前view
     * @param soundModel
     */
    public void updateView(SoundModel soundModel) {
        // soundModel must be non-null, and initViews must already have created the three widgets,
        // since every branch below dereferences them.
        this.soundModel = soundModel;
        // A time of 12 shows "12'". A time of zero or less leaves the text as it was.
        if (soundModel.getSoundTime() > 0) {
            voiceTimeText.setText(soundModel.getSoundTime() + "\'");
        }
        // Status 8 is the only one that shows the spinner. Statuses 1, 3, 4, 5 and any unlisted
        // value show frame "_img0" with the spinner hidden.
        if (soundModel.getPalyStatus() == 8) {
            voiceImageView.setImageResource(resource.getDrawableId(voiceImgName
                    + "_img0"));
            voiceProgressBar.show();
        } else if (soundModel.getPalyStatus() == 1) {
            voiceImageView.setImageResource(resource.getDrawableId(voiceImgName
                    + "_img0"));
            voiceProgressBar.hide();
        } else if (soundModel.getPalyStatus() == 3) {
            voiceImageView.setImageResource(resource.getDrawableId(voiceImgName
                    + "_img0"));
            voiceProgressBar.hide();
        }else if (soundModel.getPalyStatus() == 2) {
            voiceImageView.setImageResource(resource.getDrawableId(voiceImgName
                    + "_img1"));
            voiceProgressBar.hide();
            // Status 2 animates by progress, and the "_img1" set just above is replaced by one of
            // three frames. For example, progress 7 gives 7 % 3 = 1, which selects "_img2".
            int progress = soundModel.getPlayProgress();
            switch (progress % 3) {
                case 0:
                    voiceImageView.setImageResource(resource
                            .getDrawableId(voiceImgName + "_img1"));
                    break;
                case 1:
                    voiceImageView.setImageResource(resource
                            .getDrawableId(voiceImgName + "_img2"));
                    break;
                case 2:
                    voiceImageView.setImageResource(resource
                            .getDrawableId(voiceImgName + "_img3"));
                    break;
                // Reached only for a negative progress, because Java's % keeps the sign: -1 % 3 =
                // -1, which shows "_img0".
                default:
                    voiceImageView.setImageResource(resource.getDrawableId(voiceImgName
                            + "_img0"));
                    break;
            }
        } else if (soundModel.getPalyStatus() == 4 || soundModel.getPalyStatus() == 5) {
            voiceImageView.setImageResource(resource.getDrawableId(voiceImgName
                    + "_img0"));
            voiceProgressBar.hide();
        } else {
            voiceImageView.setImageResource(resource.getDrawableId(voiceImgName
                    + "_img0"));
            voiceProgressBar.hide();
        }
    }

}
