package com.brasanix.base.topic.detail.activity.adapter.holder;

import android.widget.TextView;

/**
 * Base holder for rows that show one text: plain text, web link and download rows.
 */
public class BaseTextHolder {

    /**
     * Null until setText is called; the getter returns it unchecked.
     */
    private TextView text;

    public TextView getText() {
        return text;
    }

    public void setText(TextView text) {
        this.text = text;
    }
}
