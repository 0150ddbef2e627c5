/*
 * Photo picking and uploading base built on the fragment base screen. initData prepares the local
 * image directory, a fixed camera file path, the services and the logged-in user id. The camera or
 * a picker is started with request 100 or 200. Their results flow through onActivityResult into
 * cropPic, which opens CropImgActivity with request 300, and its result is handed to the subclass
 * through updateUIAfterUpload. For non-icon uploads the local picker is BasePhotoListActivity, and
 * its result is not cropped here. UploadPicAsyncTask uploads the image paths marked inside post
 * text and stores the successful results in the selection helper's publish or reply map.
 */
package com.brasanix.base.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.helper.MCSelectImageHelper;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.ImageUtil;
import com.brasanix.forum.android.util.MCLibIOUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BasePhotoActivity extends BaseFragmentActivity implements
		MCConstant {

	// 所有此类中用到的常量，在实现时请尽量用到其值
	public static final int CAMERA_REQUEST_CODE = 100;
	public static final int LOCAL_REQUEST_CODE = 200;
	public static final int ZOOM_REQUEST_CODE = 300;
	
	protected static final int UPLOAD_NONE = 0;
	protected static final int UPLOAD_ICON = 1;
	protected static final int UPLOAD_IMAGE = 2;
	protected static final int UPLOAD_IMAGE_GIF = 3;
	protected static final int IMG_NONE_ACTION = 0;
	protected static final int IMG_CROP_ACTION = 1;
	protected static final int IMG_ROTATE_ACTION = 2;
	
	/**
	 * An instance field set at construction, so it already holds CropImgActivity's directory when
	 * initData runs from onCreate; inside this class it takes precedence over the inherited
	 * constant of the same name.
	 */
	protected String LOCAL_POSITION_DIR = CropImgActivity.LOCAL_POSITION_DIR;
	
	// 此类中用到的全局变量
	protected String BASE_LOCATION;

	protected String FILE_DIR_PATH;

	protected String CAMERA_PATH;

	protected int uploadType;
	
	protected PostsService postsService;
	
	protected UserService userService;
	
	protected boolean uploadSucc = true;
	
	protected int action;
	
	protected long userId;
	
	/**
	 * Sent unchanged as the sort value when building the upload request.
	 */
	protected int sortId = -1;
	
	// true表示是板块图标上传，false表示不是板块图标上传
	protected boolean isUpload = false;
	/**
	 * Passed to the crop screen as its "isupload" extra.
	 */
	protected boolean isUploadClassify = false;
	private HashMap<String, WeakReference<Bitmap>> imageCache;

	@Override
	protected void initData() {
		// The base initData is not called, so intent and moduleModel are not filled by this class.
		uploadType = 0;
		action = IMG_NONE_ACTION;

		BASE_LOCATION = MCLibIOUtil.getBaseLocalLocation(this);
		FILE_DIR_PATH = BASE_LOCATION + LOCAL_POSITION_DIR;
		// One fixed file name, so each camera capture overwrites the previous photo.
		CAMERA_PATH = BASE_LOCATION + LOCAL_POSITION_DIR
				+ "brasanix_gallery_camera_img.jpg";

		if (!MCLibIOUtil.isDirExist(FILE_DIR_PATH)) {
			MCLibIOUtil.makeDirs(FILE_DIR_PATH);
		}

		imageCache = new HashMap<String, WeakReference<Bitmap>>();
		
		userService = new UserServiceImpl(this);
		postsService = new PostsServiceImpl(this);
		// Read once at creation; the upload task uses this value for every upload.
		userId = userService.getLoginUserId();
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initWidgetActions() {
	}

	protected void cameraPhotoListener() {
		// 拍照上传
		File cameraImgFile = new File(CAMERA_PATH);
		// The camera writes straight to this file, so its directory must exist before the capture
		// intent is sent.
		if (!cameraImgFile.getParentFile().exists()) {
			cameraImgFile.getParentFile().mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the photo is read back from CAMERA_PATH rather than from the
		// returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImgFile));
		startActivityForResult(intent, CAMERA_REQUEST_CODE);
	}

	protected void localPhotoListener() {
		// 本地上传
		if (uploadType == UPLOAD_ICON) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, LOCAL_REQUEST_CODE);
		} else {
			Intent intent = new Intent(BasePhotoActivity.this,
					BasePhotoListActivity.class);
			intent.putExtra("boardId", boardId);
			intent.putExtra("sort", -1);
			String name = MCSelectImageHelper.getInstance()
					.getCurrentActivityName();
			if ("publish".equals(name)) {
				intent.putExtra("alreadySelectSize", MCSelectImageHelper.getInstance().getSelectedPublishPicMap().size());
			} else if ("reply".equals(name)) {
				intent.putExtra("alreadySelectSize", MCSelectImageHelper.getInstance().getSelectedReplyPicMap().size());
			} else if ("rapidPublish".equals(name)) {
				intent.putExtra("alreadySelectSize", MCSelectImageHelper.getInstance().getSelectRapidPublishMap().size());
			}
			intent.putExtra("attachFrom", "forum");
			// true表示是板块图标就上传，false表示不是板块图标就上传
			intent.putExtra("isupload", isUpload);

			startActivityForResult(intent, LOCAL_REQUEST_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String path = null;

		// Cancelled or failed results skip all handling, but the super call still runs.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case CAMERA_REQUEST_CODE:
				path = CAMERA_PATH;
				cropPic(path, uploadType, action);
				break;
			case LOCAL_REQUEST_CODE:
				// A local pick for non-icon uploads is not cropped here; only icon picks go on to
				// the crop screen.
				if (uploadType == UPLOAD_ICON) {
					path = getSelectedPath(resultCode, data);
					cropPic(path, uploadType, action);
				}
				break;
			case ZOOM_REQUEST_CODE:
				if(data != null) {
				    UploadPictureModel uploadPictureModel = new UploadPictureModel();
		            uploadPictureModel.setPicPath(data.getStringExtra("uploadPath"));
		            uploadPictureModel.setChangePath(data
		                .getStringExtra("CropImgActivity"));
		            // The aid is -1 when the crop screen returned none.
		            uploadPictureModel.setAid(data.getLongExtra("aid", -1));
				    updateUIAfterUpload(uploadPictureModel);
				}

				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	protected abstract void updateUIAfterUpload(UploadPictureModel model);

	/**
	 * Resolves the picked content Uri to a file path through the media DATA column. It gives null
	 * when the cursor is null or has no row; data must be non-null on a successful result.
	 */
	private String getSelectedPath(int resultCode, Intent data) {
		String path = null;
		if (resultCode == RESULT_OK) {
			Uri uri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(uri, proj, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

				path = cursor.getString(column_index);
			}
		}

		return path;
	}

	public void cropPic(String inputPath, int uploadType, int action) {
		
		// The parameter shadows the field, so the field keeps its value. A non-icon path ending in
		// ".gif" becomes 3 and any other path, null included, becomes 2; the check is
		// case-sensitive, so ".GIF" also gives 2. Icon uploads stay 1.
		if (uploadType != UPLOAD_ICON) {
			if(checkPathName(inputPath)) {
				uploadType = UPLOAD_IMAGE_GIF;
			} else {
				uploadType = UPLOAD_IMAGE;
			}
		}

		Intent intent = new Intent(BasePhotoActivity.this,
				CropImgActivity.class);
		intent.putExtra("boardId", boardId);
		intent.putExtra("inputPath", inputPath);
		intent.putExtra("uploadType", uploadType);
		intent.putExtra("showCrop", action);// 是否需要剪切功能，不需要时传0
		intent.putExtra("max_width", 200);
		intent.putExtra("isupload", isUploadClassify);
		startActivityForResult(intent, ZOOM_REQUEST_CODE);
	}
	
	
	private boolean checkPathName(String imgPath) {
		if(imgPath == null) {
			return false;
		}
		if (imgPath.endsWith(".gif")) {

			return true;
		}

		return false;
	}

	protected Bitmap getPreviewBitmap(String path) {

		return ImageUtil.getBitmapFromMedia(this, path);
	}

	protected Bitmap getUploadedBitmap(Bitmap bitmap) {
		return ImageUtil.compressBitmap(bitmap, 3, this);
	}
	
	/**
	 * Uploads images whose paths are embedded in post text; the execute arguments are ignored and
	 * the text given to the constructor is used instead. For example, with splitChar "," and
	 * tagImg "@", the text "hi,@/sd/a.jpg" splits into "hi" and "@/sd/a.jpg". Only the second
	 * piece contains the tag, and dropping its first character gives "/sd/a.jpg".
	 */
	protected class UploadPicAsyncTask extends
			AsyncTask<String, Void, List<UploadPictureModel>> {
		private String content;
		private String splitChar;
		private String tagImg;
		/**
		 * Its own service instance, separate from the activity's postsService field.
		 */
		private PostsService postsService;

		public UploadPicAsyncTask(String content, String splitChar, String tagImg) {
			this.content = content;
			this.splitChar = splitChar;
			this.tagImg = tagImg;
			postsService = new PostsServiceImpl(BasePhotoActivity.this);
		}

		@Override
		protected void onPreExecute() {
			// The task passes itself, so back on the dialog cancels this upload.
			showProgressDialog("mc_forum_warn_upload_img", this);
		}

		@Override
		protected List<UploadPictureModel> doInBackground(String... params) {
			List<UploadPictureModel> uploadPictureModels = new ArrayList<UploadPictureModel>();

			// split takes a regular expression, so a splitChar with regex metacharacters must be
			// escaped by the caller.
			String[] strs = content.split(splitChar);
			// An exception ends the loop but keeps the results already uploaded; the partial list
			// is still returned.
			try {
				for (int i = 0; i < strs.length; i++) {
					if ((strs[i].indexOf(tagImg) > -1)) {
						String filePath = strs[i]
								.substring(1, strs[i].length());
						String params2 = postsService.createUploadJson("image",
								filePath, boardId, sortId, "forum");
						UploadPictureModel uploadPictureModel = postsService
								.uploadImage(filePath.replace(" ", ""), params2,
										userId, boardId, "");
						uploadPictureModels.add(uploadPictureModel);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return uploadPictureModels;
		}

		@Override
		protected void onPostExecute(List<UploadPictureModel> uploadPictureModels) {
			// Only reached when the task was not cancelled.
			hideProgressDialog();
			if (uploadPictureModels != null && uploadPictureModels.size() > 0) {
				for (UploadPictureModel model : uploadPictureModels) {
					String code = model.getErrorCode();
					// A null error code marks success. The model is stored under its changed path
					// in the map for the current screen, and results for any screen other than
					// publish or reply are dropped. A non-empty code is shown as the toast text,
					// and an empty code shows nothing.
					if (code == null) {
						Map<String, UploadPictureModel> pubishMap = MCSelectImageHelper
								.getInstance().getSelectedPublishPicMap();
						Map<String, UploadPictureModel> replyMap = MCSelectImageHelper
								.getInstance().getSelectedReplyPicMap();
						String name = MCSelectImageHelper.getInstance()
								.getCurrentActivityName();
						if (name.equals("publish")) {
							pubishMap.put(model.getChangePath(), model);
						} else if (name.equals("reply")) {
							replyMap.put(model.getChangePath(), model);
						}
					}else {
						if(!code.equals("")) {
							warnMessageByStr(code);
						}
					}
					
				}
			}
		}

	}
}
