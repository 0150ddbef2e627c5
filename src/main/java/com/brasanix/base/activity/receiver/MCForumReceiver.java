package com.brasanix.base.activity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * The receiver each screen holds while it is in front: it takes the app's notices meant for the
 * screen the user sees.
 */
public class MCForumReceiver extends BroadcastReceiver {

    public static final String UPDATE_NOTIFY = ".forum.service.update.notify";

    private Context context;

    private boolean registered;

    public MCForumReceiver(Context context) {
        this.context = context;
    }

    public void regBroadcastReceiver() {
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(context.getPackageName() + UPDATE_NOTIFY);
            context.registerReceiver(this, filter);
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
    }
}
