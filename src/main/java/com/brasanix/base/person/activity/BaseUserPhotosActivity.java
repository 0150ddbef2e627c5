/*
 * Shows a user's photos in a two-column pull-to-refresh waterfall, while subclasses decide how a
 * page is fetched (getPhotoList) and how each tile is built. initData reads userId and uses
 * checkPicModel to decide whether images may load. initViews then configures the waterfall, and
 * initWidgetActions wires a pull-down refresh that resets page to 1 and a bottom refresh that
 * increments it. Each gesture starts an AsyncTask that calls getPhotoList off the UI thread, then
 * reports the result to the waterfall on the UI thread based on the first PhotoModel's error code
 * and has_next. Subclasses share page, pageSize, showPic and imageMap with these tasks.
 */
package com.brasanix.base.person.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.base.activity.BaseFragmentActivity;
import com.brasanix.base.activity.utils.MCStringBundleUtil;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshBase;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshWaterFall;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.PhotoModel;
import com.brasanix.forum.android.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseUserPhotosActivity extends BaseFragmentActivity {
    protected PullToRefreshWaterFall pullToRefreshWaterFall;
    /**
     * Gates image loading in subclasses. It stays false until checkPicModel finds picture mode on
     * or the user confirms the dialog.
     */
    protected boolean     showPic  = false;
    /**
     * Page number, starting at 1, that getPhotoList reads on the background thread. A pull-down
     * sets it back to 1 and each bottom refresh adds one first, so a refresh followed by two
     * bottom loads requests page 3.
     */
    protected int         page = 1;
    protected int         pageSize = 20;
    /**
     * Read once in initViews for setHasBorder, so a subclass has to change it before calling
     * super.initViews().
     */
    protected boolean     isBorder = true;
    protected TextView    titleText;
    private Button        backBtn;
    /**
     * Only the most recently started task of each kind is held, and only those are what onDestroy
     * can cancel.
     */
    private RefreshTask   refreshTask;
    private MoreTask      moreTask;
    /**
     * Maps a thumbnail URL to the ImageView of its tile. Subclasses fill it in getImgBox and look
     * views up in it when an image arrives or is recycled.
     */
    protected Map<String, ImageView> imageMap;
    protected long        userId;

    @Override
    protected void initData() {
        super.initData();
        imageMap = new HashMap<String, ImageView>();
        // Defaults to 0 when the intent carries no userId, and is passed unchanged to the
        // subclasses' service calls.
        userId = getIntent().getLongExtra("userId", 0);
        checkPicModel();
    }
    /**
     * When the stored picture-mode flag is off, images stay disabled and a dialog asks the user.
     * Confirming sets showPic to true and cancelling keeps it false; the buttons change nothing
     * else.
     */
    private void checkPicModel() {
        AlertDialog.Builder exitAlertDialog = new AlertDialog.Builder(this)
        .setTitle(resource.getStringId("mc_forum_dialog_tip"))
        .setMessage(resource.getStringId("mc_forum_warn_pic_list_title"));
        exitAlertDialog.setPositiveButton(resource.getStringId("mc_forum_dialog_confirm"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showPic = true;
                    }
                });
        exitAlertDialog.setNegativeButton(resource.getStringId("mc_forum_dialog_cancel"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showPic = false;
                    }
                }).create();

        if (!SharedPreferencesDB.getInstance(this).getPicModeFlag()) {
            showPic = false;
            // show() returns at once, so data loading goes on while the dialog is open.
            exitAlertDialog.show();
        } else {
            showPic = true;
        }
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_user_photo_list_activity"));
        pullToRefreshWaterFall = (PullToRefreshWaterFall) findViewById(resource.getViewId("mc_forum_list"));
        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));     
        titleText =(TextView) findViewById(resource.getViewId("mc_forum_title_text")); 
        pullToRefreshWaterFall.editLabelColor(resource.getColor(
                "mc_forum_text4_desc_normal_color"));
        pullToRefreshWaterFall.setColumnCount(2);
        pullToRefreshWaterFall.setHasBorder(isBorder);
        pullToRefreshWaterFall.initView(this);
    }

    @Override
    protected void initWidgetActions() {
        backBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                back();
            }
        });
        
        pullToRefreshWaterFall
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

                    public void onRefresh() {
                        page = 1;
                        refreshTask = new RefreshTask();
                        refreshTask.execute();
                    }
                });
        pullToRefreshWaterFall.setOnBottomRefreshListener(new PullToRefreshBase.OnBottomRefreshListener() {
            
            public void onRefresh() {
                // The page is advanced before the task starts, because getPhotoList reads the
                // field during the background work.
                page++;
                moreTask = new MoreTask();
                moreTask.execute();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts a running fetch, and a cancelled AsyncTask skips onPostExecute,
        // so the waterfall is not touched after the activity is gone.
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }
        if (moreTask != null) {
            moreTask.cancel(true);
        }
    }
    
    /**
     * Runs inside doInBackground of both tasks, so it runs off the UI thread. Null and empty
     * results are handled alike, and only the first element's error code and has_next are read.
     */
    public abstract List<PhotoModel> getPhotoList();
    
    class MoreTask extends AsyncTask<Void, Void, List<PhotoModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<PhotoModel> doInBackground(Void... arg0) {
            return getPhotoList();
        }

        @Override
        protected void onPostExecute(List<PhotoModel> result) {
            super.onPostExecute(result);
            // Nothing is drawn, and the footer gets 3, the same value used when has_next is not 1.
            if (result == null || result.isEmpty()) {
                pullToRefreshWaterFall.onBottomRefreshComplete(3);
                return;
            }

            // A non-empty error code on the first model is shown as the toast text and ends the
            // load without drawing.
            if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                Toast.makeText(BaseUserPhotosActivity.this, result.get(0).getErrorCode(), 0)
                        .show();
                pullToRefreshWaterFall.onBottomRefreshComplete(3);
                return;
            }
            
            // The first model's has_next decides the footer: 1 passes 0, and any other value
            // passes 3. The page is then drawn with 1, where RefreshTask uses 0.
            if (result.get(0).getHas_next() == 1) {
                pullToRefreshWaterFall.onBottomRefreshComplete(0);
            } else {
                pullToRefreshWaterFall.onBottomRefreshComplete(3);
            }
            pullToRefreshWaterFall.onDrawWaterFall(result, 1);
        }
    }

    class RefreshTask extends AsyncTask<Void, Void, List<PhotoModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<PhotoModel> doInBackground(Void... arg0) {
            return getPhotoList();
        }

        @Override
        protected void onPostExecute(List<PhotoModel> result) {
            // Called before any check, so the pull-down header is released even for an empty or
            // failed result.
            pullToRefreshWaterFall.onRefreshComplete();
            super.onPostExecute(result);
            if (result == null || result.isEmpty()) {
                pullToRefreshWaterFall.onBottomRefreshComplete(3);
                return;
            }

            if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                Toast.makeText(BaseUserPhotosActivity.this, result.get(0).getErrorCode(), 0)
                        .show();
                pullToRefreshWaterFall.onBottomRefreshComplete(3);
                return;
            }

            // Unlike MoreTask, drawing happens before the footer state is set.
            pullToRefreshWaterFall.onDrawWaterFall(result, 0);
            if (result.get(0).getHas_next() == 1) {
                pullToRefreshWaterFall.onBottomRefreshComplete(0);
            } else if (result.get(0).getHas_next() == -1) {
                // show the last update time and refresh again
                String time = MCStringBundleUtil.resolveString(
                        resource.getStringId("mc_forum_last_update"), MCStringBundleUtil
                                .timeToString(BaseUserPhotosActivity.this, (new Long(result
                                        .get(0).getLastUpdateTime())).longValue()), BaseUserPhotosActivity.this);
                // The footer gets the formatted last-update text together with 3, and then a new
                // refresh is requested.
                pullToRefreshWaterFall.onBottomRefreshComplete(3, time);
                pullToRefreshWaterFall.onRefresh();
            } else {
                pullToRefreshWaterFall.onBottomRefreshComplete(3);
            }
        }
    }
}
