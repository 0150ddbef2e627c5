package com.brasanix.base.activity.view;

import android.content.Context;
import android.widget.CheckBox;

import com.brasanix.base.activity.utils.MCResource;

/**
 * Makes the check boxes of the publish screen's visibility options (hidden, anonymous, only the
 * author).
 */
public class MCSetVisibleView {

    private final Context context;
    private final MCResource resource;

    public MCSetVisibleView(Context context) {
        this.context = context;
        this.resource = MCResource.getInstance(context);
    }

    /**
     * A check box with the label, the option's id as its view id, and the box art of its state.
     */
    public CheckBox create(String label, int id, boolean checked) {
        CheckBox checkBox = new CheckBox(context);
        checkBox.setId(id);
        checkBox.setText(label);
        checkBox.setChecked(checked);
        // The box art is picked once, from checked at creation; toggling the box later does not
        // change it here.
        checkBox.setButtonDrawable(resource.getDrawableId(
                checked ? "mc_forum_detail_select_h" : "mc_forum_detail_select_n"));
        return checkBox;
    }
}
