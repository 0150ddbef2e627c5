/*
 * Shows the board's types as padded text rows whose selected state mirrors each model's isSelect
 * flag, so the models, not the views, hold the choice. A tap rewrites the flags of the whole list,
 * redraws it and then passes the tapped type to PublishTopicActivity.updateTypeView.
 */
package com.brasanix.base.activity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasanix.base.activity.PublishTopicActivity;
import com.brasanix.forum.android.model.ClassficationTypeModel;

import java.util.List;

/**
 * The classification types of the topic's board, one name a line; a tap chooses it, a second tap
 * on the chosen one lets it go.
 */
public class PublishTopicTypeListAdapter extends BaseAdapter {

    private PublishTopicActivity activity;

    private List<ClassficationTypeModel> typeList;

    public PublishTopicTypeListAdapter(PublishTopicActivity activity,
            List<ClassficationTypeModel> typeList) {
        this.activity = activity;
        this.typeList = typeList;
    }

    public void setTypeList(List<ClassficationTypeModel> typeList) {
        this.typeList = typeList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be set up before the types are known.
        return typeList == null ? 0 : typeList.size();
    }

    @Override
    public Object getItem(int position) {
        return typeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = convertView == null ? new TextView(activity) : (TextView) convertView;
        text.setPadding(20, 20, 20, 20);
        final ClassficationTypeModel type = typeList.get(position);
        text.setText(type.getClassficationTypeName());
        text.setSelected(type.isSelect());
        text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Read before the loop below clears every flag, this one included; otherwise the
                // new state would always be true and a second tap could not deselect. For example,
                // with A chosen, a tap on A gives false, all flags are cleared and nothing is
                // chosen; a tap on B gives true and only B is chosen.
                boolean select = !type.isSelect();
                for (ClassficationTypeModel other : typeList) {
                    other.setSelect(false);
                }
                type.setSelect(select);
                notifyDataSetChanged();
                activity.updateTypeView(type);
            }
        });
        return text;
    }
}
