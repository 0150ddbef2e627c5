/*
 * Plain holder for the views of one user row: icon, name, gender, status, location, level box, two
 * buttons and the row's own container. It has no logic. Each getter returns what its setter last
 * stored, or null before that, and nothing checks that a field was set.
 */
package com.brasanix.base.activity.adapter.holder;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of a row of a user list.
 */
public class UserFriendsAdapterHolder {

    private ImageView userIconImg;
    private TextView userNameText;
    private TextView userGenderText;
    /**
     * Holds an ImageView despite its name, and its getter and setter use that type too.
     */
    private ImageView userStatusText;
    private Button blackUserBtn;
    private Button followUser;
    /**
     * Held as a view separate from userLocationText; the two are set independently of each other.
     */
    private RelativeLayout userLocationBox;
    private TextView userLocationText;
    /**
     * A LinearLayout, unlike the two RelativeLayout boxes in this holder.
     */
    private LinearLayout levelBox;
    private RelativeLayout userItemBox;

    public ImageView getUserIconImg() {
        return userIconImg;
    }

    public void setUserIconImg(ImageView userIconImg) {
        this.userIconImg = userIconImg;
    }

    public TextView getUserNameText() {
        return userNameText;
    }

    public void setUserNameText(TextView userNameText) {
        this.userNameText = userNameText;
    }

    public TextView getUserGenderText() {
        return userGenderText;
    }

    public void setUserGenderText(TextView userGenderText) {
        this.userGenderText = userGenderText;
    }

    public ImageView getUserStatusText() {
        return userStatusText;
    }

    public void setUserStatusText(ImageView userStatusText) {
        this.userStatusText = userStatusText;
    }

    public Button getBlackUserBtn() {
        return blackUserBtn;
    }

    public void setBlackUserBtn(Button blackUserBtn) {
        this.blackUserBtn = blackUserBtn;
    }

    public Button getFollowUser() {
        return followUser;
    }

    public void setFollowUser(Button followUser) {
        this.followUser = followUser;
    }

    public RelativeLayout getUserLocationBox() {
        return userLocationBox;
    }

    public void setUserLocationBox(RelativeLayout userLocationBox) {
        this.userLocationBox = userLocationBox;
    }

    public TextView getUserLocationText() {
        return userLocationText;
    }

    public void setUserLocationText(TextView userLocationText) {
        this.userLocationText = userLocationText;
    }

    public LinearLayout getLevelBox() {
        return levelBox;
    }

    public void setLevelBox(LinearLayout levelBox) {
        this.levelBox = levelBox;
    }

    public RelativeLayout getUserItemBox() {
        return userItemBox;
    }

    public void setUserItemBox(RelativeLayout userItemBox) {
        this.userItemBox = userItemBox;
    }
}
