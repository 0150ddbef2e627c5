/*
 * Shows a dialog offering a new app version when an update notice broadcast arrives; the notice's
 * action is the app's package name followed by UPDATE_NOTIFY. regBroadcastReceiver and
 * unregBroadcastReceiver go in pairs, and the registered flag makes a repeated call to either one
 * do nothing. onReceive reads the UpdateModel from the "returnUpdateModel" extra. The dialog's
 * confirm button passes that model to DownloadNoticeOSService under the "UpdateModel" extra.
 */
package com.brasanix.base.activity.receiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.update.android.model.UpdateModel;
import com.brasanix.update.android.os.service.DownloadNoticeOSService;
import com.brasanix.update.android.util.MCStringUtil;

/**
 * The receiver each screen holds while it is in front: it takes the app's notices meant for the
 * screen the user sees.
 */
public class MCForumReceiver extends BroadcastReceiver {

    /**
     * Only a suffix: the package name goes in front, so for package x.y the action is
     * "x.y.forum.service.update.notify".
     */
    public static final String UPDATE_NOTIFY = ".forum.service.update.notify";

    /**
     * Used to register and unregister, to build the dialog and to start the service;
     * unregisterReceiver must be called on the same context that registered.
     */
    private Context context;

    /**
     * Android throws IllegalArgumentException when a receiver that is not registered gets
     * unregistered; this flag keeps that from happening.
     */
    private boolean registered;

    public MCForumReceiver(Context context) {
        this.context = context;
    }

    public void regBroadcastReceiver() {
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(context.getPackageName() + UPDATE_NOTIFY);
            // From Android 13 a receiver registered at run time can be marked not exported, so
            // broadcasts from other apps do not reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(this, filter);
            }
            registered = true;
        }
    }

    public void unregBroadcastReceiver() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ((this.context.getPackageName() + UPDATE_NOTIFY).equals(intent.getAction())) {
            // The model arrives serialized, so the cast restores its type.
            showUpdateDialog((UpdateModel) intent.getSerializableExtra("returnUpdateModel"));
        }
    }

    /**
     * Offers the newer version; on yes the download service fetches it.
     */
    private void showUpdateDialog(final UpdateModel updateModel) {
        MCResource resource = MCResource.getInstance(context);
        // The message is the filled version string, a line break, then the version's description.
        new AlertDialog.Builder(context)
                .setTitle(resource.getString("mc_update_dialog_new"))
                .setMessage(MCStringUtil.resolveString(resource.getStringId("mc_update_dialog_version"),
                        updateModel.getVersionName(), context) + "\n" + updateModel.getDescription())
                .setPositiveButton(resource.getStringId("mc_update_dialog_confirm"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An explicit intent, so only this service class receives the
                                // model.
                                Intent service = new Intent(context, DownloadNoticeOSService.class);
                                service.putExtra("UpdateModel", updateModel);
                                context.startService(service);
                            }
                        })
                .setNegativeButton(resource.getStringId("mc_update_dialog_cancel"), null)
                .show();
    }
}
