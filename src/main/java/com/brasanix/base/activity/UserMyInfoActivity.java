/*
 * Lets the user view and edit a forum profile: nickname, gender and avatar, with the email shown
 * read-only. initData starts LoadAsyncTask, whose result becomes the baseline userInfoModel and
 * fills the form through updateView. Clicks on the gender boxes and a picked photo (delivered
 * through updateUIAfterUpload) change currUserInfoModel and iconLocalPath. Saving checks the
 * nickname, compresses and uploads a picked avatar if there is one, and sends the profile through
 * UpdateAsyncTask, which closes the screen when the server reports success. Leaving with the back
 * button or back key compares the form against the baseline and asks for confirmation when they
 * differ.
 */
package com.brasanix.base.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.base.activity.utils.ImageCache;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.ImageUtil;
import com.brasanix.forum.android.util.MCLogUtil;
import com.brasanix.forum.android.util.StringUtil;

public class UserMyInfoActivity extends BasePhotoActivity {

    private TextView emailText;

    private TextView nicknameEdit;

    private ImageView headerImg;

    private Button maleRadio;

    private Button femaleRadio;

    private Button secrecyRadio;

    /**
     * Gender from the last server load. The codes 0, 1 and 2 match the secrecy, male and female
     * boxes, and updateView shows any other value as female.
     */
    private int gender;

    /**
     * Profile as last loaded from the server. It is the baseline that exitCheckChanged compares
     * against, and its icon is used to clear the cached preview after a successful save.
     */
    private UserInfoModel userInfoModel;

    /**
     * Profile as edited in the form, and the one sent on save. Its gender starts at -1 until
     * updateView or a gender box sets it.
     */
    private UserInfoModel currUserInfoModel;

    private Button backBtn;

    private Button saveBtn;

    private Button takePhotoBtn;

    private Button localPhotoBtn;

    private UpdateAsyncTask updateAsyncTask;

    private LoadAsyncTask loadAsyncTask;

    private AlertDialog.Builder exitAlertDialog;

    private LinearLayout maleBox;

    private LinearLayout femaleBox;

    private LinearLayout secrecyBox;

    private static final String TAG = "UserMyInfoActivity";

    /**
     * Length limits checked by the save button: a nickname that fails the minimum of 3 or the
     * maximum of 20 is rejected with a warning.
     */
    private int nickNameMaxLen = 20;

    private int nickNameMinLen = 3;

    private boolean isExit = false;

    /**
     * Path of the picture picked for the avatar, where the empty string means none was picked.
     * UpdateAsyncTask replaces it with the path of the compressed copy before uploading.
     */
    private String iconLocalPath = "";

    /**
     * Shown when loading the profile returns an error code. Confirm retries the load, and cancel
     * or back closes the screen.
     */
    private AlertDialog.Builder reloadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        super.initData();
        // The load starts before the two models below are created. The task's onPostExecute
        // assigns userInfoModel again from its result on the UI thread, so the empty model stored
        // here does not stay in place of a loaded one.
        loadAsyncTask = new LoadAsyncTask();
        loadAsyncTask.execute(new String[] {});

