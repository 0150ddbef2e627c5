/*
 * Pairs a sound's path and length with its playback state. Each value is updated through a plain
 * setter, and nothing links them.
 */
package com.brasanix.forum.android.model;

/**
 * A sound of a post or message and its play state.
 */
public class SoundModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String soundPath;
    /**
     * Length in seconds.
     */
    private int soundTime;
    private int palyStatus;
    private int playProgress;
    /**
     * Play position in milliseconds.
     */
    private int currentPosition;

    public String getSoundPath() {
        return soundPath;
    }

    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }

    public int getSoundTime() {
        return soundTime;
    }

    public void setSoundTime(int soundTime) {
        this.soundTime = soundTime;
    }

    public int getPalyStatus() {
        return palyStatus;
    }

    public void setPalyStatus(int palyStatus) {
        this.palyStatus = palyStatus;
    }

    public int getPlayProgress() {
        return playProgress;
    }

    public void setPlayProgress(int playProgress) {
        this.playProgress = playProgress;
    }

    /**
     * The units differ from soundTime: this position is in milliseconds and the length in seconds.
     * For a 12-second sound, a position of 6000 is halfway, since 12 × 1000 = 12000.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }
}
