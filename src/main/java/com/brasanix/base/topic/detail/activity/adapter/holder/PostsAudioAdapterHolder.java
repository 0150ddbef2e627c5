/*
 * Caches references to the five views of a sound row. They are written by setters and read back by
 * getters with no checks, and each field is null until its setter runs.
 */
package com.brasanix.base.topic.detail.activity.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.base.activity.view.MCProgressBar;

/**
 * Caches the views of a sound row: its box, length, play state, playing wave and download progress.
 */
public class PostsAudioAdapterHolder {

    /**
     * Two separate ImageViews, playStautsImg and playingImg, sit beside a TextView for the length
     * and an MCProgressBar. The progress bar is the only field of a project type rather than a
     * platform widget.
     */
    private LinearLayout audioLayout;
    private TextView timeText;
    private ImageView playStautsImg;
    private ImageView playingImg;
    private MCProgressBar downProgressBar;

    public LinearLayout getAudioLayout() {
        return audioLayout;
    }

    public void setAudioLayout(LinearLayout audioLayout) {
        this.audioLayout = audioLayout;
    }

    public TextView getTimeText() {
        return timeText;
    }

    public void setTimeText(TextView timeText) {
        this.timeText = timeText;
    }

    public ImageView getPlayStautsImg() {
        return playStautsImg;
    }

    public void setPlayStautsImg(ImageView playStautsImg) {
        this.playStautsImg = playStautsImg;
    }

    public ImageView getPlayingImg() {
        return playingImg;
    }

    public void setPlayingImg(ImageView playingImg) {
        this.playingImg = playingImg;
    }

    public MCProgressBar getDownProgressBar() {
        return downProgressBar;
    }

    public void setDownProgressBar(MCProgressBar downProgressBar) {
        this.downProgressBar = downProgressBar;
    }
}
