/*
 * Posts a comment on an article off the UI thread and reports the outcome. doInBackground hands
 * the first string parameter to the article service's commentArticle. onPostExecute then runs on
 * the UI thread and treats rs == 1 as success. It notifies the optional delegate and shows a toast
 * with either the server's error code text or the localized publish-success string. A null model
 * produces no callback and no toast, and the delegate must be set before execute for callbacks to
 * fire.
 */
package com.brasanix.base.activity.asyncTaskLoader;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brasanix.base.activity.delegate.TaskExecuteDelegate;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.service.impl.ArticleServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

public class ArticleCommentTask extends AsyncTask<String, Void, BaseModel> {

    private Context             context;
    private TaskExecuteDelegate taskExecuteDelegate;
    private MCResource resource;

    public ArticleCommentTask(Context context) {
        this.context = context;
        resource = MCResource.getInstance(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected BaseModel doInBackground(String... params) {
        ArticleServiceImpl articleService = new ArticleServiceImpl(context);
        // Only params[0] is read, so execute needs at least one string; any extra strings are
        // ignored.
        return articleService.commentArticle(params[0]);
    }

    protected void onPostExecute(BaseModel baseModel) {
        super.onPostExecute(baseModel);
        if (baseModel != null) {
            if (baseModel.getRs() == 1) {
                if (taskExecuteDelegate != null) {
                    // The success callback always receives an empty string rather than any data
                    // from the model.
                    taskExecuteDelegate.executeSuccess("");
                }
                // Even on success, a non-empty error code wins over the generic success text as
                // the toast message.
                if (!StringUtil.isEmpty(baseModel.getErrorCode())) {
                    warnMessageByStr(baseModel.getErrorCode());
                } else {
                    warnMessageByStr(resource.getString("mc_forum_publish_succ"));
                }
            } else {
                if (taskExecuteDelegate != null) {
                    taskExecuteDelegate.executeFail();
                }
                // On failure there is no fallback text, so an empty error code means the user sees
                // no toast.
                if (!baseModel.getErrorCode().equals("")) {
                    warnMessageByStr(baseModel.getErrorCode());
                }
            }
        }

    }

    protected void warnMessageByStr(String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    public TaskExecuteDelegate getTaskExecuteDelegate() {
        return taskExecuteDelegate;
    }

    public void setTaskExecuteDelegate(TaskExecuteDelegate taskExecuteDelegate) {
        this.taskExecuteDelegate = taskExecuteDelegate;
    }

}
