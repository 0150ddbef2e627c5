/*
 * Gives BaseMessageFragmentAdapter the message1 row layouts. Each of the two view factories reuses
 * a recycled view only when its tag already holds the matching holder type; otherwise it inflates
 * the item1 or item2 layout, tags it with a new holder and fills that holder. The four position
 * background hooks have empty bodies, so this adapter changes no row background through them.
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

public class Message1FragmentAdapter extends BaseMessageFragmentAdapter  implements MCConstant{

    /**
     * Passes all arguments unchanged to the base constructor.
     */
    public Message1FragmentAdapter(Context context, List<HeartMsgUserModel> userMsgList,
            Handler mHandler, AsyncTaskLoaderImage asyncTaskLoaderImage,ModuleModel mcForumModule) {
        super(context, userMsgList, mHandler, asyncTaskLoaderImage,mcForumModule);
    }

    @Override
    protected View getItem1ConvertView(View convertView) {
        // instanceof is false for a null tag, so untagged views and rows carrying the item2 holder
        // are both replaced by a fresh item1 inflate.
        if (convertView == null || !(convertView.getTag() instanceof Message1FragmentAdapter1Holder)) {
            convertView = inflater.inflate(resource.getLayoutId("mc_forum_message1_fragment_item1"), null);
            Message1FragmentAdapter1Holder holder = new Message1FragmentAdapter1Holder();
            convertView.setTag(holder);
            initMessage1FragmentAdapter1Holder(convertView, holder);
        }
        return convertView;
    }

    @Override
    protected View getItem2ConvertView(View convertView) {
        // Same check for item2 rows: a view tagged with the item1 holder or with no tag is never
        // reused here.
        if (convertView == null || !(convertView.getTag() instanceof Message1FragmentAdapter2Holder)) {
            convertView = inflater.inflate(resource.getLayoutId("mc_forum_message1_fragment_item2"), null);
            Message1FragmentAdapter2Holder holder = new Message1FragmentAdapter2Holder();
            convertView.setTag(holder);
            initMessage1FragmentAdapter2Holder(convertView, holder);
        }
        return convertView;
    }

    /**
     * Empty body, as in the other three hooks below: rows at this position keep the background
     * their layout gives them.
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
}
