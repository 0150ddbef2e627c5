/*
 * Turns a list of PlatformInfo into buttons whose label and background come from resource names
 * that MCResource resolves each time a row is drawn. A click passes that row's platform id to the
 * one listener given at construction. The adapter keeps no selection state of its own.
 */
package com.brasanix.base.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.brasanix.base.activity.constant.PlatFormResourceConstant.PlatformInfo;
import com.brasanix.base.activity.utils.MCResource;

import java.util.List;

/**
 * One button per third-party sign-in platform; a click names the platform to the listener.
 */
public class PlatformLoginAdapter extends BaseAdapter {

    /** Hears which platform the user chose. */
    public interface PlatformLoginListener {
        void onPlatformLoginClick(long platformId);
    }

    private Context context;

    private MCResource resource;

    private List<PlatformInfo> platformInfos;

    private PlatformLoginListener listener;

    public PlatformLoginAdapter(Context context, List<PlatformInfo> platformInfos,
            PlatformLoginListener listener) {
        this.context = context;
        this.resource = MCResource.getInstance(context);
        this.platformInfos = platformInfos;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return platformInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return platformInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Unlike the other adapters here, ids are the platforms' own ids rather than positions, so
        // they stay the same when rows move.
        return platformInfos.get(position).getPlatformId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PlatformInfo info = platformInfos.get(position);
        // Checks the type before reusing, so a recycled view that is not a Button is dropped and a
        // new one is made.
        Button button = convertView instanceof Button ? (Button) convertView : new Button(context);
        button.setText(resource.getString(info.getNameId()));
        button.setBackgroundResource(resource.getDrawableId(info.getIconId()));
        // Set anew on every call, because a reused button would otherwise still report the
        // platform it showed before.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPlatformLoginClick(info.getPlatformId());
            }
        });
        return button;
    }
}
