/*
 * Sends a report about an object to the server through the people API and returns the answer as a
 * BaseModel.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.api.PeopleRestfulApiRequester;
import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.service.ReportService;
import com.brasanix.forum.android.service.impl.helper.PeopleServiceImplHelper;

public class ReportServiceImpl implements ReportService {

    private Context context;

    public ReportServiceImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * oid, reason and type are passed to the server as given.
     */
    public BaseModel report(long oid, String reason, String type) {
        String json = PeopleRestfulApiRequester.report(context, oid, reason, type);
        return PeopleServiceImplHelper.getBaseModel(json, context);
    }
}
