/*
 * Adds or removes a topic favorite in the background. The existing favorite flag picks the request
 * type, and the service returns null on success or a message string on failure. The optional
 * delegate hears onPreExecute before the request starts, then executeSuccess or executeFail
 * afterwards.
 */
package com.brasanix.base.activity.asyncTaskLoader;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brasanix.base.activity.delegate.PostsDetailDelegate;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;

public class FavoriteAsyncTask extends AsyncTask<Void, Void, String>{

    private PostsService favoriteService;

    /**
     * A value of 1 means the topic is already a favorite, so the task removes it; any other value
     * makes the task add it.
     */
    private int isFavor;

    private long topicId;

    private Context context;

    private PostsDetailDelegate postsDetailDelegate;

    public FavoriteAsyncTask(Context context, long topicId, int isFavor) {
        this.context = context;
        this.topicId = topicId;
        this.isFavor = isFavor;
        this.favoriteService = new PostsServiceImpl(context);
    }
    
    protected void onPreExecute() {
        super.onPreExecute();
        if (postsDetailDelegate != null) {
            postsDetailDelegate.onPreExecute();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        String type;
        if (isFavor == 1) {
            type = "delfavorite";
        } else {
            type = "favorite";
        }
        // For example, isFavor 0 sends "favorite" and isFavor 1 sends "delfavorite", always
        // together with the literal "tid" and the topic id.
        return favoriteService.favoriteTopic(topicId, "tid", type);
    }

    @Override
    protected void onPostExecute(String result) {
        // The returned string doubles as the failure message, so it is shown as-is before the
        // delegate's failure callback.
        if (result != null) { // 失败
            Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
            if(postsDetailDelegate != null){
                postsDetailDelegate.executeFail();
            }
        } else { // 成功
            if(postsDetailDelegate != null){
                postsDetailDelegate.executeSuccess();
            }
        }
    }

    public PostsDetailDelegate getPostsDetailDelegate() {
        return postsDetailDelegate;
    }

    public void setPostsDetailDelegate(PostsDetailDelegate postsDetailDelegate) {
        this.postsDetailDelegate = postsDetailDelegate;
    }

}
