package com.brasanix.update.android.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the update module keeps the downloaded apk, and whether there is storage for it.
 */
public class MCLibIOUtil {

    public static File getUpdateFile(Context context) {
        // The same base as the forum caches. The folder is not created here.
        return new File(com.brasanix.forum.android.util.MCLibIOUtil.getBaseLocalLocation(context)
                + File.separator + "brasanix" + File.separator + "update");
    }

    /**
     * Whether the external storage is mounted.
     */
    public static boolean getExternalStorageState() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only answers false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
