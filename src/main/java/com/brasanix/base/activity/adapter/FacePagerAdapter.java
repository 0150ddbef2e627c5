/*
 * Builds each page on demand from one LinkedHashMap in faceList. instantiateItem copies the map's
 * keys and values into two parallel lists in insertion order and shows them as ImageViews in a
 * seven-column grid. On a tap it loads the drawable, sizes it and passes it with its code to the
 * listener set through setOnFaceImageClickListener. Pages are plain views, so isViewFromObject
 * compares by identity and destroyItem removes the grid.
 */
package com.brasanix.base.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The pages of the face panel: each page a grid of the faces of one map (face code to drawable
 * id); a tap hands the code and its drawable to the listener.
 */
public class FacePagerAdapter extends PagerAdapter {

    /** Told of the face tapped: its code (e.g. "[smile]") and its drawable. */
    public interface OnFaceImageClickListener {
        void onFaceImageClick(String tag, Drawable drawable);
    }

    private Context context;

    /**
     * Each map is one page: String face codes map to Integer drawable ids, and entries of other
     * types fail the casts in instantiateItem.
     */
    private List<LinkedHashMap> faceList;

    private OnFaceImageClickListener onFaceImageClickListener;

    public FacePagerAdapter(Context context, List<LinkedHashMap> faceList) {
        this.context = context;
        this.faceList = faceList;
    }

    public void setOnFaceImageClickListener(OnFaceImageClickListener onFaceImageClickListener) {
        this.onFaceImageClickListener = onFaceImageClickListener;
    }

    @Override
    public int getCount() {
        return faceList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // tags and ids are parallel, with index i in one matching index i in the other, and the
        // LinkedHashMap's insertion order sets the order of the grid.
        final List<String> tags = new ArrayList<String>();
        final List<Integer> ids = new ArrayList<Integer>();
        for (Object entry : faceList.get(position).entrySet()) {
            tags.add((String) ((java.util.Map.Entry) entry).getKey());
            ids.add((Integer) ((java.util.Map.Entry) entry).getValue());
        }
        GridView grid = new GridView(context);
        // Seven faces per row, so for example 21 faces make 3 rows.
        grid.setNumColumns(7);
        grid.setAdapter(new BaseAdapter() {
            public int getCount() {
                return ids.size();
            }

            public Object getItem(int i) {
                return tags.get(i);
            }

            public long getItemId(int i) {
                return i;
            }

            public View getView(int i, View convertView, ViewGroup parent) {
                // A recycled view is reused and only its image is changed.
                ImageView image = convertView == null ? new ImageView(context)
                        : (ImageView) convertView;
                image.setImageResource(ids.get(i));
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // The listener is read at tap time, so one set after the page was built still
                // applies; with none set, taps are ignored.
                if (onFaceImageClickListener != null) {
                    Drawable drawable = context.getResources().getDrawable(ids.get(i));
                    // Bounds are set to the intrinsic size because a drawable with empty bounds
                    // draws nothing, so the receiver can draw it as is.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight());
                    onFaceImageClickListener.onFaceImageClick(tags.get(i), drawable);
                }
            }
        });
        container.addView(grid);
        // The grid itself is the page's key object, which isViewFromObject matches by identity.
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
