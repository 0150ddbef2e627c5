package com.brasanix.update.android.os.service.helper;

import android.content.Context;

public class UpdateOSServiceHelper {

    /**
     * Checks for a newer version in the background; the callback hears whether there is one and
     * a newer one is broadcast to the screen in front.
     */
    public static void startUpdateNoticeService(Context context,
            MCUpdateChecker.UpdateCallBack callBack) {
        // Set before checkUpdate runs, so the check finds the callback in place.
        MCUpdateChecker.setUpdateCallBack(callBack);
        new MCUpdateChecker().checkUpdate(context);
    }
}
