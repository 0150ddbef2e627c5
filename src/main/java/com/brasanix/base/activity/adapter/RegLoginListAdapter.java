/*
 * Shows email addresses as rows inflated from the layout named mc_forum_user_email_item, with
 * layout and view ids resolved by name through the MCResource the caller passes in.
 * getEmailSections returns the held list itself, and setEmailSections swaps it without redrawing,
 * so the caller calls notifyDataSetChanged.
 */
package com.brasanix.base.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasanix.base.activity.utils.MCResource;

import java.util.List;

/**
 * The addresses offered under the email field of the login and registration screens.
 */
public class RegLoginListAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private MCResource resource;

    private List<String> emailSections;

    public RegLoginListAdapter(Context context, List<String> emailSections, MCResource resource) {
        this.inflater = LayoutInflater.from(context);
        this.emailSections = emailSections;
        this.resource = resource;
    }

    public List<String> getEmailSections() {
        return emailSections;
    }

    public void setEmailSections(List<String> emailSections) {
        this.emailSections = emailSections;
    }

    @Override
    public int getCount() {
        return emailSections.size();
    }

    @Override
    public Object getItem(int position) {
        return emailSections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no view is recycled; a reused row keeps its layout and only its text
        // is reset below. With a null root the layout's root layout parameters are not applied
        // against a parent.
        if (convertView == null) {
            convertView = inflater.inflate(resource.getLayoutId("mc_forum_user_email_item"), null);
        }
        ((TextView) convertView.findViewById(resource.getViewId("mc_forum_user_email_text")))
                .setText(emailSections.get(position));
        return convertView;
    }
}
