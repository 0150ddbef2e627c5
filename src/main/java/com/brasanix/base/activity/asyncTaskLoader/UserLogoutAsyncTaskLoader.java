/*
 * Logs the current user out in the background through the user service with the "logout" action.
 * On the UI thread, any error code text is toasted. The optional delegate hears only success (rs
 * == 1), via executeSuccess with an empty string. Any other rs, or a null result, produces no
 * callback.
 */
package com.brasanix.base.activity.asyncTaskLoader;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brasanix.base.activity.delegate.TaskExecuteDelegate;
import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

public class UserLogoutAsyncTaskLoader extends AsyncTask<Void, Void, BaseModel> {
    private UserService userService;

    private Context context;

    private TaskExecuteDelegate taskExecuteDelegate;

    public UserLogoutAsyncTaskLoader(Context context) {
        this.context = context;
        userService = new UserServiceImpl(context);
    }

    @Override
    protected BaseModel doInBackground(Void... params) {
        return userService.logoutUser("logout");
    }

    @Override
    protected void onPostExecute(BaseModel result) {
        super.onPostExecute(result);
        if (result != null) {
            if (!StringUtil.isEmpty(result.getErrorCode())) {
                Toast.makeText(context, result.getErrorCode(), Toast.LENGTH_SHORT).show();
            }
            // There is no failure branch, so callers cannot tell a failed logout from a task that
            // never finished.
            if (result.getRs() == 1) {
                if (taskExecuteDelegate != null) {
                    taskExecuteDelegate.executeSuccess("");
                }
            }
        }
    }

    public TaskExecuteDelegate getTaskExecuteDelegate() {
        return taskExecuteDelegate;
    }

    public void setTaskExecuteDelegate(TaskExecuteDelegate taskExecuteDelegate) {
        this.taskExecuteDelegate = taskExecuteDelegate;
    }
}
