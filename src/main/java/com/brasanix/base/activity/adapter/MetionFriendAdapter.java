/*
 * Shows a list of users as plain text rows built in code, reading each row straight from the list
 * it was given. The list is held by reference, so after setUserInfoList or a change to that list
 * the caller has to call notifyDataSetChanged before the rows change.
 */
package com.brasanix.base.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.model.UserInfoModel;

import java.util.List;

/**
 * The users one can mention, one nickname a line; a user of id -1 is the line that separates the
 * users of the topic from the user's friends.
 */
public class MetionFriendAdapter extends BaseAdapter {

    private Context context;

    private List<UserInfoModel> userInfoList;

    public MetionFriendAdapter(Context context, List<UserInfoModel> userInfoList) {
        this.context = context;
        this.userInfoList = userInfoList;
    }

    public void setUserInfoList(List<UserInfoModel> userInfoList) {
        this.userInfoList = userInfoList;
    }

    @Override
    public int getCount() {
        return userInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return userInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = convertView == null ? new TextView(context) : (TextView) convertView;
        text.setPadding(20, 20, 20, 20);
        UserInfoModel user = userInfoList.get(position);
        // Any negative id, not only -1, gets the separator text, which MCResource looks up by
        // resource name; every other row shows the user's nickname.
        text.setText(user.getUserId() < 0 ? MCResource.getInstance(context).getString(
                "mc_forum_mention_friend_others") : user.getNickname());
        return text;
    }
}
