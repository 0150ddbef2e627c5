package com.brasanix.update.android.service;

import android.content.Context;

import com.brasanix.update.android.model.UpdateModel;

/**
 * UpdateServiceImpl also answers null when the request or the parsing fails.
 */
public interface UpdateService {

    /**
     * The newest version when it is newer than the running app, else null.
     */
    UpdateModel getUpdateInfo(Context context);
}
