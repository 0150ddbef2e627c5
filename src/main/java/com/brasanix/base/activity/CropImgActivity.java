/*
 * Shows the image at inputPath for cropping and rotating, then either returns the edited file path
 * to the caller or uploads the file first. initData reads the launch extras and initBaseData fixes
 * the temporary crop file path; initViews then opens crop mode or rotate mode through
 * onClickAction. Saving a crop writes the cropped bitmap to the temporary file and switches to
 * rotate mode, and each rotation rewrites the image. currentPath is the state every step shares:
 * the confirm button returns it under the key CropImgActivity or hands it to UploadAsyncTask,
 * whose result also carries the uploaded path and aid.
 */
package com.brasanix.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brasanix.base.activity.widget.cropimage.CropImage;
import com.brasanix.base.activity.widget.cropimage.CropImageView;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.ImageUtil;
import com.brasanix.forum.android.util.MCLibIOUtil;
import com.brasanix.forum.android.util.MCLogUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.io.File;

/**
 * 裁剪\旋转图片Activity
 * 
 */
public class CropImgActivity extends BaseFragmentActivity {

    /**
     * Relative directory of the temporary crop file, its segments joined with MCLibIOUtil.FS;
     * initBaseData prefixes it with the app's base location.
     */
    public static final String LOCAL_POSITION_DIR = MCLibIOUtil.FS + "brasanix" + MCLibIOUtil.FS
            + "forum" + MCLibIOUtil.FS + "upload" + MCLibIOUtil.FS;

    public static final String TAG = "CropImgActivity";

    /**
     * Of the uploadType values, only UPLOAD_ICON (preview in the icon view) and UPLOAD_IMAGE_GIF
     * (rotation buttons hidden) change behavior here; any other value uses the JPG preview with
     * rotation.
     */
    public static final int UPLOAD_NONE = 0;

    public static final int UPLOAD_ICON = 1;

    public static final int UPLOAD_IMAGE = 2;

    public static final int UPLOAD_IMAGE_GIF = 3;

    /**
     * Default for maxWidth when no max_width extra is given, and the width passed when compressing
     * before upload.
     */
    private static final int DEFAULT_MAX_WIDTH = 800;

    private RelativeLayout cropLayout, previewBox, rotateLayout;

    private ImageButton leftRotateBtn, rightRotateBtn, closeBtn, sureBtn;

    private Button saveBtn, cancelBtn;

    private ImageView previewIconImg, previewJPGImg;

    private CropImageView cropImageView;

    private CropImage cropImage;

    private Bitmap bitmap;

    /**
     * ZOOM_PATH holds the temporary crop file and is set to null by clearTempFile; path receives
     * the server-side reference after a successful upload.
     */
    private String BASE_LOCATION, ZOOM_PATH, path;

    private File zoomFile;

    /**
     * Path of the image the next step works on: the input file at first, then the crop file or
     * whatever path compression returns.
     */
    private String currentPath;

    public static final int IMG_NONE_ACTION = 0;

    public static final int IMG_CROP_ACTION = 1;

    public static final int IMG_ROTATE_ACTION = 2;

    private int uploadType, action, sortId, maxWidth;

    // 向左旋转的角度
    private final static int leftDegrees = -90;

    // 向右旋转的角度
    private final static int rightDegrees = 90;

    private long boardId;

    private boolean isShowCrop = false;

    private boolean isUpload = false;

    private String inputPath;

    private UploadPictureModel uploadPicModel;

    /**
     * Sent in the upload JSON; initData restores forum when the extra is missing or empty.
     */
    private String attachFrom = "forum";

    private PostsService postsService;

    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            uploadType = intent.getIntExtra("uploadType", UPLOAD_NONE);
            // Falls back to the field's current value, which is 0 on a fresh instance.
            boardId = intent.getLongExtra("boardId", boardId);
            sortId = intent.getIntExtra("classificationTop_id", -1);

            if (intent.getIntExtra("showCrop", 0) == 1) {
                isShowCrop = true;
            }
            inputPath = intent.getStringExtra("inputPath");
            maxWidth = intent.getIntExtra("max_width", DEFAULT_MAX_WIDTH);

