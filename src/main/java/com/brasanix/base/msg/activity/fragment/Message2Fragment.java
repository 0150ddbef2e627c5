/*
 * Shows the same message list as Message1Fragment with a different row adapter. createAdapter
 * returns a Message2FragmentAdapter given the same arguments, so loading and heart-beat handling
 * stay those of the parent.
 */
package com.brasanix.base.msg.activity.fragment;

import com.brasanix.base.msg.activity.fragment.adapter.BaseMessageFragmentAdapter;
import com.brasanix.base.msg.activity.fragment.adapter.Message2FragmentAdapter;
import com.brasanix.forum.android.model.HeartMsgUserModel;

import java.util.List;

/**
 * The message list of list style 2: as Message1Fragment, with the message2 rows.
 */
public class Message2Fragment extends Message1Fragment {

    @Override
    protected BaseMessageFragmentAdapter createAdapter(List<HeartMsgUserModel> userMsgList) {
        return new Message2FragmentAdapter(activity, userMsgList, mHandler, asyncTaskLoaderImage, moduleModel);
    }
}
