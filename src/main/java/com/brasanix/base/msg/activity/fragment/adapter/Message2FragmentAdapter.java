/*
 * Gives BaseMessageFragmentAdapter the message2 row layouts while reusing the Message1 holder
 * classes, so only the inflated layouts differ from Message1FragmentAdapter. Each view factory
 * keeps a recycled view whose tag already holds the matching holder and otherwise inflates, tags
 * and fills a new row. All four position background hooks have empty bodies.
 */
package com.brasanix.base.msg.activity.fragment.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.msg.activity.fragment.adapter.holder.Message1FragmentAdapter1Holder;
import com.brasanix.base.msg.activity.fragment.adapter.holder.Message1FragmentAdapter2Holder;
import com.brasanix.forum.android.model.HeartMsgUserModel;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;

import java.util.List;

public class Message2FragmentAdapter extends BaseMessageFragmentAdapter implements MCConstant{

    public Message2FragmentAdapter(Context context, List<HeartMsgUserModel> userMsgList,
            Handler mHandler, AsyncTaskLoaderImage asyncTaskLoaderImage, ModuleModel mcForumModule) {
        // Passes all arguments unchanged to the base constructor.
        super(context, userMsgList, mHandler, asyncTaskLoaderImage,mcForumModule);
    }

    /**
     * Empty, as are the next three hooks: no background is applied by position.
     */
    @Override
    protected void setBackgRoundPosition0(View convertView,
            Message1FragmentAdapter1Holder holder) {
    }

    @Override
    protected void setBackgRoundPosition1(View convertView,
            Message1FragmentAdapter1Holder holder) {
    }

    @Override
    protected void setBackgRoundPosition2(View convertView,
            Message1FragmentAdapter2Holder holder) {
    }

    @Override
    protected void setBackgRoundPosition3(View convertView,
            Message1FragmentAdapter2Holder holder) {
    }

    @Override
    protected View getItem1ConvertView(View convertView) {
        // A null tag fails instanceof too, so an untagged view or an item2 row is replaced by a
        // fresh message2 item1 row.
        if (convertView == null || !(convertView.getTag() instanceof Message1FragmentAdapter1Holder)) {
            convertView = inflater.inflate(resource.getLayoutId("mc_forum_message2_fragment_item1"), null);
            Message1FragmentAdapter1Holder holder = new Message1FragmentAdapter1Holder();
            convertView.setTag(holder);
            initMessage1FragmentAdapter1Holder(convertView, holder);
        }
        return convertView;
    }

    @Override
    protected View getItem2ConvertView(View convertView) {
        // Mirrors the item1 check: only a view tagged with the item2 holder is reused.
        if (convertView == null || !(convertView.getTag() instanceof Message1FragmentAdapter2Holder)) {
            convertView = inflater.inflate(resource.getLayoutId("mc_forum_message2_fragment_item2"), null);
            Message1FragmentAdapter2Holder holder = new Message1FragmentAdapter2Holder();
            convertView.setTag(holder);
            initMessage1FragmentAdapter2Holder(convertView, holder);
        }
        return convertView;
    }

}