        uploadType = 1;
        action = 1;
        userInfoModel = new UserInfoModel();
        currUserInfoModel = new UserInfoModel();
        // -1 matches none of the gender codes, so until the profile loads no gender counts as
        // chosen.
        currUserInfoModel.setGender(-1);
    }

    @Override
    protected void initViews() {
        // The layout must be set before the findViewById calls below, which look views up in it.
        setContentView(resource.getLayoutId("mc_forum_user_info_setting_activity"));
        super.initViews();
        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
        saveBtn = (Button) findViewById(resource.getViewId("mc_forum_save_btn"));
        takePhotoBtn =
                (Button) findViewById(resource.getViewId("mc_forum_take_photo_btn"));
        localPhotoBtn =
                (Button) findViewById(resource.getViewId("mc_forum_gallery_pic_btn"));
        emailText = (TextView) findViewById(resource.getViewId("mc_forum_email_text"));
        nicknameEdit =
                (TextView) findViewById(resource.getViewId("mc_forum_nickname_edit"));
        headerImg =
                (ImageView) findViewById(resource.getViewId("mc_forum_user_icon_img"));
        maleRadio =
                (Button) findViewById(resource.getViewId("mc_forum_gender_male_btn"));
        femaleRadio =
                (Button) findViewById(resource.getViewId("mc_forum_gender_female_btn"));

        secrecyRadio =
                (Button) findViewById(resource.getViewId("mc_forum_gender_secrecy_btn"));
        maleBox =
                (LinearLayout) findViewById(resource.getViewId("mc_forum_gender_male_box"));
        femaleBox =
                (LinearLayout) findViewById(resource
                        .getViewId("mc_forum_gender_female_box"));
        secrecyBox =
                (LinearLayout) findViewById(resource.getViewId("mc_forum_gender_secrecy_box"));

        // Builds both dialogs now so the load task and the back handlers can show them later.
        initReloadDialog();
    }

    /**
     * Builds the reload dialog and the exit-confirmation dialog. Each is a Builder that callers
     * create and show when needed.
     */
    @SuppressWarnings("deprecation")
    protected void initReloadDialog() {
        reloadDialog =
                new AlertDialog.Builder(this).setTitle(
                        resource.getStringId("mc_forum_dialog_tip")).setMessage(
                        resource.getStringId("mc_forum_warn_error"));
        reloadDialog.setPositiveButton(resource.getStringId("mc_forum_dialog_confirm"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // A new task is created for each retry because an AsyncTask instance can
                        // be executed only once.
                        LoadAsyncTask loadAsyncTask = new LoadAsyncTask();
                        loadAsyncTask.execute(new String[] {});
                    }
                });
        reloadDialog.setNegativeButton(resource.getStringId("mc_forum_dialog_cancel"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        UserMyInfoActivity.this.finish();
                    }
                });
        // Returns true for every key, so all keys are consumed while the dialog is up, and back
        // closes the screen just as cancel does.
        reloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    UserMyInfoActivity.this.finish();
                }
                return true;
            }
        });

        myDialog.show();

        // Shown when leaving with unsaved edits. Confirm closes without saving, and cancel only
        // dismisses the dialog and keeps the form.
        exitAlertDialog =
                new AlertDialog.Builder(this).setTitle(
                        resource.getStringId("mc_forum_dialog_tip")).setMessage(
                        resource.getStringId("mc_forum_user_back_warn"));
        exitAlertDialog.setPositiveButton(
                resource.getStringId("mc_forum_dialog_confirm"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        UserMyInfoActivity.this.finish();
                    }
                });
        exitAlertDialog.setNegativeButton(
                resource.getStringId("mc_forum_dialog_cancel"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // exitCheckChanged returns true when the form equals the loaded profile, so the
                // confirmation appears only when something differs. Otherwise the screen closes
                // directly.
                if (!exitCheckChanged()) {
                    exitAlertDialog.create();
                    exitAlertDialog.show();
                } else {
                    exitNoSaveEvent();
                }
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String nickName = nicknameEdit.getText().toString();
                // Both length checks must pass. For example, a two-character name fails the
                // minimum of 3 and nothing is sent.
                if (!StringUtil.checkNickNameMinLen(nickName, nickNameMinLen)
                        || !StringUtil.checkNickNameMaxLen(nickName, nickNameMaxLen)) {
                    warnMessageById("mc_forum_user_nickname_length_error");
                } else {
                    currUserInfoModel.setNickname(nickName);

                    // An empty iconLocalPath means no new picture, so the icon is sent as "" and
                    // only the nickname and gender carry edits.
                    if (!StringUtil.isEmpty(iconLocalPath)) {
                        currUserInfoModel.setIcon(iconLocalPath);
                    } else {
                        currUserInfoModel.setIcon("");
                    }
                    currUserInfoModel.setSignature("");

                    // Any save still running is cancelled so only the latest form is sent.
                    if (updateAsyncTask != null) {
                        updateAsyncTask.cancel(true);
                    }
                    updateAsyncTask = new UpdateAsyncTask();
                    updateAsyncTask.execute(currUserInfoModel);
                }
            }
        });

        takePhotoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cameraPhotoListener();
            }
        });

        localPhotoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                localPhotoListener();
            }
        });

        maleBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sets gender code 1, highlights the male button with icon3_h and resets the other
                // two to icon3_n. The female and secrecy boxes below do the same with codes 2 and
                // 0.
                currUserInfoModel.setGender(1);
                maleRadio.setBackgroundDrawable(getResources().getDrawable(
                        resource.getDrawableId("mc_forum_personal_set_icon3_h")));
                femaleRadio.setBackgroundDrawable(getResources().getDrawable(
                        resource.getDrawableId("mc_forum_personal_set_icon3_n")));
                secrecyRadio.setBackgroundDrawable(getResources().getDrawable(
                        resource.getDrawableId("mc_forum_personal_set_icon3_n")));
            }
        });

        femaleBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currUserInfoModel.setGender(2);
                femaleRadio.setBackgroundDrawable(getResources().getDrawable(
                        resource.getDrawableId("mc_forum_personal_set_icon3_h")));
                maleRadio.setBackgroundDrawable(getResources().getDrawable(
                        resource.getDrawableId("mc_forum_personal_set_icon3_n")));
                secrecyRadio.setBackgroundDrawable(getResources().getDrawable(
                        resource.getDrawableId("mc_forum_personal_set_icon3_n")));
            }
        });

        secrecyBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currUserInfoModel.setGender(0);
                secrecyRadio.setBackgroundDrawable(getResources().getDrawable(
                        resource.getDrawableId("mc_forum_personal_set_icon3_h")));
                maleRadio.setBackgroundDrawable(getResources().getDrawable(
                        resource.getDrawableId("mc_forum_personal_set_icon3_n")));
                femaleRadio.setBackgroundDrawable(getResources().getDrawable(
                        resource.getDrawableId("mc_forum_personal_set_icon3_n")));
            }
        });
        // On Enter the field drops focus and the soft keyboard is hidden. Focusable is restored
        // after every key so the field can be tapped again, and returning false leaves the key to
        // normal handling.
        nicknameEdit.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    nicknameEdit.setFocusable(false);
                    nicknameEdit.setFocusableInTouchMode(true);
                    hideSoftKeyboard();
                }
                nicknameEdit.setFocusable(true);
                return false;
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only unfinished tasks are cancelled, so their callbacks do not reach the dialogs and
        // views of a destroyed activity.
        if (updateAsyncTask != null
                && updateAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            updateAsyncTask.cancel(true);
        }
        if (loadAsyncTask != null
                && loadAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadAsyncTask.cancel(true);
        }
    }

    /**
     * Fetches the profile from userService.getUser off the UI thread, behind a progress dialog.
     */
    public class LoadAsyncTask extends AsyncTask<String, Void, UserInfoModel> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("mc_forum_warn_load", this);
        }

        @Override
        protected UserInfoModel doInBackground(String... params) {

            userInfoModel = userService.getUser();
            return userInfoModel;
        }

        @Override
        protected void onPostExecute(UserInfoModel result) {
            hideProgressDialog();
            if (result != null) {
                // A null or empty error code means success. Any other code offers a retry through
                // reloadDialog. A null result only hides the progress dialog and leaves the form
                // unfilled.
                if (result.getErrorCode() == null || "".equals(result.getErrorCode())) {
                    userInfoModel = result;
                    updateView(result);
                } else {
                    reloadDialog.create();
                    reloadDialog.show();
                }
            }
        }
    }

    /**
     * Fills the form from a loaded profile. It also copies the profile's gender into
     * currUserInfoModel, so the form's gender matches the baseline until the user picks another.
     */
    private void updateView(UserInfoModel userInfoModel) {
        emailText.setText(userInfoModel.getEmail());
        nicknameEdit.setText(userInfoModel.getNickname());
        gender = userInfoModel.getGender();
        // For example, gender 0 highlights secrecy, 1 highlights male, and 2 or any other value
        // highlights female.
        if (gender == 0) {
            secrecyRadio.setBackgroundDrawable(getResources().getDrawable(
                    resource.getDrawableId("mc_forum_personal_set_icon3_h")));
            maleRadio.setBackgroundDrawable(getResources().getDrawable(
                    resource.getDrawableId("mc_forum_personal_set_icon3_n")));
            femaleRadio.setBackgroundDrawable(getResources().getDrawable(
                    resource.getDrawableId("mc_forum_personal_set_icon3_n")));
        } else if (gender == 1) {
            maleRadio.setBackgroundDrawable(getResources().getDrawable(
                    resource.getDrawableId("mc_forum_personal_set_icon3_h")));
            femaleRadio.setBackgroundDrawable(getResources().getDrawable(
                    resource.getDrawableId("mc_forum_personal_set_icon3_n")));
            secrecyRadio.setBackgroundDrawable(getResources().getDrawable(
                    resource.getDrawableId("mc_forum_personal_set_icon3_n")));
        } else {
            femaleRadio.setBackgroundDrawable(getResources().getDrawable(
                    resource.getDrawableId("mc_forum_personal_set_icon3_h")));
            maleRadio.setBackgroundDrawable(getResources().getDrawable(
                    resource.getDrawableId("mc_forum_personal_set_icon3_n")));
            secrecyRadio.setBackgroundDrawable(getResources().getDrawable(
                    resource.getDrawableId("mc_forum_personal_set_icon3_n")));
        }
        currUserInfoModel.setGender(gender);

        asyncTaskLoaderImage.deleteBimap(userInfoModel.getIcon());
        // The avatar is loaded only when the picture-mode flag in SharedPreferencesDB is set;
        // otherwise headerImg keeps its current background.
        if (SharedPreferencesDB.getInstance(this).getPicModeFlag()) {
            asyncTaskLoaderImage.loadAsync(
                    AsyncTaskLoaderImage.formatUrl(userInfoModel.getIcon(),
                            "brasanixSmallPreview"),
                    new AsyncTaskLoaderImage.BitmapImageCallback() {

                        @Override
                        public void onImageLoaded(final Bitmap image, String url) {
                            // View changes are posted to mHandler. If the activity is finishing,
                            // the bitmap is recycled instead of being shown.
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (isFinishing()) {
                                        if (image != null && !image.isRecycled()) {
                                            image.recycle();
                                        }
                                    } else {
                                        if (image != null && !image.isRecycled()) {
                                            headerImg.setBackgroundDrawable(new BitmapDrawable(
                                                    image));
                                        }
                                    }
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Saves the form: it uploads the picked avatar if there is one, then sends nickname, icon and
     * gender through userService.updateUser. A null result means nothing was saved.
     */
    private class UpdateAsyncTask extends AsyncTask<UserInfoModel, Void, BaseModel> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("mc_forum_warn_update", this);
        }

        @Override
        protected BaseModel doInBackground(UserInfoModel... params) {

            BaseModel simpleModel = null;
            if (params[0] != null) {
                UserInfoModel userInfoModel = params[0];
                try {
                    // The picked file goes to ImageUtil.compressBitmap with 800, and the returned
                    // path is joined with the original file name. For example,
                    // "/sdcard/DCIM/a.jpg" keeps "/a.jpg", slash included. A path with no "/"
                    // makes lastIndexOf return -1 and substring throw, which the catch below
                    // reports as an upload failure.
                    if (!StringUtil.isEmpty(iconLocalPath)) {
                        String picName =
                                iconLocalPath.substring(iconLocalPath.lastIndexOf("/"), iconLocalPath
                                        .length());
                        String imagePath =
                            ImageUtil.compressBitmap(iconLocalPath, 800, UserMyInfoActivity.this);
                        // iconLocalPath itself is reassigned, so getCurrUserInfoModel and any
                        // later save see the compressed path.
                        iconLocalPath = imagePath + picName;
                        
                        MCLogUtil.e(TAG, "iconLocalPath2=" + iconLocalPath);
                        // Spaces are stripped from the path before upload. An upload error code is
                        // shown on the UI thread and null is returned, so updateUser is not
                        // called.
                        final UploadPictureModel model =
                                userService.uploadIcon(iconLocalPath.replace(" ", ""),
                                        userId);
                        if (model != null
                                && !StringUtil.isEmpty(model.getErrorCode())) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    warnMessageByStr(model.getErrorCode());
                                }
                            });
                            return simpleModel;
                        } else {
                            // The server's picture path replaces the local path in the model that
                            // updateUser sends.
                            userInfoModel.setIcon(model.getPicPath());
                        }
                    }
                } catch (Exception e) {
                    // Any exception during compression or upload shows a generic upload-failure
                    // message and ends the save with null.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            warnMessageByStr(resource
                                    .getString("mc_forum_uplode_imgae_fail"));
                        }
                    });
                    return simpleModel;
                }

                // Runs whether or not a picture was picked, with "info" passed as the last
                // argument.
                simpleModel =
                        userService.updateUser(userInfoModel.getNickname(),
                                userInfoModel.getIcon(), userInfoModel.getGender(),
                                "info");

            }
            return simpleModel;
        }

        @Override
        protected void onPostExecute(BaseModel result) {
            hideProgressDialog();
            if (result != null) {
                // An error code is shown even when rs is 1; only rs equal to 1 counts as success.
                if (!StringUtil.isEmpty(result.getErrorCode())) {
                    warnMessageByStr(result.getErrorCode());
                }
                if (result.getRs() == 1) {
                  // userInfoModel here is the activity's loaded profile, so the cached small
                  // preview for the old icon URL is deleted before the screen closes.
                  String imgUrl = ImageCache.formatUrl(userInfoModel.getIcon(), "brasanixSmallPreview");
                  ImageCache.getInstance(UserMyInfoActivity.this).deleteImg(imgUrl);
                  warnMessageById("mc_forum_user_update_succ");
                  exitNoSaveEvent();
                }
            }
            if (isExit) {
                exitNoSaveEvent();
            }
        }
    }

    /**
     * Closes without saving. Both back handlers and a successful save end here.
     */
    protected void exitNoSaveEvent() {
        finish();
    }

    /**
     * Refreshes currUserInfoModel from the form, then returns true when it matches the loaded
     * profile by UserInfoModel.equals. Callers treat false as unsaved changes.
     */
    protected boolean exitCheckChanged() {
        getCurrUserInfoModel();
        return userInfoModel.equals(currUserInfoModel);
    }

    /**
     * Rebuilds the comparison model from the form. Gender is the one last chosen in the form,
     * and the icon is the picked local path, or "" if none was picked.
     */
    private void getCurrUserInfoModel() {
        currUserInfoModel.setNickname(nicknameEdit.getText().toString());

        currUserInfoModel.setIcon(iconLocalPath);
        currUserInfoModel.setSignature("");

    }

    @Override
    protected void updateUIAfterUpload(UploadPictureModel model) {
        // Receives the picture picked by camera or gallery, keeps its changed path for the next
        // save, and shows a preview in headerImg. The picture is uploaded only when saving.
        iconLocalPath = model.getChangePath();
        MCLogUtil.e(TAG, "iconLocalPath1=" + iconLocalPath);
        Bitmap bitmap = getPreviewBitmap(model.getChangePath());
        if (bitmap != null && !bitmap.isRecycled()) {
            headerImg.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back with unsaved changes shows the confirmation and returns false without passing the
        // key on. Back on an unchanged form calls finish and then still reaches super.onKeyDown.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (!exitCheckChanged()) {
                exitAlertDialog.create();
                exitAlertDialog.show();
                return false;
            }
            exitNoSaveEvent();
        }
        return super.onKeyDown(keyCode, event);
    }

}
