/*
 * Submits a poll vote for a topic item and returns the resulting poll items. A modal progress
 * dialog covers the request and is dismissed when results arrive. The first list item carries the
 * response status: rs 0 means failure, anything else means success. On success, the poll record
 * for the topic is updated through the posts service and the items go to the delegate. A null or
 * empty list only dismisses the dialog.
 */
package com.brasanix.base.activity.asyncTaskLoader;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brasanix.base.activity.delegate.UserPollTaskDelegate;
import com.brasanix.forum.android.model.PollItemModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.util.StringUtil;

import java.util.List;

public class UserPollTask extends AsyncTask<Void, Void, List<PollItemModel>> {

    private PostsService             postsService;

    /**
     * Created in onPreExecute and dereferenced in onPostExecute, so the task must run through
     * execute for this to be non-null.
     */
    private ProgressDialog              loadDialog;

    private long                        boardId;

    private long                        topicId;

    private long                        currentUserId;

    private String                      itemId;

    private Context                     context;
    
    private MCResource resource;
    
    private UserPollTaskDelegate userPollTaskDelegate;
    
    public UserPollTask(Context context ,long boardId, long topicId, String itemId, long currentUserId){
        this.context = context;
        this.boardId = boardId;
        this.topicId = topicId;
        this.itemId = itemId;
        this.currentUserId = currentUserId;
        resource = MCResource.getInstance(context);
        postsService = new PostsServiceImpl(context);
    }
    
    
    protected void onPreExecute() {
        if(userPollTaskDelegate != null){
            userPollTaskDelegate.onPreExecute();
        }
        // Indeterminate dialog using localized wait and loading-poll strings; the delegate hook
        // above runs before it appears.
        loadDialog = ProgressDialog.show(context, resource.getString("mc_forum_please_wait"), resource.getString("mc_forum_loading_poll"), true);
    }

    protected List<PollItemModel> doInBackground(Void... params) {
        return postsService.getUserPolls(boardId, topicId, itemId);
    }

    
    protected void onPostExecute(List<PollItemModel> pollItems) {
        if (loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
        // A null or empty list skips toasts and delegate callbacks entirely, so the caller hears
        // nothing.
        if (pollItems != null && pollItems.size() > 0) {
            tip(pollItems);
            // Only the first item's rs is checked; it stands for the whole response.
            if (pollItems.get(0).getRs() == 0) {
                if(userPollTaskDelegate != null){
                    userPollTaskDelegate.executeFail();
                }
            }else{
                // The third argument is now plus 86,400,000 ms (24 × 60 × 60 × 1000), one day
                // ahead; for example, a now of 1,000 gives 86,401,000. The fourth argument is the
                // current time, and this call runs on the UI thread.
                postsService.updatePollPosts(currentUserId, topicId, System.currentTimeMillis() + 60 * 60 * 24 * 1000, System.currentTimeMillis());
                if(userPollTaskDelegate != null){
                    userPollTaskDelegate.executeSuccess(pollItems);
                }
            }
        }
    }
    
    public UserPollTaskDelegate getUserPollTaskDelegate() {
        return userPollTaskDelegate;
    }


    public void setUserPollTaskDelegate(UserPollTaskDelegate userPollTaskDelegate) {
        this.userPollTaskDelegate = userPollTaskDelegate;
    }


    /**
     * A server alert with a non-empty error code shows that text even on success; otherwise only
     * rs 0 shows the localized failure string, and all other cases show nothing.
     */
    private void tip(List<PollItemModel> pollItems){
        if (pollItems.get(0).getAlert() == 1
                && !StringUtil.isEmpty(pollItems.get(0).getErrorCode())) {
            Toast.makeText(context, pollItems.get(0).getErrorCode(), Toast.LENGTH_SHORT).show();
        } else if (pollItems.get(0).getRs() == 0) {
            Toast.makeText(context, resource.getString("mc_forum_error_poll_fail"),
                                    Toast.LENGTH_SHORT).show();
        }
    }
}
