package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.BaseModel;

public interface ReportService {

    /**
     * Reports thread, post or user (type) oid with the reason.
     */
    BaseModel report(long oid, String reason, String type);
}