            isUpload = intent.getBooleanExtra("isupload", false);
            attachFrom = intent.getStringExtra("attachFrom");
        }
        if (StringUtil.isEmpty(attachFrom)) {
            attachFrom = "forum";
        }
        // An empty input path leaves nothing to show, so temp state is cleared, the activity is
        // asked to finish and a warning is shown.
        if (StringUtil.isEmpty(inputPath)) {
            clearTempFile();
            finish();
            warnMessageById("mc_forum_user_photo_select_error");
        } else {
            currentPath = inputPath;
        }

        MCLogUtil.e(TAG, "currentPath=" + currentPath);
        initBaseData();
        uploadPicModel = new UploadPictureModel();
        uploadPicModel.setPicPath(currentPath);
        postsService = new PostsServiceImpl(this);

    }

    /**
     * The save button writes the cropped bitmap to the ZOOM_PATH file set here.
     */
    private void initBaseData() {

        BASE_LOCATION = MCLibIOUtil.getBaseLocalLocation(this);

        ZOOM_PATH = BASE_LOCATION + LOCAL_POSITION_DIR + "brasanix_pic_zoom_img.jpg";
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_crop_img_activity"));
        cropImageView = (CropImageView) findViewById(resource.getViewId("mc_forum_crop_view"));
        cropLayout = (RelativeLayout) findViewById(resource.getViewId("mc_forum_crop_layout"));

        saveBtn = (Button) findViewById(resource.getViewId("mc_forum_save_btn"));
        cancelBtn = (Button) findViewById(resource.getViewId("mc_forum_cancel_btn"));

        previewBox = (RelativeLayout) findViewById(resource.getViewId("mc_forum_rotate_view"));
        previewJPGImg = (ImageView) findViewById(resource.getViewId("mc_forum_preview_jpg_img"));
        previewIconImg = (ImageView) findViewById(resource.getViewId("mc_forum_preview_icon_img"));

        rotateLayout = (RelativeLayout) findViewById(resource.getViewId("mc_forum_rotate_layout"));
        leftRotateBtn = (ImageButton) findViewById(resource.getViewId("mc_forum_rotate_left_btn"));
        rightRotateBtn = (ImageButton) findViewById(resource.getViewId("mc_forum_rotate_right_btn"));
        closeBtn = (ImageButton) findViewById(resource.getViewId("mc_forum_close_btn"));
        sureBtn = (ImageButton) findViewById(resource.getViewId("mc_forum_sure_btn"));

        showCurrentView(isShowCrop);
    }

    @Override
    protected void initWidgetActions() {
        saveBtn.setOnClickListener(new View.OnClickListener() {
            // 点击保存裁剪图片的保存
            public void onClick(View arg0) {
                // Crops the displayed bitmap, writes it to ZOOM_PATH and makes that file current;
                // rotate mode then reloads the bitmap from it, so rotation and upload act on the
                // cropped image.
                cropImage.saveToLocal(cropImage.cropAndSave(bitmap), ZOOM_PATH);
                currentPath = ZOOM_PATH;
                onClickAction(IMG_ROTATE_ACTION);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            // 取消裁剪图片
            public void onClick(View arg0) {
                clearTempFile();
                CropImgActivity.this.finish();
            }
        });

        leftRotateBtn.setOnClickListener(new View.OnClickListener() {
            // 图片向左旋转
            public void onClick(View arg0) {
                bitmap = ImageUtil.rotateBitmap(bitmap, leftDegrees);
                // compressBitmap writes the rotated bitmap and the returned path replaces
                // currentPath, so confirming or uploading uses the rotated file rather than the
                // original.
                currentPath = ImageUtil.compressBitmap(bitmap, currentPath, CropImgActivity.this);
                if (bitmap != null && !bitmap.isRecycled()) {
                    if (uploadType == UPLOAD_ICON) {
                        previewIconImg.setImageBitmap(bitmap);
                    } else {
                        previewJPGImg.setImageBitmap(bitmap);
                    }
                }

            }
        });

        rightRotateBtn.setOnClickListener(new View.OnClickListener() {
            // 图片向右旋转
            public void onClick(View arg0) {
                // Same as left rotation, turning by +90 degrees.
                bitmap = ImageUtil.rotateBitmap(bitmap, rightDegrees);
                currentPath = ImageUtil.compressBitmap(bitmap, currentPath, CropImgActivity.this);
                if (bitmap != null && !bitmap.isRecycled()) {
                    if (uploadType == UPLOAD_ICON) {
                        previewIconImg.setImageBitmap(bitmap);
                    } else {
                        previewJPGImg.setImageBitmap(bitmap);
                    }
                }

            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            // 点击旋转图片的取消
            public void onClick(View arg0) {
                clearTempFile();
                CropImgActivity.this.finish();
            }
        });

        sureBtn.setOnClickListener(new View.OnClickListener() {
            // 点击旋转图片的确认
            public void onClick(View arg0) {
                // isUpload comes from the isupload extra; without it the edited path is returned
                // directly and nothing is sent.
                if (isUpload) {
                    UploadAsyncTask uploadAsyncTask = new UploadAsyncTask();
                    uploadAsyncTask.execute();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("CropImgActivity", currentPath);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

    }

    /**
     * 显示当前视图
     */
    private void showCurrentView(boolean isShowCrop) {
        if(isShowCrop){
            action = IMG_CROP_ACTION;
        }else{
            action = IMG_ROTATE_ACTION;
        }
        onClickAction(action);
    }

    /**
     * Switches between the two modes by toggling the crop and rotate view groups and reloading the
     * bitmap from currentPath, so the displayed image matches the current file.
     */
    private void onClickAction(int action) {
        switch (action) {
            case IMG_CROP_ACTION:
                cropImageView.setVisibility(View.VISIBLE);
                cropLayout.setVisibility(View.VISIBLE);
                previewBox.setVisibility(View.GONE);
                rotateLayout.setVisibility(View.GONE);

                // Crop mode passes maxWidth to getBitmapFromMedia and creates a fresh CropImage on
                // the view, which the save button later uses.
                bitmap = ImageUtil.getBitmapFromMedia(this, currentPath, 0.8f, maxWidth);
                cropImageView.setImageBitmap(bitmap);
                cropImageView.setImageBitmapResetBase(bitmap, true);
                cropImage = new CropImage(this, cropImageView);
                cropImage.crop(bitmap);
                break;
            case IMG_ROTATE_ACTION:
                previewBox.setVisibility(View.VISIBLE);
                rotateLayout.setVisibility(View.VISIBLE);
                cropImageView.setVisibility(View.GONE);
                cropLayout.setVisibility(View.GONE);

                bitmap = ImageUtil.getBitmapFromMedia(this, currentPath);
                // If the bitmap cannot be loaded, the previews and rotation buttons keep whatever
                // state the layout gave them.
                if (bitmap != null && !bitmap.isRecycled()) {
                    if (uploadType == UPLOAD_ICON) {
                        previewIconImg.setVisibility(View.VISIBLE);
                        previewIconImg.setImageBitmap(bitmap);
                    } else {
                        previewJPGImg.setVisibility(View.VISIBLE);
                        previewJPGImg.setImageBitmap(bitmap);
                    }

                    if (uploadType == UPLOAD_IMAGE_GIF) {
                        leftRotateBtn.setVisibility(View.GONE);
                        rightRotateBtn.setVisibility(View.GONE);
                    } else {
                        leftRotateBtn.setVisibility(View.VISIBLE);
                        rightRotateBtn.setVisibility(View.VISIBLE);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Acts only while ZOOM_PATH is set and then clears it, so the repeated calls from cancel,
     * close, back, onDestroy and upload errors do nothing after the first.
     */
    private void clearTempFile() {
        if (ZOOM_PATH != null) {
            if (zoomFile != null && zoomFile.exists()) {
                zoomFile.delete();
            }
            ZOOM_PATH = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearTempFile();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back clears the temp state and finishes before the key is passed on to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clearTempFile();
            CropImgActivity.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    class UploadAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            showProgressDialog("mc_forum_warn_upload_img", this);
        }

        @Override
        protected Object doInBackground(String... args) {
            try {
                // picName keeps the last slash: for /a/b/pic.jpg it is /pic.jpg, so appending it
                // to the directory-like path returned by compressBitmap gives the full path of the
                // compressed file.
                String picName =
                        currentPath.substring(currentPath.lastIndexOf("/"), currentPath.length());
                String imagePath =
                        ImageUtil.compressBitmap(currentPath, DEFAULT_MAX_WIDTH,
                                CropImgActivity.this);
                String uploadJson =
                        postsService.createUploadJson("image", picName, boardId, sortId,
                                attachFrom);
                currentPath = imagePath + picName;

                // Spaces are stripped from the path only as it is passed to uploadImage;
                // currentPath itself keeps them and is what the caller receives.
                return postsService
                        .uploadImage(currentPath.replace(" ", ""), uploadJson,
                                new UserServiceImpl(CropImgActivity.this).getLoginUserId(), boardId, "");
            } catch (Exception e) {
                // Any exception ends the task with null, which onPostExecute treats like a failed
                // upload with no message.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object returnUploadPictureModel) {
            hideProgressDialog();
            // A non-empty error code is shown and temp state cleared; an empty one shows nothing
            // and sets no result. Only a null error code counts as success.
            if (returnUploadPictureModel != null
                    && returnUploadPictureModel instanceof UploadPictureModel) {
                UploadPictureModel uploadPictureModel =
                        (UploadPictureModel) returnUploadPictureModel;

                String errorCode = uploadPictureModel.getErrorCode();
                if (errorCode != null) {
                    if (!errorCode.equals("")) {
                        warnMessageByStr(errorCode);
                        clearTempFile();
                    }
                } else {
                    // For a phpwind forum the server picture path is returned as path, for other
                    // forum types the attachment id as text.
                    if (SharedPreferencesDB.getInstance(CropImgActivity.this).getForumType()
                            .equals("phpwind")) {
                        path = uploadPictureModel.getPicPath();
                    } else {
                        path = uploadPictureModel.getAid() + "";
                    }
                    Intent intent = new Intent();
                    intent.putExtra("CropImgActivity", currentPath);
                    intent.putExtra("path", path);
                    intent.putExtra("aid", uploadPictureModel.getAid());
                    intent.putExtra("uploadPath", uploadPictureModel.getPicPath());

                    setResult(Activity.RESULT_OK, intent);
                }
            }
            // Reached on success and failure alike, so the activity closes either way; RESULT_OK
            // is set only on success.
            previewBox.setVisibility(View.GONE);
            finish();

        }

    }
}
