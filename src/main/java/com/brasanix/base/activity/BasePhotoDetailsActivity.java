/*
 * Lets the user pick pictures from one album shown in a grid, keeping the picks in the shared
 * selected map of MCSelectImageHelper and showing them again in a horizontal strip of thumbnails.
 * initData reads the intent extras and works out pixel sizes, initViews binds the layout, and
 * initWidgetActions wires the listeners using the albumPath and views the other two set. On
 * finish, the picks either go to UploadAsyncTask, which uploads them and stores the server
 * results, or are copied as they are. In both cases they land in the publish, reply or
 * rapid-publish map, chosen by the helper's current activity name. The album list screens are
 * closed through the static methods of BasePhotoListActivity.
 */
package com.brasanix.base.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.brasanix.base.activity.adapter.PhotoGalleryAdapter;
import com.brasanix.base.activity.adapter.PhotoGridViewAdapter;
import com.brasanix.base.activity.adapter.holder.PhotoGridViewAdapterHolder;
import com.brasanix.base.activity.helper.MCSelectImageHelper;
import com.brasanix.base.activity.utils.MCStringBundleUtil;
import com.brasanix.base.activity.view.MCPhotoLayout;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.ImageUtil;
import com.brasanix.forum.android.util.MCLogUtil;
import com.brasanix.forum.android.util.PhoneUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BasePhotoDetailsActivity extends BaseFragmentActivity implements OnScrollListener {
    
    /**
     * Default cap on picked pictures when the intent has no MAX_SELECT_SIZE extra; the list screen
     * uses the same default.
     */
    public static final int MAX_SELECT_NUM = 10;
    
    private String albumPath;
    private TextView pictureNumText;
    private GridView pictureGridView;
    private Button listBtn;
    private Button finishBtn;
    private MCPhotoLayout selectGallery;
    private Button cancelBtn;
    private HorizontalScrollView scrollView;
    private PhotoGridViewAdapter adapter;
    /**
     * Pixel width of one thumbnail in the selected strip, from 75dp in initData.
     */
    private int itemWidth;
    /**
     * Visible span of the strip, screen width minus 79dp; together with itemWidth it sets how far
     * the strip scrolls after each pick.
     */
    private int scrollWidth;
    /**
     * Built in initWidgetActions and also handed to selectGallery; a message with what 0 carries
     * the new pick count in obj and relabels the finish button.
     */
    private Handler handler;
    private PhotoGalleryAdapter galleryAdapter;
    private UploadAsyncTask uploadAsyncTask;
    private int sortId;
    
    protected final int imageMaxWidth = 640;
    protected final int imageWidth = 200;
    private PostsService postsService = null;
    private UserService userService = null;
    private boolean isUpload = true;
    private int maxSelectSize = 0;
    private String attachFrom = "forum";
    private String picName;
    private boolean isInitPic = false;
    
    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        if(intent!=null) {
            boardId = intent.getLongExtra("boardId", 0);
            // Defaults to false when the extra is absent, overriding the field's true initializer,
            // so without it finish copies picks instead of uploading.
            isUpload = intent.getBooleanExtra("isupload", false);
            sortId = intent.getIntExtra("sort", -1);
            // Must be present: initWidgetActions takes its last segment as the title and prefixes
            // every selection key with it.
            albumPath = intent.getStringExtra("ALBUM_PATH");
            maxSelectSize = intent.getIntExtra(BasePhotoListActivity.MAX_SELECT_SIZE, MAX_SELECT_NUM);
            // Replaces the "forum" initializer, becoming null when the extra is missing; the value
            // is passed on to createUploadJson.
            attachFrom = intent.getStringExtra("attachFrom");
        }
        userService = new UserServiceImpl(this);
        postsService = new PostsServiceImpl(this);
        // 75dp in pixels; on a screen of density 2.0 this is 150.
        itemWidth = PhoneUtil.getRawSize(getApplicationContext(), TypedValue.COMPLEX_UNIT_DIP,
                75.0F);
        // For example, a 1080px wide screen at density 3 gives 1080 - 237 = 843.
        scrollWidth = PhoneUtil.getDisplayWidth(getApplicationContext()) - PhoneUtil.getRawSize(getApplicationContext(), TypedValue.COMPLEX_UNIT_DIP, 79.0F);
    } 
    
    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_photo_details_activity"));
        cancelBtn = (Button) findViewById(resource.getViewId("mc_forum_photo_cancel_btn"));
        pictureGridView = (GridView) findViewById(resource.getViewId("mc_forum_photo_grid_view"));
        pictureNumText = (TextView) findViewById(resource.getViewId("mc_forum_photo_num_text"));
        listBtn = (Button) findViewById(resource.getViewId("mc_forum_photo_list_btn"));
        finishBtn = (Button) findViewById(resource.getViewId("mc_forum_photo_finish_btn"));
        selectGallery = (MCPhotoLayout) findViewById(resource.getViewId("mc_forum_photo_selected_gallery"));
        scrollView = (HorizontalScrollView) findViewById(resource.getViewId("mc_forum_photo_scroll_view"));
    }
    
    @Override
    protected void initWidgetActions() {
        // The starting label shows the count already in the shared map (filled by the list screen
        // from earlier picks) and the cap, e.g. 3 and 10.
        finishBtn.setText(MCStringBundleUtil.resolveString(resource.getStringId("mc_forum_publish_photo_finish"), new String[]{String.valueOf(MCSelectImageHelper.getInstance().getSelectedMap().size()),String.valueOf(maxSelectSize)}, getApplicationContext()));
        // Title is the album folder's last segment: "/sdcard/DCIM/Camera" gives "Camera"; with no
        // "/" lastIndexOf is -1 and the whole path is shown.
        pictureNumText.setText(albumPath.substring(albumPath.lastIndexOf("/") + 1, albumPath.length()));
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only code 0 is handled; any other message is ignored.
                if(msg.what == 0) {
                    finishBtn.setText(MCStringBundleUtil.resolveString(resource.getStringId("mc_forum_publish_photo_finish"), new String[]{String.valueOf(msg.obj), String.valueOf(maxSelectSize)}, getApplicationContext()));
                }
            }
            
        };
        pictureGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                 // Toggles the tapped cell between picked and not picked, then refreshes the label
                 // and strip.
                 Map<String, UploadPictureModel> selectedMap = MCSelectImageHelper.getInstance().getSelectedMap();
                 final PhotoGridViewAdapterHolder holder = (PhotoGridViewAdapterHolder)view.getTag();
                 final UploadPictureModel uploadPictureModel = (UploadPictureModel)pictureGridView.getAdapter().getItem(position);
                 // The cell's visible indicator, not the map, decides whether this tap removes or
                 // adds.
                 if(holder.getIndicatorImg().getVisibility() == View.VISIBLE) {
                     // Keys are albumPath followed by grid position, e.g. "/sdcard/DCIM/Camera"
                     // and 4 give "/sdcard/DCIM/Camera4"; put builds the key the same way so
                     // removal matches.
                     selectedMap.remove(albumPath + position);
                     holder.getIndicatorImg().setVisibility(View.GONE);
                 } else {
                     // The cap is checked only when adding: with a cap of 10 and 10 picked, an
                     // eleventh tap shows the warning and changes nothing.
                     if(selectedMap.size() >= maxSelectSize) {
                         warnMessageByStr(MCStringBundleUtil.resolveString(resource.getStringId("mc_forum_publish_choose_photo_num_max"), String.valueOf(maxSelectSize), getApplicationContext()));
                         return;
                     }
                     selectedMap.put(albumPath + position, uploadPictureModel);
                     holder.getIndicatorImg().setVisibility(View.VISIBLE);
                 }
                 finishBtn.setText(MCStringBundleUtil.resolveString(resource.getStringId("mc_forum_publish_photo_finish"), new String[]{String.valueOf(selectedMap.size()), String.valueOf(maxSelectSize)}, getApplicationContext()));
                 // The strip is given its adapter again after every change to the map.
                 selectGallery.setAdapter(galleryAdapter, pictureGridView, handler);
                 // Offset that brings the end of the strip into view, e.g. 12 children × 150 − 843
                 // = 957; it is negative while the strip is shorter than its span.
                 final int scrollX = selectGallery.getChildCount() * itemWidth - scrollWidth;
                 // The scroll is posted to run after this click handler returns rather than inside
                 // it.
                 handler.post(new Runnable() {
                     @Override
                     public void run() {
                         scrollView.scrollTo(scrollX , 0);
                     }
                 });
            }
        });
        // Loads the album's pictures into the grid; onScrollStateChanged turns its image loading
        // off and on.
        adapter = new PhotoGridViewAdapter(this, albumPath);
        pictureGridView.setAdapter(adapter);
        pictureGridView.setOnScrollListener(this);
        galleryAdapter = new PhotoGalleryAdapter(this);
        selectGallery.setAdapter(galleryAdapter, pictureGridView, handler);
        // Cancel leaves this screen, closes every list screen, empties the album caches and resets
        // the click-finish flag.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
                BasePhotoListActivity.finishActivity();
                BasePhotoListActivity.clearListAndDetail();
                MCSelectImageHelper.getInstance().setClickFinish(false);
            }
        });
        // Returns to the album list with the picks kept in the shared map.
        listBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // List screens are closed first, whatever the pick count.
                BasePhotoListActivity.finishActivity();
                Map<String, UploadPictureModel> selectedMap = MCSelectImageHelper.getInstance().getSelectedMap();
                // With no picks the flag is reset and a warning shown, and this screen stays open.
                if(selectedMap.size() > 0) {
                    MCSelectImageHelper.getInstance().setClickFinish(true);
                    BasePhotoListActivity.finishActivity();
                    // In the upload path the task's onPostExecute leaves the screen; otherwise the
                    // copy below is followed by back().
                    if(isUpload) {
                        uploadAsyncTask = new UploadAsyncTask();
                        uploadAsyncTask.execute(selectedMap);
                    } else {
                        // The helper's current activity name picks the target map and must not be
                        // null; any other name copies nothing.
                        if(MCSelectImageHelper.getInstance().getCurrentActivityName().equals("publish")) {
                            Map<String, UploadPictureModel> selectedPublishMap = MCSelectImageHelper.getInstance().getSelectedPublishPicMap();
                            selectedPublishMap.clear();
                            Iterator iterMap = selectedMap.keySet().iterator();
                            MCLogUtil.e("finishBtn", "selectedMap.size()=" + selectedMap.size());
                            while(iterMap.hasNext()) {
                                String key = (String) iterMap.next();
                                selectedPublishMap.put(key, selectedMap.get(key));
                            }
                        } else if(MCSelectImageHelper.getInstance().getCurrentActivityName().equals("reply")){
                            Map<String, UploadPictureModel> selectedReplyMap = MCSelectImageHelper.getInstance().getSelectedReplyPicMap();
                            selectedReplyMap.clear();
                            Iterator iterMap = selectedMap.keySet().iterator();
                            while(iterMap.hasNext()) {
                                String key = (String) iterMap.next();
                                selectedReplyMap.put(key, selectedMap.get(key));
                            }
                        }else if(MCSelectImageHelper.getInstance().getCurrentActivityName().equals("rapidPublish")){
                            Map<String, UploadPictureModel> selectedRapidMap = MCSelectImageHelper.getInstance().getSelectRapidPublishMap();
                            selectedRapidMap.clear();
                            Iterator iterMap = selectedMap.keySet().iterator();
                            while(iterMap.hasNext()) {
                                String key = (String) iterMap.next();
                                selectedRapidMap.put(key, selectedMap.get(key));
                            }
                        }
                        // The shared selection is emptied once copied; the list screen's
                        // initSelectedPic refills it from the target map the next time it opens.
                        selectedMap.clear();
                        BasePhotoDetailsActivity.this.back();
                    }
                } else {
                    MCSelectImageHelper.getInstance().setClickFinish(false);
                    warnMessageByStr(resource.getString("mc_forum_publish_photo_not_choose"));
                }
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    /**
     * Images load only while the grid is idle; touch scrolling and fling switch loading off.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // 当不滚动时
            case OnScrollListener.SCROLL_STATE_IDLE:
                adapter.setLoad(true);
                // 获取当前窗口所有子view数量
                int count = view.getChildCount();
                // getChildCount counts only the cells on screen, so only those get their images
                // requested.
                for (int i = 0; i < count; i++) {
                    // 获取指定位置view对象,此处0开始
                    View conView = view.getChildAt(i);
                    Object obj = conView.getTag();
                    // Child views without a holder tag are skipped.
                    if (obj instanceof PhotoGridViewAdapterHolder) {
                        PhotoGridViewAdapterHolder holder = (PhotoGridViewAdapterHolder) conView.getTag();
                        adapter.loadImageByTag(holder.getPictureImg());
                    }
                }
                break;
            // 当手指滑动屏幕，开始滚动
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                adapter.setLoad(false);
                break;
            // 由于用户的操作，屏幕产生惯性滑动
            case OnScrollListener.SCROLL_STATE_FLING:
                adapter.setLoad(false);
                break;
        }
    }
    
    /**
     * cancel(true) interrupts a running upload; a cancelled AsyncTask does not call onPostExecute,
     * so no results are copied.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(uploadAsyncTask != null) {
            uploadAsyncTask.cancel(true);
        }
    }
    
    /**
     * Takes the selected map and returns a map from the same keys to the models the server
     * returned.
     */
    private class UploadAsyncTask extends AsyncTask<Map<String, UploadPictureModel>, Void, Map<String, UploadPictureModel>> {

        /**
         * Results build up under the original keys; a picture whose preparation threw is left out.
         */
        private Map<String, UploadPictureModel> uploadMap = new HashMap<String, UploadPictureModel>();
        
        @Override
        protected void onPreExecute() {
            showProgressDialog("mc_forum_warn_upload_img", this);
        }

        @Override
        protected Map<String, UploadPictureModel> doInBackground(Map<String, UploadPictureModel>... params) {
            Map<String, UploadPictureModel> selectedMap = params[0];
            UploadPictureModel uploadPictureModel = null;
            String uploadJson = "";
            for(String key : selectedMap.keySet()) {
                UploadPictureModel model = selectedMap.get(key);
                try{
                    // The name keeps its leading slash: "/a/b/c.jpg" gives "/c.jpg", so imagePath
                    // + picName joins folder and file without adding a separator.
                    String picName = model.getChangePath().substring(model.getChangePath().lastIndexOf("/"), model.getChangePath().length());
                    // The returned path is treated as a folder: it becomes folderPath and, with
                    // picName, the new changePath.
                    String imagePath = ImageUtil.compressBitmap(model.getChangePath(), 800 , BasePhotoDetailsActivity.this);
                    uploadJson = postsService.createUploadJson("image", picName, boardId, sortId, attachFrom);
                    model.setFolderPath(imagePath);
                    model.setChangePath(imagePath + picName);
                }catch(Exception e) { continue; }
                // Spaces are removed from the path before upload.
                uploadPictureModel= postsService.uploadImage(model.getChangePath().replace(" ", ""), uploadJson, userService.getLoginUserId(), boardId, "");
                // Local folder, name and path are copied onto the server model so later screens
                // still have the local file.
                uploadPictureModel.setFolderPath(model.getFolderPath());
                uploadPictureModel.setName(model.getName());
                uploadPictureModel.setChangePath(model.getChangePath());
                uploadMap.put(key, uploadPictureModel);
            }
            return uploadMap;
        }

        @Override
        protected void onPostExecute(Map<String, UploadPictureModel> result) {
            // Clears the target map, then refills it with models whose error code is null; a
            // non-empty code is shown as a warning and an empty one is dropped silently.
            hideProgressDialog();
            Map<String, UploadPictureModel> selectedPublishMap = MCSelectImageHelper.getInstance().getSelectedPublishPicMap();
            Map<String, UploadPictureModel> selectedReplyMap = MCSelectImageHelper.getInstance().getSelectedReplyPicMap();
            Map<String, UploadPictureModel> selectedRapidMap = MCSelectImageHelper.getInstance().getSelectRapidPublishMap();
            String currentActivityName = MCSelectImageHelper.getInstance().getCurrentActivityName();
            if(currentActivityName.equals("publish")) {
                selectedPublishMap.clear();
            } else if(currentActivityName.equals("reply")){
                selectedReplyMap.clear();
            }else if(currentActivityName.equals("rapidPublish")){
                selectedRapidMap.clear();
            }
            
            if(result!=null && result.size()>0) {
                for(String key : result.keySet()) {
                    UploadPictureModel model = result.get(key);
                    String errorCode = model.getErrorCode();
                    if(errorCode==null) {
                        if(currentActivityName.equals("publish")) {
                            selectedPublishMap.put(key, model);
                        } else if(currentActivityName.equals("reply")){
                            selectedReplyMap.put(key, model);
                        } else if(currentActivityName.equals("rapidPublish")){
                            selectedRapidMap.put(key, model);
                        }
                        // The shared selection is cleared once any picture succeeds; if all fail
                        // it is kept.
                        MCSelectImageHelper.getInstance().getSelectedMap().clear();
                    } else {
                        if(!errorCode.equals("")){
                            warnMessageByStr(errorCode);
                        }
                    }
                }
            }
            // Leaves the screen whether or not any upload succeeded.
            back();
        }
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back() runs first, and the key is still passed on to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            back();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    
}
