/*
 * Drives the screen for writing a new forum topic or editing an existing one, and sends it through
 * the posts service on background tasks. initData reads the board, classification types and any
 * topic to edit from the launching intent, and initViews chooses the layout and prefills the
 * editor when editing. A publish attempt runs publicTopic for validation, then an optional audio
 * upload, then uploadAudioSucc, which builds the JSON body, collects picture aids and starts
 * either PublishAsyncTask or UpdatePublishAsyncTask. The board and type pickers share the
 * transparent overlay, and a board chosen on the chooser screen arrives in onActivityResult, which
 * swaps in that board's type list. Drafts always use id 1, so a successful publish deletes that
 * draft and a failed one saves it.
 */
package com.brasanix.base.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brasanix.base.activity.adapter.PublishTopicBoardListAdapter;
import com.brasanix.base.activity.adapter.PublishTopicTypeListAdapter;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.helper.MCSelectImageHelper;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.model.ClassficationTypeModel;
import com.brasanix.forum.android.model.PollTopicModel;
import com.brasanix.forum.android.model.SettingModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.model.TopicDraftModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.service.BoardService;
import com.brasanix.forum.android.service.impl.BoardServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.ImageUtil;
import com.brasanix.forum.android.util.MCPhoneUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PublishTopicActivity extends BasePublishTopicActivityWithDraft implements MCConstant {

    protected RelativeLayout boardNameLayout;

    /**
     * Loads the board list from the network when the local copy is missing. It is cancelled before
     * a new one starts and again in onDestroy.
     */
    private GetBoardListAsyncTask boardListAsyncTask;

    /**
     * Boards shown in the board list box. It starts empty and is filled from the local store or
     * the network by showBoardListBoxEvent.
     */
    protected List<BoardModel> boardList;

    protected PublishTopicTypeListAdapter typeAdapter;

    protected PublishTopicBoardListAdapter boardListAdapter;

    protected BoardService boardService;

    protected RelativeLayout transparentLayout;

    private PublishAsyncTask publishAsyncTask;

    /**
     * Picture paths found between the content markers of the text being published. getAid matches
     * picMap entries against it.
     */
    protected List<String> picPath;

    protected boolean isShowBoardBox = false;

    protected boolean isShowTypeBox = false;

    /**
     * True when the intent carried no positive board id. The value is sent to publishTopic and
     * selects the layout that uses the separate title field.
     */
    protected boolean pageFromNotBoard = false;

    protected ProgressDialog loadBoardDialog;

    private List<ClassficationTypeModel> typeList;

    /**
     * Selected classification type; values below 1 count as none when the board requires a type.
     */
    private int classificationTypeId;

    /** 1 when the board asks every topic for a classification type. */
    private int isOnlytTopicType;

    private String classificationTypeName;

    /**
     * True when the intent asks to edit the topic passed as "topicmodel" rather than publish a new
     * one.
     */
    private boolean isUpdate;

    private UpdatePublishAsyncTask updatePublishAsyncTask;

    /**
     * Aids of pictures already in an edited topic, kept index for index with updatePicPath.
     */
    private List<UploadPictureModel> updatePicList;

    private List<String> updatePicPath;

    /**
     * Comma-separated aids of pictures uploaded in this session that are still referenced in the
     * text.
     */
    private String aid = "";

    /**
     * Comma-separated aids of the edited topic's original pictures that the user kept, as rebuilt
     * in uploadAudioSucc.
     */
    private String updateAid = "";

    /**
     * Set by checkTitle from whichever title field the layout uses. It is later read by both
     * publish tasks.
     */
    protected String title;

    protected String content;

    protected Animation mAnimationDown;

    protected Animation mAnimationUp;

    /**
     * Every draft load, save and delete on this screen uses this id. initData also resets it to 1.
     */
    protected long draftId = 1;

    private TopicModel topicModel;

    /**
     * JSON body built from the text, mentions and audio, sent as the topic content.
     */
    private String contentStr;

    /** The poll sent with the topic, null for a plain topic (the poll screen sets it). */
    protected PollTopicModel poll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The field still holds its initial 1 here, so the draft with id 1 is loaded after the
        // base class has set up the screen.
        super.onCreate(savedInstanceState);
        if (draftId == 1) {
            getDraft(draftId);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives 0, which later marks the screen as opened without a board.
            initBoardId = intent.getLongExtra("boardId", 0l);
            boardId = initBoardId;
            boardName = intent.getStringExtra("boardName");
            isOnlytTopicType = intent.getIntExtra("isOnlyTopicType", 0);
            typeList =
                    (List<ClassficationTypeModel>) intent
                            .getSerializableExtra("classificationType_list");
            // The first type is preselected, so a board that requires a type passes that check
            // unless the user clears the choice.
            if (typeList != null && typeList.size() > 0) {
                classificationTypeId = typeList.get(0).getClassficationTypeId();
                classificationTypeName = typeList.get(0).getClassficationTypeName();
            }

            topicModel = (TopicModel) intent.getSerializableExtra("topicmodel");
            isUpdate = intent.getBooleanExtra("update_publish", false);
        }

        if (initBoardId <= 0) {
            pageFromNotBoard = true;
        }
        initAnimationAction();
        boardList = new ArrayList<BoardModel>();
        boardListAdapter = new PublishTopicBoardListAdapter(this, boardList);

        if (typeList != null) {
            typeAdapter = new PublishTopicTypeListAdapter(this, typeList);
        }

        boardService = new BoardServiceImpl(this);

        picPath = new ArrayList<String>();
        
        // The shared image helper is told this screen is active, and its picture map is emptied so
        // selections from an earlier screen are not carried into this topic.
        MCSelectImageHelper.getInstance().setCurrentActivityName("publish");
        MCSelectImageHelper.getInstance().getSelectedPublishPicMap().clear();

        updatePicList = new ArrayList<UploadPictureModel>();
        updatePicPath = new ArrayList<String>();
        // Fills the placeholder in the audio temp file name with 1, the same value used for
        // draftId.
        audioTempFileName = audioTempFileName.replace("{0}", "1");
        draftId = 1;
    }



    @Override
    protected void initViews() {
        // The layout must be set before super.initViews and the findViewById calls below, because
        // they look views up in it.
        setContentView(resource.getLayoutId("mc_forum_publish_topic_activity"));
        super.initViews();
        titleEdit.setVisibility(View.VISIBLE);
        boardNameLayout =
                (RelativeLayout) findViewById(resource.getViewId("mc_forum_board_name_layout"));
        transparentLayout =
                (RelativeLayout) findViewById(resource.getViewId("mc_forum_transparent_box"));

        loadBoardDialog = new ProgressDialog(this);
        loadBoardDialog.setMessage(getResources().getString(
                resource.getStringId("mc_forum_loading_board")));

        initTitilEdit = (EditText) findViewById(resource.getViewId("mc_forum_init_title_edit"));

        // With a board from the intent, the board picker is hidden and the main title field is
        // used. Without one, the separate title field is shown instead, and checkTitle reads the
        // matching field.
        if (initBoardId > 0) {
            if (selectBoardImg != null) {
                selectBoardImg.setVisibility(View.GONE);
            }
            if (typeList != null) {
                // A non-null but empty type list hides the type picker and its divider.
                if (selectTypeImg != null && typeList.size() == 0) {
                    selectTypeImg.setVisibility(View.GONE);
                    imageLineOne.setVisibility(View.GONE);
                } else {
                    selectTypeImg.setVisibility(View.VISIBLE);
                    imageLineOne.setVisibility(View.VISIBLE);
                }
            }

            // When editing, the header reads as an update, the board picker shows the current
            // board name, and the type picker is hidden.
            if (isUpdate) {
                titleLabelText.setText(resource.getStringId("mc_forum_publish_update"));
                selectBoardImg.setVisibility(View.VISIBLE);
                selectTypeImg.setVisibility(View.GONE);
                selectBoardImg.setText(boardName);
            } else {
                titleLabelText.setText(resource.getStringId("mc_forum_publish"));
                selectTypeImg.setText(classificationTypeName);
            }
            initTitilEdit.setVisibility(View.GONE);
            // Pushes the type list down 100 dip, converted to pixels for this device, so it opens
            // below the header.
            RelativeLayout.LayoutParams lp =
                    (RelativeLayout.LayoutParams) typeListView.getLayoutParams();
            lp.setMargins(0, MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 100), 5, 0);
            typeListView.setLayoutParams(lp);
        } else {
            titleEdit.setVisibility(View.GONE);
            findViewById(resource.getViewId("mc_froum_title_line_image")).setVisibility(View.VISIBLE);
            findViewById(resource.getViewId("mc_froum_line_image")).setVisibility(View.GONE);
            if (selectBoardImg != null && selectBoardImg.getVisibility() == View.VISIBLE) {
                selectBoardImg.setText(boardName);
            }
        }

        if (topicModel != null) {
            updatePublishView(topicModel);
        }

        // The visibility settings layout is shown only once a board is known, whether it came from
        // the intent here or later from updateView.
        if (boardId > 0) {
            showSetVisibleLayout();
        }
        // As on the reply screen, pictures are uploaded by the crop screen: getAid reads their
        // server paths.
        isUpload = true;
        isUploadClassify = true;

    }

    /**
     * Prefills the editor from the topic being edited: text items (type 0) are appended one per
     * line, and picture items (type 1) are loaded asynchronously and inserted as image spans.
     * postsId and topicId are stored for the update request.
     */
    private void updatePublishView(TopicModel topic) {
        postsId = topic.getToReplyId();
        topicId = topic.getTopicId();
        titleEdit.setText(topic.getTitle());
        selectBoardImg.setText(boardName);
        if (topic.getTopicContentList() != null) {
            for (int i = 0; i < topic.getTopicContentList().size(); i++) {
                if (topic.getTopicContentList().get(i).getType() == 0) {
                    // Each insert goes at the cursor, which sits at the end after the previous
                    // insert, so text items keep their order.
                    getContentEditText()
                            .getText()
                            .insert(
                                    getContentEditText().getSelectionEnd(),
                                    topic.getTopicContentList().get(i).getInfor() + "\n");
                } else if (topic.getTopicContentList().get(i).getType() == 1) {
                    final String picPath = topic.getTopicContentList().get(i).getInfor();
                    // The image is inserted at the cursor when the load completes, so its place
                    // among the text items depends on when each load finishes.
                    asyncTaskLoaderImage.loadAsync(
                            AsyncTaskLoaderImage.formatUrl(picPath, "brasanixSmallPreview"),
                            new AsyncTaskLoaderImage.BitmapImageCallback() {
                                @Override
                                public void onImageLoaded(Bitmap imageBitmap, String imageUrl) {
                                    Bitmap bitmap = null;
                                    // For a bitmap wider than 300 pixels, the original is scaled
                                    // into a new bitmap and then recycled, because only the scaled
                                    // one is used afterwards.
                                    float scaleHeight =
                                            ((float) 300) / imageBitmap.getHeight();
                                    if (imageBitmap.getWidth() > 300) {
                                        bitmap =
                                                ImageUtil.extractThumbnail(imageBitmap, 300,
                                                        (int) (imageBitmap.getHeight() * scaleHeight),
                                                        0);
                                        imageBitmap.recycle();
                                    } else {
                                        bitmap = imageBitmap;
                                    }

                                    // The URL is wrapped in the same marker pair that getPicPath
                                    // and createPublishTopicJson use, so it stays in the text as a
                                    // picture reference while the span draws the image over it.
                                    String resStr = "\u00df\u00e1" + imageUrl + "\u00df";
                                        SpannableStringBuilder spannable = new SpannableStringBuilder(resStr);
                                        ImageSpan span = null;
                                        if (bitmap != null) {
                                            span = new ImageSpan(PublishTopicActivity.this, bitmap,
                                                    ImageSpan.ALIGN_BASELINE);
                                        } else {
                                            span = new ImageSpan(PublishTopicActivity.this, resource
                                                    .getDrawableId("mc_forum_add_new_img"),
                                                    ImageSpan.ALIGN_BASELINE);
                                        }
                                        spannable.setSpan(span, 0, resStr.length(),
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        getContentEditText()
                                                .getText()
                                                .insert(
                                                        getContentEditText().getSelectionEnd(),
                                                        spannable);
                                        getContentEditText()
                                                .getText()
                                                .insert(getContentEditText().getSelectionEnd(), "\n");
                                }
                            });
                    
                    // The original aid and path are recorded at once, not in the callback, so
                    // updatePicList and updatePicPath stay aligned by index even if an image fails
                    // to load.
                    UploadPictureModel uploadPicModel = new UploadPictureModel();
                    uploadPicModel.setAid(topic.getTopicContentList().get(i).getAid());
                    uploadPicModel.setPicPath(picPath);
                    updatePicList.add(uploadPicModel);
                    updatePicPath.add(picPath);
                }
            }
        }
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        if (boardListview != null) {
            boardListview.setAdapter(boardListAdapter);
        }
        if (typeAdapter != null) {
            typeListView.setAdapter(typeAdapter);
        }

        // Tapping a title field gives it focus and calls changeKeyboardState(1), except while the
        // mention-friends view is open.
        titleEdit.setOnTouchListener(new View.OnTouchListener() {
            // 返回true的时候事件由当前控件处理，false的时候由屏幕底层开始往上处理
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (showMentionFriendsView == false) {
                    titleEdit.requestFocus();
                    changeKeyboardState(1);
                }
                return false;
            }
        });

        initTitilEdit.setOnTouchListener(new View.OnTouchListener() {
            // 返回true的时候事件由当前控件处理，false的时候由屏幕底层开始往上处理
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (showMentionFriendsView == false) {
                    initTitilEdit.requestFocus();
                    changeKeyboardState(1);
                }
                return false;
            }
        });
        selectBoardImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeKeyboardState(0);
                Intent intent = new Intent(PublishTopicActivity.this, ChooseBoardSortActivity.class);
                // The result comes back in onActivityResult, which matches on resultCode rather
                // than requestCode. The chooser activity must therefore set SELECT_BOARD as its
                // result code.
                startActivityForResult(intent, SELECT_BOARD);
            }
        });
        // With no types for the board, the type list and overlay are closed and a message explains
        // why, instead of opening an empty list.
        selectTypeImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (typeList == null || typeList.size() <= 0) {
                    transparentLayout.setVisibility(View.GONE);
                    typeListView.setVisibility(View.GONE);
                    Toast.makeText(PublishTopicActivity.this,
                            resource.getString("mc_forum_no_classcation_type"), Toast.LENGTH_LONG)
                            .show();
                } else {
                    changeKeyboardState(0);
                    showTypeListBoxEvent();
                }
            }
        });

    }


    /**
     * Builds two 250 ms linear rotations about the view centre, 0 to -180 degrees and back.
     * setFillAfter keeps the final angle after each one ends.
     */
    private void initAnimationAction() {
        mAnimationDown =
                new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        mAnimationDown.setInterpolator(new LinearInterpolator());
        mAnimationDown.setDuration(250);// 设置动画持续时间
        mAnimationDown.setFillAfter(true);

        mAnimationUp =
                new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        mAnimationUp.setInterpolator(new LinearInterpolator());
        mAnimationUp.setDuration(250);// 设置动画持续时间
        mAnimationUp.setFillAfter(true);
    }

    /**
     * Switches to the chosen board. The type adapter is rebuilt on the current typeList, and
     * onActivityResult later replaces that list with the new board's types.
     */
    public void updateView(BoardModel boardModel) {
        typeAdapter = new PublishTopicTypeListAdapter(this, typeList);
        boardId = boardModel.getBoardId();
        boardName = boardModel.getBoardName();
        if (boardListview != null) {
            boardListview.setVisibility(View.GONE);
        }
        if (selectBoardImg != null) {
            selectBoardImg.setText(boardModel.getBoardName());
        }
        showSetVisibleLayout();
    }

    /**
     * The id and name are taken from the model in every case, but the label shows the name only
     * when the model is marked selected. Either way, the list and overlay close.
     */
    public void updateTypeView(ClassficationTypeModel model) {
        classificationTypeId = model.getClassficationTypeId();
        classificationTypeName = model.getClassficationTypeName();
        typeListView.setVisibility(View.GONE);
        if (model.isSelect()) {
            selectTypeImg.setText(classificationTypeName);
        } else {
            selectTypeImg.setText("");
        }
        showTypeListBox(false);
    }

    @Override
    protected boolean publicTopic() {
        // Checks run in order and stop at the first failure: board, title, content or audio,
        // length, required type. Each failure clears publishIng so the user can try again.
        super.publicTopic();
        boolean isTure = false;

        content = contentEdit.getText().toString();
        if (boardId <= 0) {
            Toast.makeText(this,
                    getResources().getString(resource.getStringId("mc_forum_publish_select_board")),
                    Toast.LENGTH_SHORT).show();
            isTure = false;
            publishIng = false;
        } else if (!this.checkTitle()) {
            return false;
        } else if (StringUtil.isEmpty(content) && !hasAudio) {
            isTure = false;
            publishIng = false;
            warnMessageById("mc_forum_publish_min_length_error");
        } else if (content.length() > 7000) {
            isTure = false;
            publishIng = false;
            warnMessageById("mc_forum_publish_max_length_error");
        } else if (isOnlytTopicType == 1 && classificationTypeId < 1) {
            isTure = false;
            publishIng = false;
            warnMessageById("mc_forum_warn_classified_typename_not_be_null");
        } else {
            canPublishTopic = true;
            // Picture paths are taken from the text between the two marker characters before the
            // upload starts, so getAid sees only pictures still in the text.
            picPath = getPicPath(content, "\u00df", "\u00e1");
            // With audio, a fresh upload task replaces any running one. Without audio, the
            // audio-success step runs directly and continues the publish.
            if (hasAudio) {
                if (uploadAudioFileAsyncTask != null) {
                    // 取消正在执行的任务
                    uploadAudioFileAsyncTask.cancel(true);
                }
                uploadAudioFileAsyncTask = new UploadAudioFileAsyncTask();
                uploadAudioFileAsyncTask.execute();
            } else {
                uploadAudioSucc();
            }
            isTure = true;
        }
        return isTure;
    }

    @Override
    protected void uploadAudioSucc() {
        super.uploadAudioSucc();
        // The same marker pair used for extraction tells the service where picture references sit
        // inside the text.
        contentStr = postsService.createPublishTopicJson(content, "\u00df", "\u00e1", mentionedFriends, audioPath, audioDuration);
        aid = getAid();
        if (initBoardId > 0) {
            if (!isUpdate) {
                // updatePicPath is emptied for a new topic, because no original pictures exist to
                // keep.
                updatePicPath.clear();
                if (publishAsyncTask != null) {
                    // 取消正在执行的任务
                    publishAsyncTask.cancel(true);
                }
                publishAsyncTask = new PublishAsyncTask();
                // The board id is passed as a String here, because PublishAsyncTask parses it back
                // with Long.parseLong.
                publishAsyncTask.execute(boardId + "", title, contentStr, aid,
                        isCheckedSettingModel);
            } else {
                // updateAid is rebuilt from empty on each attempt, so a retry does not keep aids
                // from an earlier one.
                updateAid = "";
                for (int i = 0; i < updatePicPath.size(); i++) {
                    // An original picture is kept only if its preview URL, rebuilt by swapping
                    // "xgsize" for "brasanixSmallPreview", still appears in the edited text.
                    // Pictures the user deleted drop out of updateAid. For example, if aids 5 and
                    // 9 were loaded and only 9 is still there, updateAid is "9".
                    if (content
                            .contains(updatePicPath.get(i).replace(
                                    "xgsize",
                                    "brasanixSmallPreview"))) {
                        if (updateAid.equals("")) {
                            updateAid = updatePicList.get(i).getAid() + "";
                        } else {
                            updateAid += "," + updatePicList.get(i).getAid();
                        }
                    }

                }
                updatePublishAsyncTask = new UpdatePublishAsyncTask();
                // The board id is passed as a boxed Long, which UpdatePublishAsyncTask casts
                // directly. That task reads the title, aid and updateAid fields rather than its
                // other parameters.
                updatePublishAsyncTask.execute(boardId, title, contentStr, aid);
            }

        } else {
            if (publishAsyncTask != null) {
                // 取消正在执行的任务
                publishAsyncTask.cancel(true);
            }
            publishAsyncTask = new PublishAsyncTask();
            publishAsyncTask.execute(boardId + "", title, contentStr, aid,
                    isCheckedSettingModel);
        }
    }
    
    @Override
    protected String getAid() {
        aid = "";
        for (String key : picMap.keySet()) {
            UploadPictureModel uploadPicModel = picMap.get(key);
            if (uploadPicModel != null && picPath.size() > 0) {
                for (int i = 0; i < picPath.size(); i++) {
                    if (uploadPicModel.getPicPath().equals(picPath.get(i))) {
                        if (aid.equals("")) {
                            aid = uploadPicModel.getAid() + "";
                        } else {
                            aid += "," + uploadPicModel.getAid();
                        }
                    }
                }
            }
        }
        return aid;
    }

    /**
     * Reads the title from the field the current layout shows and stores it in title. A title of
     * only spaces counts as empty, so it clears publishIng and warns.
     */
    public boolean checkTitle() {
        if (initBoardId > 0) {
            title = titleEdit.getText().toString();
        } else {
            title = initTitilEdit.getText().toString();
        }
        if (title != null && !title.trim().equals("")) {
            return true;
        } else {
            publishIng = false;
            warnMessageById("mc_forum_publish_min_title_length_error");
            return false;
        }
    }

    /**
     * Shows or hides the board list together with the shared transparent overlay. Nothing changes
     * when the requested state equals isShowBoardBox.
     */
    protected void showBoardListBox(boolean isShow) {
        if (isShowBoardBox != isShow) {
            isShowBoardBox = isShow;
            if (isShow) {
                if (boardListview != null) {
                    boardListview.setVisibility(View.VISIBLE);
                }
                transparentLayout.setVisibility(View.VISIBLE);
                isShowBoardBox = false;
            } else {
                transparentLayout.setVisibility(View.GONE);
                if (boardListview != null) {
                    boardListview.setVisibility(View.GONE);
                }
                isShowBoardBox = true;
            }
        }
    }

    private void showTypeListBox(boolean isShow) {
        // isShowTypeBox holds what is on screen, so showTypeListBoxEvent alternates and a
        // chosen type closes the list and its overlay.
        if (isShowTypeBox != isShow) {
            isShowTypeBox = isShow;
            if (isShow) {
                typeListView.setVisibility(View.VISIBLE);
                transparentLayout.setVisibility(View.VISIBLE);
            } else {
                transparentLayout.setVisibility(View.GONE);
                typeListView.setVisibility(View.GONE);
            }
        }
    }

    protected void showTypeListBoxEvent() {

        // The adapter gets the current typeList before opening, so a list replaced in
        // onActivityResult is the one shown.
        if (typeList != null) {
            typeAdapter.setTypeList(typeList);
        }
        if (!isShowTypeBox) {
            showTypeListBox(true);
        } else {
            showTypeListBox(false);
        }
    }

    protected void showBoardListBoxEvent() {
        // Boards are loaded only once: first from local storage, and from the network only when
        // the local call returns null. A non-null empty local list is set on the adapter as it is.
        if (boardList == null || boardList.isEmpty()) {
            boardList = boardService.getBoardListByLocal();
            if (boardList == null) {
                if (boardListAsyncTask != null) {
                    // 取消正在执行的任务
                    boardListAsyncTask.cancel(true);
                }
                boardListAsyncTask = new GetBoardListAsyncTask();
                boardListAsyncTask.execute();
            } else {
                boardListAdapter.setBoardList(boardList);
                boardListAdapter.notifyDataSetInvalidated();
                boardListAdapter.notifyDataSetChanged();
            }

        }
        // The box toggles on each call, based on isShowBoardBox.
        if (!isShowBoardBox) {
            showBoardListBox(true);
        } else {
            showBoardListBox(false);
        }

    }

    class GetBoardListAsyncTask extends AsyncTask<Void, Void, List<BoardModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadBoardDialog.show();
        }

        @Override
        protected List<BoardModel> doInBackground(Void... params) {
            // Runs off the main thread, so it touches no views; the result is applied in
            // onPostExecute.
            List<BoardModel> boardList = boardService.getBoardListByNet();
            return boardList;
        }

        @Override
        protected void onPostExecute(List<BoardModel> result) {
            super.onPostExecute(result);

            if (loadBoardDialog != null && loadBoardDialog.isShowing()) {
                loadBoardDialog.dismiss();
            }
            // An error code on the first board marks the whole result as a failure and is shown as
            // a message. A null or empty result changes nothing apart from closing the dialog.
            if (result != null && result.size() > 0) {
                if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                    String error = MCForumErrorUtil.convertErrorCode(PublishTopicActivity.this, result.get(0).getErrorCode());
                    Toast.makeText(PublishTopicActivity.this, error, Toast.LENGTH_SHORT).show();
                } else {
                    boardListAdapter.setBoardList(result);
                    boardListAdapter.notifyDataSetInvalidated();
                    boardListAdapter.notifyDataSetChanged();
                    boardList = result;
                }
            }
        }

    }

    class PublishAsyncTask extends AsyncTask<Object, Void, BaseModel> {

        @Override
        protected void onPreExecute() {
            // The keyboard is hidden from both edit fields before the progress dialog appears. A
            // failure to show the dialog is ignored, so publishing still goes ahead.
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);

            InputMethodManager imm2 =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm2.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
            try {
                showProgressDialog("mc_forum_warn_publish", this);
            } catch (Exception e) {
            }
        }

        @Override
        protected BaseModel doInBackground(Object... param) {
            // The board id, title and content must be present, otherwise nothing is sent and
            // onPostExecute gets null. The aid and setting entries may be null.
            if (param[0] != null && param[1] != null && param[2] != null) {
                long boardId = Long.parseLong((String) param[0]);
                String title = (String) param[1];
                String content = (String) param[2];
                String aid = (String) param[3];
                SettingModel settingModel = (SettingModel) param[4];
                // Location data, the selected classification type and the poll are read from
                // fields at send time, not from the task parameters.
                BaseModel topicModel =
                        postsService.publishTopic(boardId, title, content, pageFromNotBoard,
                                longitude, latitude, locationStr, requireLocation, aid,
                                classificationTypeId, 0,settingModel, poll);
                return topicModel;
            } else {
                return null;
            }

        }

        @Override
        protected void onPostExecute(BaseModel result) {
            publishIng = false;
            hideProgressDialog();
            myDialog.dismiss();

            if (result != null) {
                // An rs of 1 means success. Any error code returned alongside it is still shown,
                // then the draft is deleted and the screen closes.
                if (result.getRs() == 1) {
                    application.getForumCacheData().setSelectClasssificetion(true);
                    if (!StringUtil.isEmpty(result.getErrorCode())) {
                        warnMessageByStr(result.getErrorCode());
                    } else {
                        warnMessageById("mc_forum_publish_succ");
                    }
                    exitNoSaveEvent();
                    picMap.clear();
                    
                } else if (!result.getErrorCode().equals("")) {
                    warnMessageByStr(result.getErrorCode());
                    saveAsDraft(draftId, new TopicDraftModel());
                }
            }
            // If the user asked to leave while publishing, the screen closes once the request
            // returns.
            if (isExit) {
                exitNoSaveEvent();
            }
        }
    }

    class UpdatePublishAsyncTask extends AsyncTask<Object, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("mc_forum_warn_update", this);
        }

        @Override
        protected String doInBackground(Object... param) {
            // Only the board id and content come from the parameters; the title, aid and updateAid
            // are read from fields.
            long boardId = (Long) param[0];
            String content = (String) param[2];
            return postsService.deleteOrUpdateTopic(boardId, topicId, postsId, title, content, 5,
                    aid, updateAid);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideProgressDialog();
            publishIng = false;
            // A null result means the update succeeded and the screen closes. A non-empty string
            // is an error code shown as a message. An empty string leaves the screen open with no
            // message.
            if (result != null) {

                if (!result.equals("")) {
                    String error = MCForumErrorUtil.convertErrorCode(PublishTopicActivity.this, result);
                    warnMessageByStr(error);
                    picMap.clear();
                }

            } else {
                warnMessageById("mc_forum_update_succ");
                finish();
                application.getForumCacheData().setSelectClasssificetion(true);
                picMap.clear();
            }
        }
    }

    @Override
    protected boolean exitCheckChanged() {
        // Returns true only when the topic has not been saved and the title field or the content
        // has non-space text. For example, a title of three spaces and empty content count as
        // unchanged.
        if (!isSave
                && (!titleEdit.getText().toString().trim().equals("") || !contentEdit.getText()
                .toString().trim().equals(""))) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isRight = false;
        // Back first cancels a board loading dialog. It then closes the board list if it is open
        // and consumes the key; otherwise the base class handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loadBoardDialog != null && loadBoardDialog.isShowing()) {
                loadBoardDialog.cancel();
            }
            if (boardListview != null && boardListview.getVisibility() == View.VISIBLE) {
                boardListview.setVisibility(View.GONE);
                isRight = true;
            } else {
                isRight = super.onKeyDown(keyCode, event);
            }
        } else {
            isRight = super.onKeyDown(keyCode, event);
        }
        return isRight;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch is on resultCode, so it matches the SELECT_BOARD result code set by the
        // chooser.
        switch (resultCode) {
            case SELECT_BOARD:
                try {
                    // The board is applied before the type list is read. If the type extra is
                    // missing, size() throws inside the try, leaving the new board set and the
                    // type id at 0.
                    BoardModel boardModel = (BoardModel) data.getSerializableExtra(SELECT_BOARD_NAME);
                    updateView(boardModel);
                    List<ClassficationTypeModel> classficationTypeModelList =
                            (List<ClassficationTypeModel>) data.getSerializableExtra("classficationModelTypeListStr");
                    // A type of the old board is not sent with the new one. When the new board
                    // has no types, the picker is hidden and the old typeList is left as it was.
                    classificationTypeId = 0;
                    // When the new board has no types, the picker and its divider are hidden.
                    // Otherwise the new list replaces typeList and the label is cleared until the
                    // user picks a type.
                    if (classficationTypeModelList.size() < 1) {
                        typeListView.setVisibility(View.GONE);
                        selectTypeImg.setVisibility(View.GONE);
                        imageLineOne.setVisibility(View.GONE);
                    } else {
                        this.typeList = classficationTypeModelList;
                        typeAdapter.setTypeList(classficationTypeModelList);
                        typeListView.setAdapter(typeAdapter);
                        typeAdapter.notifyDataSetInvalidated();
                        typeAdapter.notifyDataSetChanged();
                        selectTypeImg.setText("");
                        selectTypeImg.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {

                }
                break;
        }
        // The base class still receives every result, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void exitNoSaveEvent() {
        // Leaving without saving, and any successful publish, discards draft 1 before closing.
        deleteDraft(draftId);
        finish();
    }

    @Override
    protected void exitSaveEvent() {
        // Saves the current input as draft 1, which onCreate loads the next time the screen opens.
        saveAsDraft(draftId, new TopicDraftModel());
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts work still running and stops onPostExecute from running after
        // the screen is gone.
        if (publishAsyncTask != null) {
            // 取消正在执行的任务
            publishAsyncTask.cancel(true);
        }
        if (boardListAsyncTask != null) {
            // 取消正在执行的任务
            boardListAsyncTask.cancel(true);
        }
        if (updatePublishAsyncTask != null) {
            // 取消正在执行的任务
            updatePublishAsyncTask.cancel(true);
        }
    }
}
