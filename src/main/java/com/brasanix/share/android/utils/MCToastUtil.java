/*
 * Shows a short toast on the UI thread, cancelling any toast still showing from an earlier call so
 * only the newest message is visible.
 */
package com.brasanix.share.android.utils;

import android.app.Activity;
import android.widget.Toast;

public class MCToastUtil {

    /**
     * Last toast shown, shared by all callers, and touched only inside the UI-thread runnable.
     */
    private static Toast mToast;

    public static void toast(final Activity activity, final String message) {

        activity.runOnUiThread(new Runnable() {
            public void run() {

                if (mToast != null) {
                    mToast.cancel();
                    mToast = null;
                }

                mToast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);

                mToast.show();
            }
        });

    }
}
