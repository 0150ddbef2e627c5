/*
 * Shows a list of place names as padded text rows built in code, one string per row, with row
 * positions as ids.
 */
package com.brasanix.base.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The places near the user's location, one line each, to add to the location of a post.
 */
public class PoiAdapter extends BaseAdapter {

    private Context context;

    private List<String> poi;

    public PoiAdapter(Context context, List<String> poi) {
        this.context = context;
        this.poi = poi;
    }

    /**
     * Only swaps the reference; the rows change once the caller calls notifyDataSetChanged.
     */
    public void setPoi(List<String> poi) {
        this.poi = poi;
    }

    @Override
    public int getCount() {
        return poi.size();
    }

    @Override
    public Object getItem(int position) {
        return poi.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is and only its text is reset, so each row shows the
        // string at its own position.
        TextView text = convertView == null ? new TextView(context) : (TextView) convertView;
        text.setPadding(20, 20, 20, 20);
        text.setText(poi.get(position));
        return text;
    }
}
