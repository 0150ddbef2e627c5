/*
 * Sends a support request for a topic and post pair with the given type in the background. It
 * hands the raw result, possibly null, to the optional delegate unchanged, leaving all
 * interpretation to the delegate.
 */
package com.brasanix.base.activity.asyncTaskLoader;

import android.content.Context;
import android.os.AsyncTask;

import com.brasanix.base.activity.delegate.SupportExecuteDelegate;
import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;

public class SupportAsyncTask extends AsyncTask<Void, Void, BaseModel> {

    private PostsService postsService;

    private long tid;

    private long pid;

    private String type;

    private SupportExecuteDelegate delegate;

    /**
     * Must be set before the task finishes; otherwise the result is silently dropped.
     */
    public void setDelegate(SupportExecuteDelegate delegate) {
        this.delegate = delegate;
    }

    public SupportAsyncTask(Context context, long tid, long pid, String type) {
        this.tid = tid;
        this.pid = pid;
        this.type = type;
        postsService = new PostsServiceImpl(context);
    }

    @Override
    protected BaseModel doInBackground(Void... params) {
        return postsService.support(tid, pid, type);
    }

    @Override
    protected void onPostExecute(BaseModel result) {
        super.onPostExecute(result);
        if (delegate != null) {
            // A null result from the service is forwarded too, so the delegate has to handle null.
            delegate.execute(result);
        }
    }

}
