/*
 * Shows a one-button alert telling the user that the sign-in succeeded.
 */
package com.brasanix.base.activity.view;

import android.app.AlertDialog;
import android.content.Context;

import com.brasanix.base.activity.utils.MCResource;

/**
 * Tells the user the daily sign-in (check-in) succeeded.
 */
public class RegisterDialog {

    private final Context context;

    public RegisterDialog(Context context) {
        this.context = context;
    }

    public void showDialog() {
        MCResource resource = MCResource.getInstance(context);
        // Title, message and button text are looked up by resource name; the button has no
        // listener, so a tap only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(resource.getStringId("mc_forum_dialog_tip"))
                .setMessage(resource.getStringId("mc_forum_sign_succ"))
                .setPositiveButton(resource.getStringId("mc_forum_dialog_confirm"), null)
                .show();
    }
}
