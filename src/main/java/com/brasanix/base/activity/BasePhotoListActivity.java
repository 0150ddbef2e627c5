/*
 * Lists picture albums found in the device media store, and tracks open instances in a static set
 * so the details screen can close them. onCreate finishes older instances, registers this one and
 * empties the album caches. initData seeds the shared selection from the picks the current target
 * screen already holds. initWidgetActions starts PictureAsyncTask, which groups image paths by
 * folder into the helper's upload map and album list. When that finishes, it builds the list
 * adapter from the intent values.
 */
package com.brasanix.base.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.brasanix.base.activity.adapter.PhotoListAdapter;
import com.brasanix.base.activity.helper.MCSelectImageHelper;
import com.brasanix.forum.android.model.PictureAlbumModel;
import com.brasanix.forum.android.model.UploadPictureModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BasePhotoListActivity extends BaseFragmentActivity {

    /**
     * Intent extra keys; MAX_SELECT_SIZE is also read by the details screen.
     */
    public static final String ALREADY_SELECT_SIZE = "alreadySelectSize";
    public static final String MAX_SELECT_SIZE = "maxSelectSize";
    /**
     * Static, so the detail screen can close list screens it holds no reference to; entries are
     * removed in onDestroy.
     */
    private static Set<BasePhotoListActivity> sets;
    private ListView pictureListView;

    private Button cancelBtn;
    private PhotoListAdapter adapter;
    private long boardId;
    private PictureAsyncTask pictureAsyncTask;
    private int sortId;
    private boolean isUpload = true;
    private int alreadySelectSize = 0;
    private int maxSelectSize = 0;
    private String attachFrom = "forum";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (sets == null) {
            sets = new HashSet<BasePhotoListActivity>();
        }
        // Older list screens are told to finish before this one registers, so this one is not
        // finished with them.
        finishActivity();
        sets.add(this);
        // Album caches are emptied so the scan rebuilds them instead of appending to earlier
        // results.
        clearListAndDetail();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            boardId = intent.getLongExtra("boardId", 0);
            isUpload = intent.getBooleanExtra("isupload",
                    false);
            sortId = intent.getIntExtra("sort", -1);
            // Only passed on to the list adapter.
            alreadySelectSize = intent.getIntExtra(ALREADY_SELECT_SIZE, 0);
            maxSelectSize = intent.getIntExtra(MAX_SELECT_SIZE,
                    BasePhotoDetailsActivity.MAX_SELECT_NUM);
            attachFrom = intent.getStringExtra("attachFrom");
        }
        // Runs after the extras are read, so the shared selection is ready before any album is
        // opened.
        initSelectedPic();
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_photo_list_activity"));
        cancelBtn = (Button) findViewById(resource
                .getViewId("mc_forum_photo_cancel_btn"));
        pictureListView = (ListView)findViewById(resource.getViewId("mc_forum_photo_list"));
    }

    @Override
    protected void initWidgetActions() {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes every registered list screen, this one included.
                finishActivity();
                MCSelectImageHelper.getInstance().setClickFinish(false);
            }
        });

        pictureAsyncTask = new PictureAsyncTask();
        pictureAsyncTask.execute();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        sets.remove(this);
        if(pictureAsyncTask != null) {
            pictureAsyncTask.cancel(true);
        }
    }

    /**
     * sets must exist, which happens in the first onCreate; finish() does not remove entries,
     * onDestroy does later, so this loop does not change the set while it runs.
     */
    public static void finishActivity() {
        for (BasePhotoListActivity act : sets) {
            act.finish();
        }
    }

    /**
     * Empties both caches that the scan fills.
     */
    public static void clearListAndDetail() {
        MCSelectImageHelper.getInstance().getUploadPictureMap().clear();
        MCSelectImageHelper.getInstance().getPictureAlbumList().clear();
    }

    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Back closes all list screens, not only this one.
            finishActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    private class PictureAsyncTask extends AsyncTask<String, Void, List<PictureAlbumModel>>{

        @Override
        protected void onPreExecute() {
            showProgressDialog("mc_forum_publish_load_photo", this);
        }

        @Override
        protected List<PictureAlbumModel> doInBackground(String... params) {
            Map<String, List<UploadPictureModel>> uploadPictureMap = MCSelectImageHelper.getInstance().getUploadPictureMap();
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; // 从外部存储的媒体库读取图片
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor cursor = managedQuery(uri, proj, null, null, "datetaken desc");
            if (cursor != null) {
                List<String> pathList = new ArrayList<String>();
                if (cursor.moveToFirst()) {
                    do {
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);// 获取图片路径
                        pathList.add(cursor.getString(columnIndex));
                    } while (cursor.moveToNext());
                }
                
                for (String path : pathList) {
                    // An empty path or one without "/" stops the whole loop, so every later path
                    // is skipped.
                    if (path.length() == 0) {
                        break;
                    }
                    int position = path.lastIndexOf("/");
                    UploadPictureModel pictureModel = new UploadPictureModel();
                    // 判断path格式
                    if (position < 0) {
                        break;
                    }
                    String folderPath = path.substring(0, position);
                    pictureModel.setFolderPath(folderPath);
                    // Name keeps its leading slash: "/sdcard/DCIM/Camera/a.jpg" gives folder
                    // "/sdcard/DCIM/Camera" and name "/a.jpg".
                    pictureModel.setName(path.substring(position, path.length()));
                    pictureModel.setChangePath(path);

                    List<UploadPictureModel> uploadPictureList = uploadPictureMap.get(folderPath);

                    // The first picture seen in a folder creates its list; with newest-first
                    // order, index 0 is that folder's newest picture.
                    if (uploadPictureList == null) {
                        uploadPictureList = new ArrayList<UploadPictureModel>();
                        uploadPictureMap.put(folderPath, uploadPictureList);
                    }
                    uploadPictureList.add(pictureModel);
                }

                // One album per folder: cover is the first (newest) picture, name is the last
                // segment, e.g. "Camera", size is the picture count.
                for (String key : uploadPictureMap.keySet()) {
                    PictureAlbumModel pictureAlbumModel = new PictureAlbumModel();
                    pictureAlbumModel.setPicturePath(uploadPictureMap.get(key).get(0).getChangePath());
                    pictureAlbumModel.setPath(key);
                    pictureAlbumModel.setName(key.substring(key.lastIndexOf("/") + 1, key.length()));
                    pictureAlbumModel.setSize(uploadPictureMap.get(key).size());
                    List<PictureAlbumModel> pictureAlbumList = MCSelectImageHelper.getInstance().getPictureAlbumList();
                    pictureAlbumList.add(pictureAlbumModel);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<PictureAlbumModel> result) {
            hideProgressDialog();
            // The adapter is made only after the scan, so the list stays empty while the progress
            // dialog shows.
            adapter = new PhotoListAdapter(getApplicationContext(), boardId, isUpload, sortId, alreadySelectSize, maxSelectSize, attachFrom);
            pictureListView.setAdapter(adapter);
        }

    }
    
    /**
     * Empties the shared selection, then copies in the picks held for the current target screen
     * (publish, reply or rapidPublish); any other name leaves it empty. The details screen copies
     * them back on finish.
     */
    private void initSelectedPic() {
        Map<String, UploadPictureModel> selectedMap = MCSelectImageHelper.getInstance().getSelectedMap();
        selectedMap.clear();
        Map<String, UploadPictureModel> selectedPublishMap = MCSelectImageHelper.getInstance().getSelectedPublishPicMap();
        Map<String, UploadPictureModel> selectedReplyMap = MCSelectImageHelper.getInstance().getSelectedReplyPicMap();
        Map<String, UploadPictureModel> selectedRapidMap = MCSelectImageHelper.getInstance().getSelectRapidPublishMap();
        String currentActivityName = MCSelectImageHelper.getInstance().getCurrentActivityName();
        if(currentActivityName.equals("publish")) {
            for(String key : selectedPublishMap.keySet()) {
                selectedMap.put(key, selectedPublishMap.get(key));
            }
        } else if(currentActivityName.equals("reply")){
            for(String key : selectedReplyMap.keySet()) {
                selectedMap.put(key, selectedReplyMap.get(key));
            }
        } else if(currentActivityName.equals("rapidPublish")){
            for(String key : selectedRapidMap.keySet()) {
                selectedMap.put(key, selectedRapidMap.get(key));
            }
        }
    }

}
