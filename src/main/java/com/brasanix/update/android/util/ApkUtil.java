package com.brasanix.update.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ApkUtil {

    /**
     * Hands the downloaded apk (by its name in the update folder) to the system installer.
     */
    public static void installApk(Context context, String apkName) {
        File apk = new File(MCLibIOUtil.getUpdateFile(context), apkName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive mime type makes the system installer handle the view.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an activity, such as a service, start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
