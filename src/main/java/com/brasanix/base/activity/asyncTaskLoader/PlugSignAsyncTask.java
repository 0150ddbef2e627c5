/*
 * Requests the plug-sign result in the background and reacts on the UI thread. If rs is 1, a
 * RegisterDialog is shown; otherwise the view passed to the constructor is shaken. Any non-empty
 * error code is toasted with a 200 ms delay. A Timer thread waits out the delay and posts the
 * toast back through a Handler created with the task.
 */
package com.brasanix.base.activity.asyncTaskLoader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.brasanix.base.activity.utils.MCAnimationUtils;
import com.brasanix.base.activity.view.RegisterDialog;
import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

public class PlugSignAsyncTask extends AsyncTask<Void, Void, BaseModel> {

    private Context context;

    private View view;

    public PlugSignAsyncTask(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    @Override
    protected BaseModel doInBackground(Void... params) {
        PostsService postsService = new PostsServiceImpl(context);
        return postsService.getThePlugsignForResult();
    }

    @Override
    protected void onPostExecute(BaseModel result) {
        super.onPostExecute(result);
        if (result != null) {
            if (!StringUtil.isEmpty(result.getErrorCode())) {
                warnMessageByStr(result.getErrorCode());
            }
            if (result.getRs() == 1) {
                RegisterDialog registerDialog = new RegisterDialog(context);
                registerDialog.showDialog();
            } else {
                // No animation listener is given, so nothing runs after the shake ends.
                MCAnimationUtils.shakeView(view, null);
            }
        }
    }

    /**
     * Handler() binds to the Looper of the thread constructing the task, so that thread needs a
     * Looper and is where the delayed toast is shown.
     */
    Handler handler = new Handler();

    private void warnMessageByStr(final String str) {
        // Timer runs its task on its own background thread, which is why the toast is posted
        // through the handler instead of being made directly.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
                    }
                });
            }

        }, 200);
    }

}
