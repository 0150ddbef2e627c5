/*
 * Fetches the pay state for a named module from the server, parses it, and writes the result to
 * shared preferences; nothing is returned, so callers read the stored state afterwards.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.api.PayStateRestfulApiRequester;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.PayStateModel;
import com.brasanix.forum.android.service.PayStateService;
import com.brasanix.forum.android.service.impl.helper.PayStateServiceHelper;

public class PayStateServiceImpl implements PayStateService {

    private Context context;

    public PayStateServiceImpl(Context context) {
       this.context  = context.getApplicationContext();
    }

    @Override
    public void controll(String moduleName) {
        String json = PayStateRestfulApiRequester.controll(context, moduleName);
        PayStateModel model = PayStateServiceHelper.controll(json);
        // Whatever the parser returns is passed to storage as is.
        SharedPreferencesDB.getInstance(context).setPayState(model);
    }

}
