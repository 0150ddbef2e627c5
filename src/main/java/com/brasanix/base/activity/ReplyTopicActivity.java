/*
 * Screen for writing a reply to a forum topic, or editing an existing reply when the intent sets
 * "update_reply", backed by a locally stored draft. initData reads the intent extras, and
 * initViews hides the title and board fields; in edit mode initViews also refills the editor from
 * the reply's content list. publicTopic validates the text and collects image paths and attachment
 * ids into the fields content, picPath and aid. It then reaches uploadAudioSucc, directly or after
 * an audio upload, which builds the JSON body and starts either ReplyAsyncTask or
 * UpdateReplyAsyncTask. The draft keyed by draftId is offered on create, saved on exit or on a
 * failed reply, and deleted after a successful reply.
 */
package com.brasanix.base.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.delegate.ReplyRetrunDelegate;
import com.brasanix.base.activity.helper.MCSelectImageHelper;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.forum.android.db.TopicDraftDBUtil;
import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.model.ReplyModel;
import com.brasanix.forum.android.model.SettingModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.model.TopicDraftModel;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.ImageUtil;
import com.brasanix.forum.android.util.MCLibIOUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ReplyTopicActivity extends BasePublishTopicActivityWithDraft
        implements MCConstant {

    /**
     * Static, so it is shared by every instance and outlives the activity; a caller sets it before
     * launching, and it is only invoked after a reply succeeds.
     */
    private static ReplyRetrunDelegate replyRetrunDelegate;
    private ReplyAsyncTask replyAsyncTask;
    private UpdateReplyAsyncTask updateReplyAsyncTask;
    private boolean isQuoteTopic;
    private long topicId;
    private long toReplyId = -1;
    private String boardName;
    private String content;
    private long pageFrom;
    /**
     * Comma-separated attachment ids of the images still present in a new reply, rebuilt by getAid
     * on each publish.
     */
    private String aid = "";
    /**
     * Comma-separated ids of the edited reply's original images that are still present in the
     * text, rebuilt in uploadAudioSucc.
     */
    private String updateAid = "";
    private ReplyModel replyModel;
    private boolean isUpdateReply = false;
    /**
     * Index-aligned with updatePicPath: entry i of both lists describes the same original image,
     * and uploadAudioSucc relies on that pairing.
     */
    private List<UploadPictureModel> updatePicList;
    private List<String> updatePicPath;
    private String quoteContent;
    private ArrayList<UserInfoModel> postsUserList;
    private List<String> picPath;
    protected long draftId = 3;

    {
        isQuoteTopic = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the draft prompt appears once the activity is initialised,
        // using the draft id fixed in the field and initData.
        getDraft(draftId);
    }

    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        if (intent != null) {
            boardName = intent.getStringExtra("boardName");
            topicId = intent.getLongExtra("topicId", 0);
            toReplyId = intent.getLongExtra("toReplyId", -1);
            pageFrom = intent.getLongExtra("pageFrom", 0);
            isQuoteTopic = intent.getBooleanExtra("isQuoteTopic", true);
            // Users passed by the caller are added to userInfoModels from the base class; a
            // missing extra leaves it unchanged.
            postsUserList = (ArrayList<UserInfoModel>) intent
                    .getSerializableExtra("postsUserList");
            if (postsUserList != null) {
                userInfoModels.addAll(postsUserList);
            }
            isUpdateReply = intent.getBooleanExtra("update_reply", false);
            replyModel = (ReplyModel) intent.getSerializableExtra("replyModel");
        }

        picPath = new ArrayList<String>();

        // Marks the shared image helper as serving the reply screen and clears its previous reply
        // selection, so images picked on an earlier screen do not carry over.
        MCSelectImageHelper.getInstance().setCurrentActivityName("reply");
        MCSelectImageHelper.getInstance().getSelectedReplyPicMap().clear();
        updatePicList = new ArrayList<UploadPictureModel>();
        updatePicPath = new ArrayList<String>();

        draftId = 3;
        // The draft id is also substituted into the "{0}" placeholder of the audio temp file name,
        // so each draft keeps its own recording file.
        audioTempFileName = audioTempFileName.replace("{0}", "3");
    }

    protected void initViews() {
        // The layout is set before super.initViews and the lookups below, so the views hidden here
        // are found in this layout.
        setContentView(resource.getLayoutId("mc_forum_publish_topic_activity"));
        super.initViews();

        titleEdit.setVisibility(View.GONE);
        findViewById(resource.getViewId("mc_forum_init_title_edit"))
                .setVisibility(View.GONE);
        findViewById(resource.getViewId("mc_forum_publish_board_edit"))
                .setVisibility(View.GONE);
        findViewById(resource.getViewId("mc_froum_line_image"))
                .setVisibility(View.GONE);

        // In edit mode the editor is filled from the passed ReplyModel before the title is chosen;
        // replyModel must be non-null here or updateReplyView fails.
        if (isUpdateReply) {
            updateReplyView(replyModel);
            titleLabelText
                    .setText(resource.getStringId("mc_forum_reply_update"));
        } else {
            titleLabelText.setText(resource
                    .getStringId("mc_forum_warn_photo_reply_topic"));
        }
        showSetVisibleLayout();
        isUpload = true;
        isUploadClassify = true;
    }

    @SuppressWarnings("deprecation")
    private void updateReplyView(final ReplyModel reply) {
        // Edits are sent against the original post id, overriding any toReplyId extra, and the
        // quote is kept so the update keeps it.
        toReplyId = reply.getReplyPostsId();
        quoteContent = reply.getQuoteContent();
        if (reply.getReplyContentList() != null) {
            for (int i = 0; i < reply.getReplyContentList().size(); i++) {
                // Type 0 entries are appended as text lines at the cursor; every other type is
                // handled as an image.
                if (reply.getReplyContentList().get(i).getType() == 0) {
                    getContentEditText()
                            .getText()
                            .insert(getContentEditText().getSelectionEnd(),
                                    reply.getReplyContentList().get(i)
                                            .getInfor() + "\n");
                } else {
                    final String picPath;
                    // Absolute URLs are used as they are; any other value is treated as relative
                    // and prefixed with the configured request URL, e.g. "data/a.jpg" becomes base
                    // URL + "data/a.jpg".
                    if (reply.getReplyContentList().get(i).getInfor()
                            .contains("http://")
                            || reply.getReplyContentList().get(i).getInfor()
                                    .contains("https://")) {
                        picPath = reply.getReplyContentList().get(i).getInfor();
                    } else {
                        picPath = resource
                                .getString("mc_discuz_base_request_url")
                                + reply.getReplyContentList().get(i).getInfor();

                    }
                    // Loading is asynchronous, so each image span is inserted at the cursor
                    // whenever its bitmap arrives, not at the point in the loop where it was
                    // requested.
                    asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage
                            .formatUrl(picPath, "brasanixSmallPreview"),
                            new AsyncTaskLoaderImage.BitmapImageCallback() {

                                @Override
                                public void onImageLoaded(Bitmap bitmap,
                                        String url) {
                                    // Scales to fit a width of 300 px: a bitmap 600 wide and 400
                                    // tall becomes 300 x 200. The factor here is 300/w, so
                                    // thumbnail height = h*300/w.
                                    float scale = bitmap != null ? 300f / bitmap.getWidth() : 0f;

                                    Bitmap sourceBitmap = bitmap;
                                    // Only bitmaps wider than 300 px are shrunk; the original is
                                    // recycled after the thumbnail is made, and narrower ones are
                                    // used as loaded.
                                    if (bitmap != null && bitmap.getWidth() > 300) {
                                        bitmap = ImageUtil.extractThumbnail(
                                                bitmap,
                                                300,
                                                (int) (bitmap.getHeight() * scale),
                                                0);
                                        sourceBitmap.recycle();
                                    }
                                    // image tokens are wrapped in marker characters so they can be parsed back out
                                    String text = "ßá" + url + "ß";
                                    SpannableStringBuilder builder = new SpannableStringBuilder(
                                            text);
                                    ImageSpan span = null;
                                    // A failed load still inserts the token, shown with the
                                    // add-image drawable, so the URL stays in the text and its
                                    // picture is kept on save.
                                    if (bitmap != null) {
                                        span = new ImageSpan(
                                                ReplyTopicActivity.this, bitmap,
                                                ImageSpan.ALIGN_BASELINE);
                                    } else {
                                        span = new ImageSpan(
                                                ReplyTopicActivity.this,
                                                resource.getDrawableId("mc_forum_add_new_img"),
                                                ImageSpan.ALIGN_BASELINE);
                                    }
                                    // The span covers the whole marker text, so the editor shows
                                    // one picture in place of the marker characters and URL.
                                    builder.setSpan(span, 0, text.length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    getContentEditText()
                                            .getText()
                                            .insert(getContentEditText()
                                                    .getSelectionEnd(), builder);
                                    getContentEditText()
                                            .getText()
                                            .insert(getContentEditText()
                                                    .getSelectionEnd(), "\n");
                                }
                            });
                    // Recorded at request time with the same path string the token will contain,
                    // which lets uploadAudioSucc detect whether the user deleted this image.
                    UploadPictureModel model = new UploadPictureModel();
                    model.setAid(reply.getReplyContentList().get(i).getAid());
                    model.setPicPath(picPath);
                    updatePicList.add(model);
                    updatePicPath.add(picPath);
                }

            }

        }

    }

    protected void initWidgetActions() {
        super.initWidgetActions();
    }

    @Override
    protected boolean publicTopic() {
        super.publicTopic();

        content = contentEdit.getText().toString();
        // Blank text is allowed only when audio is attached; length counts the raw editor text,
        // including image markers and URLs, against the 7000 limit.
        if (StringUtil.isEmpty(content) && !hasAudio) {
            warnMessageById("mc_forum_publish_min_length_error");
            publishIng = false;
        } else if (content.length() > 7000) {
            warnMessageById("mc_forum_publish_max_length_error");
            publishIng = false;
        } else {
            canPublishTopic = true;

            // Collects the image paths embedded in the text, which getAid on the next line needs.
            picPath = ReplyTopicActivity.getPicPath(content, "ß", "á");

            aid = getAid();
            if (hasAudio) {
                // A previous audio upload is cancelled so only one runs; its completion is
                // expected to lead to uploadAudioSucc, the same step taken directly when there is
                // no audio.
                if (uploadAudioFileAsyncTask != null) {
                    uploadAudioFileAsyncTask.cancel(true);
                }

                uploadAudioFileAsyncTask = new UploadAudioFileAsyncTask();
                uploadAudioFileAsyncTask.execute();
            } else {
                uploadAudioSucc();
            }
            // True means a publish was started; false means validation failed and publishIng was
            // reset.
            return true;
        }
        return false;
    }

    @Override
    protected void uploadAudioSucc() {
        super.uploadAudioSucc();

        PostsService postsService = new PostsServiceImpl(this);
        String contentStr = postsService.createPublishTopicJson(content, "ß",
                "á", mentionedFriends, audioPath, audioDuration);
        if (isUpdateReply) {

            updateAid = "";
            // Pairs each original path with its attachment id by index. Example: paths [p1, p2]
            // with ids [11, 22], and only p2 left in the text, gives updateAid "22".
            for (int i = 0; i < updatePicPath.size(); i++) {

                if (content.contains(updatePicPath.get(i))) {
                    if (updateAid.equals("")) {
                        updateAid = "" + updatePicList.get(i).getAid();
                    } else {
                        updateAid = updateAid + ","
                                + updatePicList.get(i).getAid();
                    }
                }
            }
            updateReplyAsyncTask = new UpdateReplyAsyncTask();
            // boardId is passed as an Object and cast back to Long in doInBackground, so the
            // argument order must match that method.
            updateReplyAsyncTask.execute(boardId, contentStr, quoteContent);
        } else {
            if (replyAsyncTask != null) {
                replyAsyncTask.cancel(true);
            }

            replyAsyncTask = new ReplyAsyncTask();
            // All values except the setting model are sent as strings and parsed back in
            // ReplyAsyncTask.doInBackground, so the order here must match its indices 0 to 7.
            replyAsyncTask.execute(boardId + "", topicId + "", contentStr, "",
                    toReplyId + "", isQuoteTopic + "", pageFrom + "",
                    isCheckedSettingModel);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only the reply task is cancelled here; an unfinished task could otherwise deliver its
        // result to a destroyed activity.
        if (replyAsyncTask != null
                && replyAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            replyAsyncTask.cancel(true);
        }
    }

    protected boolean exitCheckChanged() {
        // Once the draft has been saved, leaving the screen is no longer treated as losing
        // changes.
        if (!isSave) {
            if (!contentEdit.getText().toString().trim().equals("")) {

                return true;
            }
        }
        return false;
    }

    @Override
    public String getAid() {
        // Rebuilds the field from scratch; each picked image whose path appears in picPath
        // contributes its id, in picMap iteration order, so a path listed twice adds its id twice.
        aid = "";
        for (String key : picMap.keySet()) {
            UploadPictureModel model = picMap.get(key);

            for (int i = 0; i < picPath.size(); i++) {
                if (model.getPicPath().equals(picPath.get(i))) {
                    if (aid.equals("")) {
                        aid = aid + model.getAid();
                    } else {
                        aid = aid + "," + model.getAid();
                    }
                }
            }
        }

        return aid;
    }

    public static List<String> getPicPath(String content, String splitChar,
            String tagImg) {
        List<String> list = new ArrayList<String>();
        // Splitting on the end marker isolates tokens: "hißáurlß" splits into "hi" and "áurl"; the
        // piece containing the image tag loses its first character and yields "url".
        String[] strs = content.split(splitChar);
        try {
            for (int i = 0; i < strs.length; i++) {
                if (strs[i].indexOf(tagImg) > -1) {
                    String path = strs[i].substring(1, strs[i].length());
                    list.add(path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    public static ReplyRetrunDelegate getReplyRetrunDelegate() {
        return replyRetrunDelegate;
    }

    public static void setReplyRetrunDelegate(
            ReplyRetrunDelegate replyRetrunDelegate) {
        ReplyTopicActivity.replyRetrunDelegate = replyRetrunDelegate;
    }

    @Override
    protected void exitSaveEvent() {
        saveAsDraft(draftId);
        this.finish();
    }

    protected void saveAsDraft(long draftId) {
        // Marks the content as saved so exitCheckChanged stops reporting unsaved changes.
        isSave = true;

        String content = contentEdit.getText().toString();
        TopicDraftModel draft = new TopicDraftModel();
        draft.setId(draftId);
        draft.setContent(content);
        if (isCheckedSettingModel != null) {
            draft.setIsCheckedSettingModel(isCheckedSettingModel);
        }

        // The text goes to the draft table under the fixed id, overwriting any earlier draft with
        // that id.
        TopicDraftDBUtil.getInstance(this).updateDraft(draft);
        Set<String> set = imageCache.keySet();
        String basePath = MCLibIOUtil.getBaseLocalLocation(this);
        // Cached bitmaps that were cleared or recycled are skipped; the rest are written as JPEG
        // files named by their cache key under the local publish directory.
        for (String key : set) {
            WeakReference<Bitmap> w = imageCache.get(key);
            if (w != null) {
                Bitmap bitmap = w.get();
                if (bitmap == null || bitmap.isRecycled()) {
                    continue;
                }
                String filePath = LOCAL_PUBLISH_POSITION_DIR + key;
                MCLibIOUtil.saveImageFile(this, bitmap,
                        Bitmap.CompressFormat.JPEG, filePath, basePath);
            }
        }
    }

    protected void getDraft(final long draftId) {
        final TopicDraftModel draft = TopicDraftDBUtil.getInstance(this)
                .getTopicDraft(draftId);
        // The prompt appears only when a stored draft exists; confirming restores it into the
        // views, and cancelling deletes it and drops the picked images.
        if (draft != null) {
            AlertDialog.Builder b = new AlertDialog.Builder(this)
                    .setTitle(resource.getStringId("mc_forum_dialog_tip"))
                    .setMessage(
                            resource.getStringId("mc_forum_warn_load_reply_draft"));
            b.setPositiveButton(
                    resource.getStringId("mc_forum_dialog_confirm"),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            restoreView(draft);
                        }

                    });
            b.setNegativeButton(
                    resource.getStringId("mc_forum_dialog_cancel"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            deleteDraft(draftId);
                            picMap.clear();
                        }
                    });
            b.show();
        }

    }

    @Override
    protected void exitNoSaveEvent() {
        super.exitNoSaveEvent();
        // Leaving without saving removes the draft so it is not offered next time.
        deleteDraft(draftId);
        this.finish();
    }

    class UpdateReplyAsyncTask extends AsyncTask<Object, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("mc_forum_warn_update", this);
        }

        @Override
        protected String doInBackground(Object... params) {
            long boardId = (Long) params[0];
            String content = (String) params[1];
            String quoteContent = (String) params[2];

            // Uses the aid and toReplyId fields as they were when the task started, along with
            // updateAid from uploadAudioSucc.
            return postsService.deleteOrUpdateReply(boardId, toReplyId,
                    content, 5, topicId, aid, updateAid, quoteContent);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            hideProgressDialog();
            publishIng = false;

            // Null means success, so the images are released and the screen closes; a non-empty
            // string is an error code turned into a message; an empty string shows nothing and
            // keeps the screen open.
            if (result != null) {
                if (!result.equals("")) {

                    String message = MCForumErrorUtil.convertErrorCode(
                            ReplyTopicActivity.this, result);

                    warnMessageByStr(message);
                }
            } else {
                picMap.clear();
                warnMessageById("mc_forum_update_succ");
                finish();
            }

        }
    }

    class ReplyAsyncTask extends AsyncTask<Object, Void, BaseModel> {
        @Override
        protected void onPreExecute() {
            // Hides the keyboard before the progress dialog; the dialog call swallows any
            // exception so a failed dialog never stops the request.
            InputMethodManager imm = (InputMethodManager) ReplyTopicActivity.this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
            try {
                showProgressDialog("mc_forum_warn_reply", this);
            } catch (Exception e) {
            }
        }

        @Override
        protected BaseModel doInBackground(Object... params) {
            long boardId = Long.parseLong((String) params[0]);
            long topicId = Long.parseLong((String) params[1]);
            String rContent = (String) params[2];
            String rTitle = (String) params[3];
            long toReplyId = Long.parseLong((String) params[4]);
            // Rebuilds the flag from the "true"/"false" string made by concatenation in
            // uploadAudioSucc.
            boolean isQuote = new Boolean((String) params[5]);
            long pageFrom = Long.parseLong((String) params[6]);
            // Location values and aid are read from fields at execution time, not from the
            // parameters.
            return postsService.replyTopic(boardId, topicId, rContent, rTitle,
                    toReplyId, isQuote, pageFrom, longitude, latitude,
                    locationStr, requireLocation, aid,
                    (SettingModel) params[7]);
        }

        @Override
        protected void onPostExecute(BaseModel result) {
            // publishIng is cleared first so another publish can start whatever the outcome; a
            // null result leaves the screen open with no message.
            publishIng = false;
            try {
                hideProgressDialog();
            } catch (Exception e) {
            }

            if (result != null) {

                // rs of 1 is the success case: the delegate is notified, a message is shown, the
                // picked images and the draft are dropped, and the screen closes.
                if (result.getRs() == 1) {
                    replyModel = new ReplyModel();

                    ReplyModel model = new ReplyModel();
                    model.setUserNickName(userService.getNickname());
                    model.setIcon(sharedPreferencesDB.getIconUrl());
                    model.setReplyUserId(userService.getLoginUserId());
                    model.setReplyType("normal");
                    model.setStatus(1);
                    model.setPostsDate(System.currentTimeMillis());

                    model.setPosition(-1);
                    model.setLocation(locationStr);

                    List<TopicContentModel> list = postsService
                            .createContentList(contentEdit.getText()
                                    .toString(), "ß", "á", mentionedFriends,
                                    audioPath, null);
                    model.setReplyContentList(list);

                    if (getReplyRetrunDelegate() != null) {
                        replyRetrunDelegate.replyReturn();
                    }

                    // Even on success a non-empty error code is shown as the message in place of
                    // the default success text.
                    if (!StringUtil.isEmpty(result.getErrorCode())) {
                        warnMessageByStr(result.getErrorCode());
                    } else {
                        warnMessageById("mc_forum_reply_succ");
                    }
                    picMap.clear();

                    deleteDraft(draftId);
                    finish();
                } else {
                    // On failure the error is shown and the text is saved as a draft, so the reply
                    // is not lost when the user leaves.
                    if (!result.getErrorCode().equals("")) {
                        warnMessageByStr(result.getErrorCode());
                        saveAsDraft(draftId);
                    }
                }
            }
        }
    }

}
