/*
 * Builds the reply bar shown under a post: a text box and send button, plus panels for emoticons,
 * voice recording, location with nearby places, mentioning friends and attaching up to five
 * pictures. The panels are inflated from ViewStubs the first time they are opened. User actions go
 * through onClickAction and showCurrentView, which close the other panels and hide or show the
 * soft keyboard. ReplyAsyncTask gathers the text, mentions, recorded audio path and length,
 * location and picMap into a SimpleReplyModel and passes it to a BottomLisener, which does the
 * actual sending and uploading. When boardId is -1, a recording or picked picture is sent at once
 * instead of being previewed. The context must be an Activity because several methods cast it, and
 * the host must forward onActivityResult, onResume, onKeyDown and onDestroy.
 */
package com.brasanix.base.activity.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.brasanix.android.util.RecordMp3Util;
import com.brasanix.base.activity.BasePhotoListActivity;
import com.brasanix.base.activity.CropImgActivity;
import com.brasanix.base.activity.MentionFriendActivity;
import com.brasanix.base.activity.adapter.FacePagerAdapter;
import com.brasanix.base.activity.adapter.PoiAdapter;
import com.brasanix.base.activity.delegate.MentionFriendReturnDelegate;
import com.brasanix.base.activity.helper.MCSelectImageHelper;
import com.brasanix.base.activity.service.LoginInterceptor;
import com.brasanix.forum.android.util.ImageUtil;
import com.brasanix.base.activity.utils.MCFaceUtil;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.activity.utils.MCStringBundleUtil;
import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.util.LocationUtil;
import com.brasanix.forum.android.util.MCLibIOUtil;
import com.brasanix.forum.android.util.MCLogUtil;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.util.PoiUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MCReplyBottomView extends RelativeLayout {

	/**
	 * Receives the send, upload, refresh and layout callbacks; when it is null, both async tasks
	 * build an error model instead of sending anything.
	 */
	private BottomLisener bottomLisener;

	private String TAG = "MCReplyBottomView";
	private View view;
	private Context context;
	private MCResource mcResource;
	/**
	 * Records into the fixed temp file from getRecordAbsolutePath and reports status codes and
	 * amplitude through the handler installed in initRecord.
	 */
	private RecordMp3Util recordMp3;
	private ImageView recordImg;
	public static final int MAX_RECORD_TIME = 59; // The maximum recording time.
	/**
	 * Read by the loops of TimeThread and MonitorThread; recorded() sets it false, which ends both
	 * threads.
	 */
	private boolean isRecording = false;
	/**
	 * Set by TimeThread when the time limit is reached, so that the later finger release does not
	 * call recorded() a second time.
	 */
	private boolean isOverTime = false;
	private LayoutInflater inflater;
	private List<LinkedHashMap> faceList;
	/**
	 * Created on the thread that builds the view; worker threads and location callbacks post UI
	 * updates through it.
	 */
	protected Handler mHandler;
	private TextView recordTimeText;
	public EditText replyEdit;
	public RelativeLayout faceBox;
	public Button faceBtn;
	private Button moreBtn, recordBtn,pressRecordBtn,sendReplyBtn, faceButton,
			voiceBtn,locationBtn;
	public RelativeLayout recordBox, moreBox;
	private RelativeLayout loadingBox;

	protected TextView voiceText, noPoiText;
	private TextView publishLocationText;
	private ProgressDialog myDialog;

	private ReplyAsyncTask replyAsyncTask;
	private UploadAudioFileAsyncTask uploadAudioFileAsyncTask;

	/**
	 * Permission flags set by the host and checked only at click time, so changing them later
	 * affects the next tap.
	 */
	private boolean isRecordPerm = true;
	private boolean isUpoloadPicPerm = true;
	private boolean isReplyPerm = true;
	/**
	 * Marks the immediate-send mode used for audio and pictures when boardId is -1; onPostExecute
	 * reads it together with isReplyPic.
	 */
	private boolean isSendNow=false;

	/**
	 * Starts as the local temp file and is replaced by the uploaded path after
	 * UploadAudioFileAsyncTask succeeds; clearAudioTempFile resets it to null.
	 */
	private String audioPath; // The recording file path
	/**
	 * Recording length in whole seconds, computed in recorded() and sent as the audio time.
	 */
	private int time; // recording time
	private long startTime;
	private long endTime;
	public RelativeLayout locationBox;
	private final int REQUIRE_LOCATION_ON = 1;
	private final int REQUIRE_LOCATION_OFF = 0;
	/**
	 * Toggled by getLocation between REQUIRE_LOCATION_ON and REQUIRE_LOCATION_OFF; when it is OFF,
	 * ReplyAsyncTask blanks locationStr before sending.
	 */
	private int requireLocation = 0;
	private double longitude;
	private double latitude;
	private boolean locationComplete = false;
	private LinearLayout friendBoxLayout;
	private LinearLayout faceBoxLayout;
	private LocationUtil locationUtil;

	private TranslateAnimation openAnimation;
	private TranslateAnimation closeAnimation;
	/**
	 * baseLocationStr is city, district and street joined; locationStr is what gets sent, either
	 * that base or the base followed by a chosen nearby place.
	 */
	private String baseLocationStr = "";
	private String locationStr = "";
	protected boolean isLocationSucc = false;

	public RelativeLayout publishLocationBox;
	public RelativeLayout mentionFriendLayout;

	private Button mentionFriendBtn;
	private List<UserInfoModel> postsUserList;
	private List<UserInfoModel> mentionedFriends;

	/**
	 * Ends a nickname after "@"; the mention picker inserts the nickname followed by this space so
	 * the parser can find the end.
	 */
	private char spaceChar = ' ';

	/**
	 * outerBtnAction and hideInnerBtns only take effect in showMoreView, when the more panel is
	 * built for the first time.
	 */
	private int outerBtnAction = 0;
	private int[] hideInnerBtns;

	/**
	 * Values passed to the crop screen as "showCrop"; they belong to a separate set from the
	 * action codes below, so the overlapping numbers do not clash.
	 */
	public static final int IMG_NONE_ACTION = 0;
	public static final int IMG_CROP_ACTION = 1;
	public static final int IMG_ROTATE_ACTION = 2;
	/**
	 * Action codes for onClickAction, showCurrentView, setOuterBtnDisplay and hideInnerBtns;
	 * RETURN_ACTION matches no branch, so it only closes the panels and the keyboard.
	 */
	public static final int MORE_ACTION = 1;
	public static final int FACE_ACTION = 2;
	public static final int RECORD_ACTION = 3;
	public static final int POI_ACTION = 4;
	public static final int EDIT_ACTION = 5;
	public static final int AT_ACTION = 6;
	public static final int PIC_ACTION = 7;
	public static final int RETURN_ACTION = 8;
	/**
	 * Error code the tasks set when there is no listener; UploadAudioFileAsyncTask treats this
	 * exact value as a failed upload.
	 */
	public static final String ERROR = "error";
	/**
	 * Upload types for the crop screen; cropPic replaces any type other than UPLOAD_ICON with
	 * IMAGE or IMAGE_GIF based on the file extension.
	 */
	public static final int UPLOAD_ICON = 1;
	public static final int UPLOAD_IMAGE = 2;
	public static final int UPLOAD_IMAGE_GIF = 3;
	/**
	 * Longest reply text accepted by the send button, in characters; a 7001-character text is
	 * rejected.
	 */
	private final int CONTENT_MAX_LEN = 7000;

	public static final String AUDIO_TEMP_FILE_NAME = "audio_record_reply_temp.mp3";

	private int sampleRateInHz = 8000;

	/**
	 * The recording indicator scales amplitude into steps from 0 up to this value; MonitorThread
	 * draws steps 0 to 9 and shows the last image for anything higher.
	 */
	public static final int MAX_UV_VALUE = 20;
	private int maxAmplitude;
	/**
	 * Static, so it is shared by every instance; cameraPhoto sets it and the CAMERA_REQUEST_CODE
	 * result reads it back.
	 */
	public static String CAMERA_PATH;
	/**
	 * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart.
	 */
	public static final int CAMERA_REQUEST_CODE = 100;
	public static final int LOCAL_REQUEST_CODE = 200;
	public static final int ZOOM_REQUEST_CODE = 300;

	private String LOCAL_POSITION_DIR = CropImgActivity.LOCAL_POSITION_DIR;
	private String FILE_DIR_PATH;
	private String BASE_LOCATION;

	/**
	 * Thumbnails keyed by their local path; the references are weak, and recycleImageCache frees
	 * whatever is still reachable.
	 */
	private HashMap<String, WeakReference<Bitmap>> imageCache;
	/**
	 * Pictures in insertion order, keyed by the local changed path; it is kept in step with
	 * MCSelectImageHelper's selected reply map by loadingPic, onResume and the close buttons.
	 */
	private Map<String, UploadPictureModel> picMap;
	/**
	 * Thumbnail views and their close buttons, keyed by the position the picture had in picMap
	 * when setPhotosView last ran.
	 */
	private Map<Integer, View> views;
	private Map<Integer, ImageView> closeImgs;
	private boolean isClickTakePicture = false;
	/**
	 * Record what the current send carries; onPostExecute uses them to decide what to clear, then
	 * resets them to false.
	 */
	private boolean isReplyAudio = false;
	private boolean isReplyPic = false;
	private boolean isReplyText = false;

	public boolean isReplyAudio() {
		return isReplyAudio;
	}

	public void setReplyAudio(boolean isReplyAudio) {
		this.isReplyAudio = isReplyAudio;
	}

	public boolean isReplyPic() {
		return isReplyPic;
	}

	public void setReplyPic(boolean isReplyPic) {
		this.isReplyPic = isReplyPic;
	}

	public boolean isReplyText() {
		return isReplyText;
	}

	public void setReplyText(boolean isReplyText) {
		this.isReplyText = isReplyText;
	}

	/**
	 * Limit enforced by showPicDialog and passed to the picture list screen; setPhotosView shows
	 * nothing when picMap holds more than this.
	 */
	private final int MAX_UPLOAD_PHOTO_NUM = 5; // The maximum number of photos
											// uploaded
	private PoiUtil poiUtil;
	protected List<String> pois;
	protected PoiAdapter poiAdapter;
	protected ListView poiList;
	protected MCProgressBar poiProgressBar;
	protected TextView poiText;
	protected RelativeLayout poiLoadingContainer, poiBox;
	private Button poiCloseBtn;

	/**
	 * When it is 0, showMoreView hides the mention entry; the check runs only the first time the
	 * more panel is built.
	 */
	private int allowAt;
	private MCProgressBar progressBar;

	private ViewPager facePager;
	/**
	 * Sent to the picture list screen as "attachFrom".
	 */
	private String attachFrom="forum";

	public void setBoardId(long boardId) {
		this.boardId = boardId;
	}

	/**
	 * A value of -1 switches on immediate sending of audio and pictures; it is 0 if setBoardId is
	 * never called.
	 */
	private long boardId;

	public MCReplyBottomView(Context context) {
		this(context, null);
	}

	/**
	 * The order matters: initData sets mcResource and inflater, which initViews needs, and
	 * initWidgetActions needs the widgets that initViews found.
	 */
	public MCReplyBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initData(context);
		initLocalLocation();
		initViews();
		initWidgetActions();
		initRecord();
	}

	public BottomLisener getBottomLisener() {
		return bottomLisener;
	}

	public void setBottomLisener(BottomLisener bottomLisener) {
		this.bottomLisener = bottomLisener;
	}

	public int getAllowAt() {
		return allowAt;
	}

	public void setAllowAt(int allowAt) {
		this.allowAt = allowAt;
	}

	public void setAttachFrom(String attachFrom) {
		this.attachFrom = attachFrom;
	}

	/**
	 * Besides the lookups, it creates the lists and maps that the listeners and getMentionedFriend
	 * use without null checks.
	 */
	private void initData(Context context) {
		initBaseData();
		mcResource = MCResource.getInstance(context);
		inflater = LayoutInflater.from(context);
		faceList = MCFaceUtil.getFaceConstant(context).getFaceList();

		mHandler = new Handler();
		pois = new ArrayList<String>();
		postsUserList = new ArrayList<UserInfoModel>();
		mentionedFriends = new ArrayList<UserInfoModel>();
		views = new LinkedHashMap<Integer, View>();
		closeImgs = new LinkedHashMap<Integer, ImageView>();
	}

	/**
	 * Makes sure the picture directory exists for the camera output, and clears the shared
	 * selected-picture map so a new bar does not start with an earlier selection.
	 */
	private void initBaseData() {
		BASE_LOCATION = MCLibIOUtil.getBaseLocalLocation(context);
		FILE_DIR_PATH = BASE_LOCATION + LOCAL_POSITION_DIR;
		if (!MCLibIOUtil.isDirExist(FILE_DIR_PATH)) {
			MCLibIOUtil.makeDirs(FILE_DIR_PATH);
		}

		imageCache = new HashMap<String, WeakReference<Bitmap>>();
		picMap = new LinkedHashMap<String, UploadPictureModel>();
		MCSelectImageHelper.getInstance().getSelectedReplyPicMap().clear();
	}

	/**
	 * Binds only the always-visible bar; the more and face panels sit in ViewStubs that
	 * onClickAction inflates on demand.
	 */
	private void initViews() {
		view = inflater.inflate(mcResource
				.getLayoutId("mc_forum_posts_reply_bottom_view"), this, true);

		moreBtn = (Button) view
				.findViewById(mcResource.getViewId("mc_forum_take_more"));
		faceBtn = (Button) view
				.findViewById(mcResource.getViewId("mc_forum_take_face"));
		recordBtn = (Button) view.findViewById(mcResource
				.getViewId("mc_forum_take_record"));
		pressRecordBtn = (Button) view.findViewById(mcResource
				.getViewId("mc_forum_press_record_btn"));
		sendReplyBtn = (Button) view.findViewById(mcResource
				.getViewId("mc_forum_send_reply_btn"));
		replyEdit = (EditText) view.findViewById(mcResource
				.getViewId("mc_forum_reply_edit"));
	
		recordBox = (RelativeLayout) view.findViewById(mcResource
				.getViewId("mc_forum_record_layout"));
		recordImg = (ImageView) view.findViewById(mcResource
				.getViewId("mc_forum_record_img"));
		recordTimeText = (TextView) view.findViewById(mcResource
				.getViewId("mc_forum_record_time_text"));

	}

	private void initWidgetActions() {

		// Touching the text closes the open panels through EDIT_ACTION; returning false lets the
		// EditText still handle the touch for the cursor and keyboard.
		replyEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				replyEdit.requestFocus();
				onClickAction(EDIT_ACTION);
				return false;
			}

		});

		sendReplyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!LoginInterceptor.doInterceptor(context, null)) {
					return;
				}
				if (isReplyPerm) {
					String content=getReplyEdit().getText().toString();
					// A reply needs either text or at least one attached picture.
					if (StringUtil.isEmpty(content) && picMap.size() <= 0) {
						warnMessageById("mc_forum_publish_min_length_error");
						return;
					}

					if (!StringUtil.isEmpty(content)&& content.length() > CONTENT_MAX_LEN) {
						warnMessageById("mc_forum_publish_max_length_error");
						return;
					}
					isReplyText = true;
					// Any reply still running is cancelled before the new one starts, so only one
					// ReplyAsyncTask is live.
					if (replyAsyncTask != null) {
						replyAsyncTask.cancel(true);
					}
					replyAsyncTask = new ReplyAsyncTask();
					replyAsyncTask.execute();
				} else {
					warnMessageById("mc_forum_reply_permission");
				}
			}

		});

		moreBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!LoginInterceptor.doInterceptor(context, null)) {
					return;
				}
				onClickAction(MORE_ACTION);
			}
		});
		faceBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!LoginInterceptor.doInterceptor(context, null)) {
					return;
				}
				onClickAction(FACE_ACTION);
			}
		});
		recordBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!LoginInterceptor.doInterceptor(context, null)) {
					return;
				}
				onClickRecord();
			}
		});
	
		pressRecordBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consumes the touch even when the login check fails, so no recording starts.
				if(!LoginInterceptor.doInterceptor(context, null, null)){
					return true;
				}
				// Pressing starts a recording; lifting or a cancelled gesture stops it, and the
				// recording box is shown only while the finger is down.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					pressRecordBtn
							.setBackgroundResource(mcResource.getDrawableId("mc_forum_new_chat_input_bar_button1_h"));
					pressRecordBtn.setText(mcResource
							.getString("mc_forum_release_end"));
					recordBox.setVisibility(View.VISIBLE);
					recording();
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					pressRecordBtn
							.setBackgroundResource(mcResource.getDrawableId("mc_forum_new_chat_input_bar_button1_n"));
					pressRecordBtn
							.setText(mcResource.getString("mc_forum_press_record"));
					recordBox.setVisibility(View.GONE);
					// When TimeThread has already stopped the recording at the limit, the release
					// must not stop and send it again.
					if (!isOverTime) {
						recorded();
					}
				}
				// Returning true for ACTION_DOWN is what makes Android deliver the later ACTION_UP
				// for the same gesture.
				return true;
			}
		});

	}

	private void initRecord() {
		recordMp3 = new RecordMp3Util(getRecordAbsolutePath(), sampleRateInHz);
		recordMp3.setHandle(new Handler() {
			public void handleMessage(Message msg) {
				// Status codes reported by RecordMp3Util
				switch (msg.what) {
				case 0:
					MCLogUtil.e(TAG, "In the recording");
					break;
				case 1:
					MCLogUtil.e(TAG, "To stop recording");
					break;
				case 2:
					MCLogUtil.e(TAG, "Failed to get the buffer pool");
					break;
				case 3:
					MCLogUtil.e(TAG, "File creation failed");
					break;
				case 4:
					MCLogUtil.e(TAG, "Start recording failure");
					break;
				case 5:
					MCLogUtil.e(TAG, "Recording failure");
					break;
				case 6:
					MCLogUtil.e(TAG, "The recording encode failure");
					break;
				case 7:
					MCLogUtil.e(TAG, "The tape write to file failed");
					break;
				case 8:
					MCLogUtil
							.e(TAG, "The recording failed to close the input stream");
					break;
				case 9:
					maxAmplitude = (Integer) msg.obj;
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Shows either the record button or the face button on the outer bar; any value other than
	 * RECORD_ACTION behaves like FACE_ACTION, and RECORD_ACTION also changes the text hint.
	 */
	public void setOuterBtnDisplay(int action) {
		outerBtnAction = action;
		switch (action) {
		case FACE_ACTION:
			recordBtn.setVisibility(View.GONE);
			faceBtn.setVisibility(View.VISIBLE);
			break;
		case RECORD_ACTION:
			recordBtn.setVisibility(View.VISIBLE);
			faceBtn.setVisibility(View.GONE);
			replyEdit.setHint(mcResource.getString("mc_forum_msg_chat_room_edit"));
			break;
		default:
			recordBtn.setVisibility(View.GONE);
			faceBtn.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * The array is only stored; showMoreView applies it when the more panel is first built, so it
	 * must be set before that panel is first opened.
	 */
	public void hideInnerBtns(int[] actions) {
		this.hideInnerBtns = actions;
	}

	/**
	 * Inflating a ViewStub replaces it in the layout, so findViewById returns null on later calls
	 * and only the first call inflates; show*View then binds the widgets once.
	 */
	private void onClickAction(int action) {
		switch (action) {
		case MORE_ACTION:
			moreStub = (ViewStub) view.findViewById(mcResource
					.getViewId("mc_forum_more_stub"));
			if (null != moreStub) {
				moreStub.setVisibility(View.VISIBLE);
			}
			showMoreView();
			break;
		case FACE_ACTION:
			faceStub = (ViewStub) view.findViewById(mcResource
					.getViewId("mc_forum_face_layout"));
			if (null != faceStub) {
				faceStub.setVisibility(View.VISIBLE);
			}
			showFaceView();
			break;
		default:
			break;
		}
		// Always leaves record mode, so the text box and send button are visible again before the
		// chosen panel is shown.
		isShowRecordBar(false);
		showCurrentView(action);
	}

	/**
	 * MORE_ACTION toggles the more panel, and FACE_ACTION toggles the face panel and swaps the
	 * face icon, reopening the keyboard when it closes. EDIT_ACTION closes both panels and leaves
	 * the keyboard up. Any other code, such as RECORD_ACTION or RETURN_ACTION, closes the panels
	 * and hides the keyboard. The place list is closed in every case.
	 */
	public void showCurrentView(int action) {
		if (action != MORE_ACTION && moreBox != null) {
			moreBox.setVisibility(View.GONE);
		}
		if (action != FACE_ACTION) {
			faceBtn.setBackgroundResource(mcResource
					.getDrawableId("mc_forum_chat_icon1"));
			if (faceBox != null) {
				faceBox.setVisibility(View.GONE);
			}
		}

		if (poiBox != null)
			poiBox.setVisibility(View.GONE);

		if (action == EDIT_ACTION) {
			if (faceBox != null && faceBox.getVisibility() == View.VISIBLE) {
				faceBox.setVisibility(View.GONE);
			}
			if (moreBox != null && moreBox.getVisibility() == View.VISIBLE) {
				moreBox.setVisibility(View.GONE);
			}

		} else {
			hideSoftKeyboard();
			if (action == MORE_ACTION) {
				if (moreBox.getVisibility() == View.VISIBLE) {
					moreBox.setVisibility(View.GONE);
				} else {
					moreBox.setVisibility(View.VISIBLE);
				}
			}
			if (action == FACE_ACTION) {
				if (faceBox != null && faceBox.getVisibility() == View.VISIBLE) {
					faceBox.setVisibility(View.GONE);
					faceBtn.setBackgroundResource(mcResource.getDrawableId("mc_forum_chat_icon1"));
					showSoftKeyboard();
				} else if (faceBox != null) {
					faceBox.setVisibility(View.VISIBLE);
					faceBtn.setBackgroundResource(mcResource.getDrawableId("mc_forum_chat_icon5"));
				}
			}
			
		}
	}

	/**
	 * Tells the host each time the bar's bounds change, for example when a panel opens or closes.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed && bottomLisener != null) {
			bottomLisener.showCurrentSelection();
		}
	}

	/**
	 * The visibility of the press-to-record button serves as the mode flag. Leaving record mode
	 * refocuses the text and shows the keyboard only when recording is the outer button.
	 */
	private void onClickRecord() {
		if (isRecordPerm) {
			if (pressRecordBtn.getVisibility() == View.GONE) {
				isShowRecordBar(true);
				hideSoftKeyboard();
			} else {
				isShowRecordBar(false);
				if (outerBtnAction == RECORD_ACTION) {
					replyEdit.requestFocus();
					showSoftKeyboard();
				}
			}
		} else {
			warnMessageById("mc_forum_record_permission");
		}

	}

	/**
	 * The moreBox null check makes this a one-time binding, so allowAt, outerBtnAction and
	 * hideInnerBtns are read only on the first call.
	 */
	private void showMoreView() {
		if (moreBox == null) {
			moreBox = (RelativeLayout) view.findViewById(mcResource.getViewId("mc_froum_more_box"));
			voiceBtn = (Button) view.findViewById(mcResource.getViewId("mc_forum_take_voice"));
			faceButton = (Button) view.findViewById(mcResource.getViewId("mc_forum_face_voice"));
			faceBoxLayout = (LinearLayout) view.findViewById(mcResource.getViewId("mc_forum_take_face_box"));
			voiceBoxLayout = (LinearLayout) view.findViewById(mcResource.getViewId("mc_forum_take_voice_box"));
			locationBoxLayout = (LinearLayout) view.findViewById(mcResource.getViewId("mc_forum_take_location_box"));
			friendBoxLayout = (LinearLayout) view.findViewById(mcResource.getViewId("mc_forum_take_friend_box"));
			picBoxLayout = (LinearLayout) view.findViewById(mcResource.getViewId("mc_forum_take_pic_box"));
			voiceText = (TextView) view.findViewById(mcResource.getViewId("mc_forum_posts_voic_text"));
			locationBox = (RelativeLayout) view.findViewById(mcResource.getViewId("mc_forum_publish_location_box"));
			locationBtn = (Button) view.findViewById(mcResource.getViewId("mc_forum_location"));
			loadingBox = (RelativeLayout) view.findViewById(mcResource.getViewId("mc_forum_loading_container"));
			progressBar = (MCProgressBar) view.findViewById(mcResource.getViewId("mc_forum_progress_bar"));
			publishLocationBox = (RelativeLayout) view.findViewById(mcResource.getViewId("mc_forum_publish_location_box"));
			publishLocationText = (TextView) view.findViewById(mcResource.getViewId("mc_forum_publish_location_text"));
			poiBox = (RelativeLayout) view.findViewById(mcResource.getViewId("mc_froum_poi_box"));
			poiText = (TextView) view.findViewById(mcResource.getViewId("mc_forum_poi_text"));
			noPoiText = (TextView) view.findViewById(mcResource.getViewId("mc_forum_no_poid_Text"));
			poiList = (ListView) view.findViewById(mcResource.getViewId("mc_forum_poi_list"));
			poiLoadingContainer = (RelativeLayout) view.findViewById(mcResource.getViewId("mc_forum_poi_loading_container"));
			poiCloseBtn = (Button) view.findViewById(mcResource.getViewId("mc_forum_poi_close"));
			poiProgressBar = (MCProgressBar) view.findViewById(mcResource.getViewId("mc_forum_poi_progress_bar"));
			poiAdapter = new PoiAdapter(context, new ArrayList<String>());
			poiList.setAdapter(poiAdapter);

			mentionFriendBtn = (Button) view.findViewById(mcResource.getViewId("mc_forum_friend"));
			// Both animations last 300 ms: the place list slides up from below when it opens and
			// back down when a place is chosen.
			openAnimation = new TranslateAnimation(0.0f, 0.0f, 550.0f, 30.0f);
			openAnimation.setDuration(300);
			closeAnimation = new TranslateAnimation(0.0f, 0.0f, 30.0f, 500.0f);
			closeAnimation.setDuration(300);
			
			pictureBtn = (Button) view.findViewById(mcResource.getViewId("mc_forum_pic_btn"));
			pictureBox = (LinearLayout) view.findViewById(mcResource.getViewId("mc_forum_image_box"));
			if (allowAt == 0) {
				friendBoxLayout.setVisibility(View.GONE);
			}
			voiceBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickRecord();
				}
			});
			faceButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickAction(FACE_ACTION);
				}
			});

			locationBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getLocation();
				}
			});
			
			locationBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The place list opens only after a location fix; if no places have arrived
					// yet, the loading spinner is shown until onReceivePoi hides it.
					if (isLocationSucc) {
						openAnimation.start();
						poiBox.setAnimation(openAnimation);
						if (pois != null && !pois.isEmpty()) {
							poiBox.setVisibility(View.VISIBLE);
							poiCloseBtn.setVisibility(View.VISIBLE);
						} else {
							poiBox.setVisibility(View.GONE);
							poiCloseBtn.setVisibility(View.GONE);
							poiLoadingContainer
									.setVisibility(View.VISIBLE);
							poiProgressBar.show();
						}
					}
				}
			});
			
			poiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					closeAnimation.start();
					poiBox.setAnimation(closeAnimation);
					poiBox.setVisibility(View.GONE);
					// The chosen place is appended to the base address, so the base
					// "CityDistrictStreet" with place "Hall" is sent as "CityDistrictStreetHall".
					locationStr = baseLocationStr + pois.get(position);
					publishLocationText.setText(locationStr);
				}
			});

			poiCloseBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					poiBox.setVisibility(View.GONE);
				}
			});

			mentionFriendBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The callback is registered before the mention screen starts, so the chosen
					// friend comes back to this bar. "@" is inserted first in every case. For a
					// real user id, getMentionedFriend prunes friends whose mention was deleted,
					// then the nickname and a trailing space are added if fewer than 20 friends
					// are already mentioned.
					MentionFriendReturnDelegate.getInstance()
							.setOnLoginChannelListener(
									new MentionFriendReturnDelegate.OnMentionChannelListener() {
										public void changeMentionFriend(
												UserInfoModel mentionFriend) {
											replyEdit.getText().insert(
													replyEdit.getSelectionEnd(),
													"@");
											if (mentionFriend.getUserId() > -1) {
												getMentionedFriend();
												if (mentionedFriends.size() < 20) {
													replyEdit
															.getText()
															.insert(replyEdit
																	.getSelectionEnd(),
																	mentionFriend
																			.getNickname()
																			+ " ");
													mentionedFriends
															.add(mentionFriend);
												} else {
													String string = MCStringBundleUtil
															.resolveString(
																	mcResource
																			.getStringId("mc_forum_mention_friend_count"),
																	"20",
																	context);
													warnMessageByStr(string);
												}
											}
										}
									});
					Intent intent = new Intent(context,
							MentionFriendActivity.class);
					intent.putExtra("postsUserList",
							(ArrayList<UserInfoModel>) postsUserList);
					context.startActivity(intent);
				}
			});
			
			pictureBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MCLogUtil.e("pictureBtnClick", "isClickTakePicture=" + isClickTakePicture + " isUpoloadPicPerm="
									+ isUpoloadPicPerm);
					if (isUpoloadPicPerm) {
						isClickTakePicture = true;
						showPicDialog();
					} else {
						warnMessageByStr(mcResource.getString("mc_forum_image_permission"));
					}
				}
			});

			// The inner entry that duplicates the outer button is hidden: outer face shows the
			// inner voice entry, and outer record shows the inner face entry.
			switch (outerBtnAction) {
				case FACE_ACTION:
					faceBoxLayout.setVisibility(View.GONE);
					voiceBoxLayout.setVisibility(View.VISIBLE);
					break;
				case RECORD_ACTION:
					voiceBoxLayout.setVisibility(View.GONE);
					faceBoxLayout.setVisibility(View.VISIBLE);
					break;

				default:
					break;
			}

			// Each listed action hides its entry in the more panel; unknown codes are ignored.
			if (hideInnerBtns != null) {
				for (int i = 0; i < hideInnerBtns.length; i++) {
					switch (hideInnerBtns[i]) {
						case FACE_ACTION:
							faceBoxLayout.setVisibility(View.GONE);
							break;
						case RECORD_ACTION:
							voiceBoxLayout.setVisibility(View.GONE);
							break;
						case POI_ACTION:
							locationBoxLayout.setVisibility(View.GONE);
							break;
						case AT_ACTION:
							friendBoxLayout.setVisibility(View.GONE);
							break;
						case PIC_ACTION:
							picBoxLayout.setVisibility(View.GONE);
							break;

						default:
							break;
					}
				}
			}
		}
	}

		/**
		 * Below the limit it offers the camera or the gallery, matching the choice by its label
		 * text. The gallery screen receives the count already picked and the maximum so it can
		 * limit the selection, and it is started with LOCAL_REQUEST_CODE. At the limit, a message
		 * naming the maximum is shown instead.
		 */
		private void showPicDialog() {

			if (picMap.size() < MAX_UPLOAD_PHOTO_NUM) {
				final String[] names = new String[] {
						mcResource.getString("mc_forum_take_photo"),
						mcResource.getString("mc_forum_gallery_pic") };
				new AlertDialog.Builder(context)
						.setTitle(
								mcResource
										.getString("mc_forum_publish_choose"))
						.setItems(names, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (names[which].equals(mcResource
										.getString("mc_forum_take_photo"))) {
									cameraPhoto();
								} else if (names[which]
										.equals(mcResource
												.getString("mc_forum_gallery_pic"))) {
									
									Intent intent = new Intent(context, BasePhotoListActivity.class);
									intent.putExtra("boardId", MCReplyBottomView.this.boardId);
									intent.putExtra("sort", -1);
									intent.putExtra("alreadySelectSize", picMap.size());
									intent.putExtra("maxSelectSize", MAX_UPLOAD_PHOTO_NUM);
									intent.putExtra("attachFrom", MCReplyBottomView.this.attachFrom);
									((Activity) context).startActivityForResult(intent, LOCAL_REQUEST_CODE);
								}
							}
						}).show();
			} else {
				warnMessageByStr(MCStringBundleUtil.resolveString(mcResource
						.getStringId("mc_forum_publish_choose_photo_num_max"),
						String.valueOf(MAX_UPLOAD_PHOTO_NUM), context));
			}
	}

	/**
	 * Page indicator dots for the emoticon pager, held in selects in page order.
	 */
	private ImageView select1;
	private ImageView select2;
	private ImageView select3;
	private ImageView[] selects;

	private FacePagerAdapter facePagerAdapter;

	/**
	 * Built once, guarded by the faceBox null check. Selecting a page highlights the dot whose
	 * index equals the page position and dims the others.
	 */
	private void showFaceView() {
		if (faceBox == null) {
			faceBox = (RelativeLayout) view.findViewById(mcResource
					.getViewId("mc_forum_face_box"));
			if (faceBox != null) {
				faceSelcetBox = (LinearLayout) view.findViewById(mcResource
						.getViewId("mc_forum_page_indicate_bar"));
				facePager = (ViewPager) view.findViewById(mcResource
						.getViewId("mc_forum_face_pager"));

				select1 = (ImageView) view.findViewById(mcResource
						.getViewId("mc_forum_select1"));
				select2 = (ImageView) view.findViewById(mcResource
						.getViewId("mc_forum_select2"));
				select3 = (ImageView) view.findViewById(mcResource
						.getViewId("mc_forum_select3"));

				facePagerAdapter = new FacePagerAdapter(context, faceList);
				facePager.setAdapter(facePagerAdapter);

				selects = new ImageView[] { select1, select2, select3 };

				facePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int state) {

					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected(int position) {
						for (int i = 0; i < selects.length; i++) {
							if (i == position) {
								selects[i]
										.setImageDrawable(context
												.getResources()
												.getDrawable(
														mcResource
														.getDrawableId("mc_forum_select2_2")));
							} else {
								selects[i]
										.setImageDrawable(context
												.getResources()
												.getDrawable(
														mcResource
														.getDrawableId("mc_forum_select2_1")));
							}
						}

					}

				});

				facePagerAdapter
						.setOnFaceImageClickListener(new FacePagerAdapter.OnFaceImageClickListener() {
							public void onFaceImageClick(String tag,
									Drawable drawable) {
								// The image span covers the tag text, so the box shows the picture
								// while getText().toString() still yields the tag, and the tag is
								// what gets sent.
								SpannableStringBuilder spb = new SpannableStringBuilder(
										tag);
								ImageSpan span = new ImageSpan(drawable,
										ImageSpan.ALIGN_BASELINE);
								spb.setSpan(span, 0, tag.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								int p2 = replyEdit.getSelectionEnd();
								replyEdit.getText().insert(p2, spb);
							}
						});

			}
		}
	}

	/**
	 * true swaps the text box and send button for the press-to-record button and closes panels and
	 * the keyboard through showCurrentView(RECORD_ACTION); false restores the text box.
	 */
	private void isShowRecordBar(boolean isShow) {
		if (isShow) {
			recordBtn.setBackgroundResource(mcResource
					.getDrawableId("mc_forum_chat_icon5"));
			replyEdit.setVisibility(View.GONE);
			sendReplyBtn.setVisibility(View.GONE);
			pressRecordBtn.setVisibility(View.VISIBLE);
			showCurrentView(RECORD_ACTION);
		} else {
			recordBtn.setBackgroundResource(mcResource
					.getDrawableId("mc_forum_chat_icon9"));
			replyEdit.setVisibility(View.VISIBLE);
			sendReplyBtn.setVisibility(View.VISIBLE);
			pressRecordBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Posted through mHandler so it can be called from any thread; loadingBox and progressBar
	 * exist only after the more panel has been built.
	 */
	protected void showLoadingBox() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				loadingBox.setVisibility(View.VISIBLE);
				progressBar.show();
			}
		});
	}

	protected void hideLoadingBox() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (loadingBox.getVisibility() == View.VISIBLE) {
					loadingBox.setVisibility(View.GONE);
					progressBar.hide();
				}
			}
		});
	}

	/**
	 * The old temp file is deleted before the new recording starts. startTime is shared with
	 * recorded() and TimeThread, and isRecording must be true before the two threads start or
	 * their loops end at once.
	 */
	private void recording() {
		recordAbsolutePath = getRecordAbsolutePath();
		File f = new File(recordAbsolutePath);
		if (f.exists()) {
			f.delete();
		}

		recordMp3.start(1);
		isRecording=true;
		isOverTime=false;
		startTime = System.currentTimeMillis(); // get start time
		new TimeThread().start(); // Recording time processing thread
		new MonitorThread().start();
	}

	/**
	 * Every recording uses the same file name in the audio cache directory, so each one overwrites
	 * the previous one.
	 */
	public String getRecordAbsolutePath() {

		String baseLocation = MCLibIOUtil.getAudioCachePath(context);
		String recordAbsolutePath = baseLocation + AUDIO_TEMP_FILE_NAME;
		return recordAbsolutePath;
	}

	/**
	 * The length is whole seconds by integer division: 999 ms gives 0 and the too-short warning,
	 * and 1500 ms gives 1. In immediate mode the local file path is sent straight away; otherwise
	 * the file is uploaded first.
	 */
	private void recorded() {
		endTime = System.currentTimeMillis();
		// Stop recording, the recording time is calculated in seconds
		time = (int) ((endTime - startTime) / 1000);
		recordMp3.stop();
		isRecording = false;
		if (time < 1) {
			warnMessageById("mc_forum_warn_recorder_min_len");
		} else {
			if (boardId == -1) {
				isSendNow = true;
				audioPath = getRecordAbsolutePath();
				uploadAudioSucc();
			} else {
				if (uploadAudioFileAsyncTask != null) {
					uploadAudioFileAsyncTask.cancel(true);
				}
				uploadAudioFileAsyncTask = new UploadAudioFileAsyncTask();
				uploadAudioFileAsyncTask.execute();
			}
		}
	}

	/**
	 * Loads a cached fix if there is one, but leaves isLocationSucc false, so the place list stays
	 * closed until getLocation succeeds.
	 */
	private void initLocalLocation() {
		locationUtil = LocationUtil.getInstance(context);
		poiUtil = PoiUtil.getInstance(context);

		BDLocation locationModel = locationUtil.getCacheLocation();
		if (locationModel != null) {
			longitude = locationModel.getLongitude();
			latitude = locationModel.getLatitude();
			locationStr = locationModel.getAddrStr();
			locationComplete = true;
		}
	}

	/**
	 * Each call toggles location: from ON it clears the text and hides the box; from OFF it shows
	 * the box and spinner and requests a new fix and nearby places in parallel. Without a location
	 * client it shows the failure text at once.
	 */
	protected void getLocation() {
		if (requireLocation == REQUIRE_LOCATION_ON) {
			requireLocation = REQUIRE_LOCATION_OFF;
			locationStr = "";
			locationBox.setVisibility(View.GONE);
			locationComplete = true;
		} else {
			requireLocation = REQUIRE_LOCATION_ON;
			locationBox.setVisibility(View.VISIBLE);
			showLoadingBox();
			publishLocationText.setText(context.getResources().getString(
					mcResource
							.getStringId("mc_forum_obtain_location_info_warn")));

			if (locationUtil.getLocationClient() == null) {
				hideLoadingBox();
				publishLocationText.setText(context.getResources().getString(
						mcResource.getStringId("mc_forum_location_fail_warn")));
			} else {
				locationComplete = false;
				locationUtil.requestLocation(new LocationUtil.LocationDelegate() {
					@Override
					public void onReceiveLocation(final BDLocation locationModel) {
						// Posted to the UI thread because the widgets and the shared location
						// fields are updated here.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (locationModel != null) {
									hideLoadingBox();
									longitude = locationModel.getLongitude();
									latitude = locationModel.getLatitude();

									baseLocationStr = locationModel.getCity()
											+ locationModel.getDistrict()
											+ locationModel.getStreet();
									locationStr = baseLocationStr;
									
									publishLocationText.setText(locationStr);

									isLocationSucc = true;
									locationComplete = true;
								} else {
									locationComplete = true;
									hideLoadingBox();
									publishLocationText
											.setText(context
													.getResources()
													.getString(
															mcResource
																	.getStringId("mc_forum_location_fail_warn")));
								}
							}
						});
					}
				});

				// Updates the adapter with the places; an empty or null result shows the no-place
				// text and keeps the old list.
				poiUtil.requestPoi(new PoiUtil.PoiDelegate() {

					@Override
					public void onReceivePoi(List<String> poi) {
						poiProgressBar.stop();
						poiLoadingContainer.setVisibility(View.GONE);
						if (poi == null || poi.isEmpty()) {
							noPoiText.setVisibility(View.VISIBLE);
						} else {
							pois = poi;
							poiAdapter.setPoi(poi);
							poiAdapter.notifyDataSetInvalidated();
							poiAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	}

	public List<UserInfoModel> getMentionedFriend() {
		String mentionfriendcount = "";
		String content = replyEdit.getText().toString();

		for (int i = 0; i < mentionedFriends.size(); i++) {
			UserInfoModel mentionfriend = mentionedFriends.get(i);
			mentionfriendcount = mentionfriendcount
					+ mentionfriend.getNickname() + ",";
		}

		List<UserInfoModel> tempList = new ArrayList<UserInfoModel>();
		if (content.contains("@")) {
			String[] s = content.split("@");
			for (int j = 1; j < s.length; j++) {
				int endIndex = s[j].indexOf(spaceChar);
				if (endIndex > -1) {
					String nickname = s[j].substring(0, endIndex);
					UserInfoModel user = new UserInfoModel();
					// Matches on the comma-joined nickname list; a null from the lookup is skipped
					// rather than added.
					if (!mentionfriendcount.contains(nickname + ",")) {
						user.setUserId(0);
						user.setNickname(nickname);
					} else {
						user = getUserFromFriendsList(mentionedFriends,
								nickname);
					}
					if (user != null) {
						tempList.add(user);
					}
				}
			}
		}
		mentionedFriends = tempList;
		return mentionedFriends;
	}

	/**
	 * Returns the first friend whose nickname equals name exactly, or null when there is none.
	 */
	private UserInfoModel getUserFromFriendsList(List<UserInfoModel> friends,
			String name) {
		UserInfoModel user = null;
		int s = friends.size();
		for (int i = 0; i < s; i++) {
			if (name.equals(friends.get(i).getNickname())) {
				user = friends.get(i);
				break;
			}
		}
		return user;
	}

	/**
	 * Nothing happens unless the Activity has a focused view to take the window token from.
	 */
	public void hideSoftKeyboard() {
		if (((Activity) context).getCurrentFocus() != null) {
			((InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(
							((Activity) context).getCurrentFocus()
									.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void showSoftKeyboard() {
		if (((Activity) context).getCurrentFocus() != null) {
			((InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.showSoftInput(((Activity) context).getCurrentFocus(), 1);
		}
	}

	public EditText getReplyEdit() {
		return replyEdit;
	}

	public void setReplyEdit(EditText replyEdit) {
		this.replyEdit = replyEdit;
	}

	public View getView() {
		return view;
	}

	public void setUploadPerm(boolean isUploadPerm) {
		isUpoloadPicPerm = isUploadPerm;
	}

	public boolean isRecordPerm() {
		return isRecordPerm;
	}

	public void setRecordPerm(boolean isRecordPerm) {
		this.isRecordPerm = isRecordPerm;
	}

	public boolean isUpoloadPicPerm() {
		return isUpoloadPicPerm;
	}

	public void setUpoloadPicPerm(boolean isUpoloadPicPerm) {
		this.isUpoloadPicPerm = isUpoloadPicPerm;
	}

	public boolean isReplyPerm() {
		return isReplyPerm;
	}

	public void setReplyPerm(boolean isReplyPerm) {
		this.isReplyPerm = isReplyPerm;
	}

	public boolean isSendNow() {
		return isSendNow;
	}

	public void setSendNow(boolean isSendNow) {
		this.isSendNow = isSendNow;
	}

	public void setPostsUserList(List<UserInfoModel> postsUserList) {
		this.postsUserList = postsUserList;
	}

	/**
	 * Disabling send in onPreExecute stops double sends until onPostExecute or a back-key cancel
	 * enables it again; immediate mode (boardId -1) shows no progress dialog.
	 */
	private class ReplyAsyncTask extends
			AsyncTask<String, Void, BaseModel> {

		private SimpleReplyModel simpleReplyModel;

		@Override
		protected void onPreExecute() {
			hideSoftKeyboard();
			getSendReplyBtn().setEnabled(false);
			if (boardId != -1) {
				showProgressDialog("mc_forum_warn_reply",this);
			}
		}

		@Override
		protected BaseModel doInBackground(String... params) {
			// Takes a snapshot of the bar's fields into the model; picMap is passed as the same
			// map object, not a copy.
			simpleReplyModel = new SimpleReplyModel();
			simpleReplyModel.setContent(getReplyEdit().getText().toString());
			simpleReplyModel.setMentionedFriendList(getMentionedFriend());
			simpleReplyModel.setAudioPath(audioPath);
			simpleReplyModel.setAudioTime(time);
			simpleReplyModel.setLongitude(longitude);
			simpleReplyModel.setLatitude(latitude);
			
			if (requireLocation == REQUIRE_LOCATION_OFF) {
				locationStr="";
			}
			
			simpleReplyModel.setLocation(locationStr);
			simpleReplyModel.setRequireLocation(requireLocation);
			
			simpleReplyModel.setPicMap(picMap);
			MCLogUtil.e("MCReplyBottomView_reply", "picMap.size()="+picMap.size());
			
			BaseModel baseModel;
			// Without a listener the result has rs 0 and the ERROR code, so onPostExecute takes
			// the failure branch.
			if (bottomLisener != null) {
				baseModel = bottomLisener.sendReply(simpleReplyModel);
			} else {
				baseModel = new BaseModel();
				baseModel.setErrorCode(ERROR);
				baseModel.setRs(0);
			}
			return baseModel;
		}

		@Override
		protected void onPostExecute(BaseModel result) {
			getSendReplyBtn().setEnabled(true);
			// Any exception thrown while dismissing the dialog is ignored, so the result is still
			// handled.
			try {
				hideProgressDialog();
			} catch (Exception e) {
			}
			if (result != null) {
				// rs 1 counts as success. In board mode the temp audio, attached pictures and text
				// are cleared for whatever the reply carried; in immediate mode only the flags and
				// text are reset, and picMap and the audio file are kept.
				if (result.getRs() == 1) {
					if (bottomLisener != null) {
						bottomLisener.onRefresh(simpleReplyModel);
					}
					
					if(boardId!=-1){
						if ( isReplyAudio) {
							clearAudioTempFile();
							isReplyAudio = isReplyAudio ? false : true;
							clearBitmap();
						}
						
						if ( isSendNow && isReplyPic) {
							isReplyPic = isReplyPic ? false : true;
							clearBitmap();
						}
						
						if (isReplyText) {
							isReplyText = isReplyText ? false : true;
							getReplyEdit().setText("");
							clearBitmap();
						}
						
					}else{
						if (isReplyText) {
							isReplyText = isReplyText ? false : true;
							getReplyEdit().setText("");
						}
						if (isReplyAudio) {
							isReplyAudio = isReplyAudio ? false : true;
						}
						if (isReplyPic) {
							isReplyPic = isReplyPic ? false : true;
						}
					}
									
				} else if (!StringUtil.isEmpty(result.getErrorCode())) {
					 if (bottomLisener != null) {
					 bottomLisener.fail(result.getErrorCode());
					 }
				}
			}
			// Panels close and the shared picture selection is cleared whether or not the send
			// succeeded.
			showCurrentView(RETURN_ACTION);
			
			MCSelectImageHelper.getInstance().getSelectedReplyPicMap().clear();
		}

	}

	/**
	 * Uploads the recorded file through the listener. The returned picPath is either the uploaded
	 * path, which becomes audioPath before the reply is sent, or "#" followed by an error code:
	 * "#abc" yields code "abc", which is shown as a message.
	 */
	private class UploadAudioFileAsyncTask extends
			AsyncTask<Void, Void, UploadPictureModel> {

		@Override
		protected void onPreExecute() {
			audioPath = getRecordAbsolutePath();
			showProgressDialog("mc_forum_warn_update_recored", this);
		}

		@Override
		protected UploadPictureModel doInBackground(Void... arg0) {
			UploadPictureModel model;
			if (bottomLisener != null) {
				model = bottomLisener
						.uplodAudio(audioPath);
			} else {
				model = new UploadPictureModel();
				model.setErrorCode(ERROR);
			}
			return model;
		}

		@Override
		protected void onPostExecute(UploadPictureModel result) {
			hideProgressDialog();
			
			if(boardId!=-1){
				if (result != null) {
					if (!StringUtil.isEmpty(result.getErrorCode())
							&& result.getErrorCode().equals(ERROR)) {
						 warnMessageById("mc_forum_warn_update_fail");
					} else {
						String path = result.getPicPath();
						if (path != null && !StringUtil.isEmpty(path)) {
							if (path.startsWith("#")) {
								String errorCode = path.substring(
										path.indexOf("#") + 1, path.length());
								if (errorCode != null) {
									warnMessageByStr(MCForumErrorUtil
											.convertErrorCode(context, errorCode));
								}
							} else {
								audioPath = path;
								uploadAudioSucc();
							}
						}
					}
				} else {
					warnMessageById("mc_forum_warn_update_fail");
				}
				
			}else{
				uploadAudioSucc();
			}
		}

	}

	/**
	 * Once a second it posts the elapsed whole seconds to the timer text. When the posted value
	 * reaches 59, it marks the overtime, warns and calls recorded(), which clears isRecording and
	 * ends the loop.
	 */
	private class TimeThread extends Thread {
		public void run() {
			while (recordMp3 != null && isRecording) { // The voice recording or pause, do not perform the
								// following
				try {
					endTime = System.currentTimeMillis();
					final int time = (int) ((endTime - startTime) / 1000);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							recordTimeText.setText(time + "\"");
							if (time >= MAX_RECORD_TIME) {
								isOverTime = true;
								warnMessageById("mc_forum_warn_recorder_limit");
								recorded();
							}
						}
					});
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Every 200 ms it turns maxAmplitude into a step, maxAmplitude * 20 / 32768; 8192 gives 5,
	 * which shows the sixth image. Steps 0 to 9 pick images 1 to 10, and 10 or more reuses the
	 * last one.
	 */
	private class MonitorThread extends Thread {
		public void run() {
			while (recordMp3 != null && isRecording) { // The voice recording or pause, do not perform the
							// following
				try {
					final int uv = maxAmplitude * MAX_UV_VALUE / 32768; 
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (uv == 0) { 
								recordImg.setImageResource(mcResource
										.getDrawableId("mc_forum_recording_img1_1"));
							} else if (uv == 1) {
								recordImg.setImageResource(mcResource
										.getDrawableId("mc_forum_recording_img1_2"));
							} else if (uv == 2) {
								recordImg.setImageResource(mcResource
										.getDrawableId("mc_forum_recording_img1_3"));
							} else if (uv == 3) {
								recordImg.setImageResource(mcResource
										.getDrawableId("mc_forum_recording_img1_4"));
							} else if (uv == 4) {
								recordImg.setImageResource(mcResource
										.getDrawableId("mc_forum_recording_img1_5"));
							} else if (uv == 5) {
								recordImg.setImageResource(mcResource
										.getDrawableId("mc_forum_recording_img1_6"));
							} else if (uv == 6) {
								recordImg.setImageResource(mcResource
										.getDrawableId("mc_forum_recording_img1_7"));
							} else if (uv == 7) {
								recordImg.setImageResource(mcResource
										.getDrawableId("mc_forum_recording_img1_8"));
							} else if (uv == 8) {
								recordImg.setImageResource(mcResource
										.getDrawableId("mc_forum_recording_img1_9"));
							} else if (uv == 9) {
								recordImg.setImageResource(mcResource
										.getDrawableId("mc_forum_recording_img1_10"));
							} else {
								recordImg.setImageResource(mcResource
										.getDrawableId("mc_forum_recording_img1_10"));
							}
						}
					});
					Thread.sleep(200);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs on every pass, including after an exception, and clears the indicator's
				// background drawable.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						recordImg.setBackgroundDrawable(null);
					}
				});
			}
		}
	}

	/**
	 * Recording the simple information model
	 * 
	 */
	public class SimpleReplyModel implements Serializable {
		/**
		 * content is the raw text, including emoticon tags; audioPath and audioTime are empty or
		 * zero unless a recording is being sent.
		 */
		private String content;
		private List<UserInfoModel> mentionedFriendList;
		private String audioPath;
		private int audioTime;
		private List<UploadPictureModel> uploadPictureList;

		private double longitude;
		private double latitude;
		private String location;

		private int requireLocation;
		
		private Map<String, UploadPictureModel> picMap;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public List<UserInfoModel> getMentionedFriendList() {
			return mentionedFriendList;
		}

		public void setMentionedFriendList(
				List<UserInfoModel> mentionedFriendList) {
			this.mentionedFriendList = mentionedFriendList;
		}

		public String getAudioPath() {
			return audioPath;
		}

		public void setAudioPath(String audioPath) {
			this.audioPath = audioPath;
		}

		public int getAudioTime() {
			return audioTime;
		}

		public void setAudioTime(int audioTime) {
			this.audioTime = audioTime;
		}

		public Map<String, UploadPictureModel> getPicMap() {
			return picMap;
		}

		public void setPicMap(Map<String, UploadPictureModel> picMap) {
			this.picMap = picMap;
		}

		public List<UploadPictureModel> getUploadPictureList() {
			return uploadPictureList;
		}

		public void setUploadPictureList(
				List<UploadPictureModel> uploadPictureList) {
			this.uploadPictureList = uploadPictureList;
		}

		public double getLongitude() {
			return longitude;
		}

		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}

		public double getLatitude() {
			return latitude;
		}

		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}

		public String getLocation() {
			return location;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public int getRequireLocation() {
			return requireLocation;
		}

		public void setRequireLocation(int requireLocation) {
			this.requireLocation = requireLocation;
		}

	}

	public interface BottomLisener {

		/**
		 * Called from doInBackground on a worker thread; a result with rs 1 counts as success.
		 */
		BaseModel sendReply(SimpleReplyModel reply);

		/**
		 * Receives the error code of a failed reply, on the UI thread.
		 */
		void fail(String warn);

		/**
		 * Called on the UI thread after a successful reply, with the model that was sent.
		 */
		void onRefresh(SimpleReplyModel forumReply);

		/**
		 * Called whenever the bar's layout bounds change.
		 */
		void showCurrentSelection();

		/**
		 * Called on a worker thread; return picPath as the uploaded path, or "#" followed by an
		 * error code.
		 */
		UploadPictureModel uplodAudio(String path);
	}

	public Button getSendReplyBtn() {
		return sendReplyBtn;
	}

	public void setSendReplyBtn(Button replyBtn) {
		this.sendReplyBtn = replyBtn;
	}

	private String recordAbsolutePath;
	private Button pictureBtn;
	public LinearLayout pictureBox;
	public LinearLayout faceSelcetBox;
	private ViewStub faceStub;
	private LinearLayout picBoxLayout;
	private LinearLayout locationBoxLayout;
	private LinearLayout voiceBoxLayout;
	private ViewStub moreStub;

	/**
	 * Consumes every touch on the bar so it does not pass to views behind it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	/**
	 * Rebuilds every thumbnail from picMap. With keys A, B and C, the views are stored under 0, 1
	 * and 2; closing B removes entry 1 and the picture in both maps, and the numbers stay as they
	 * are until the next rebuild. More than five entries clears the strip and shows nothing.
	 */
	private void setPhotosView() {
		clearBitmapBeforeLoad();
		if (picMap == null || picMap.isEmpty() || picMap.size() > 5) {
			return;
		}
		int i = -1;
		for (final String key : picMap.keySet()) {
			i++;
			final int j = i;
			UploadPictureModel model = picMap.get(key);
			Bitmap bitmap = ImageUtil.getBitmapFromMedia(context,
					model.getChangePath(), 0.8f, 40);
			imageCache.put(model.getChangePath(),
					new WeakReference<Bitmap>(bitmap));

			pictureBox.setVisibility(View.VISIBLE);
			View photoView = inflater.inflate(
					mcResource.getLayoutId("mc_forum_posts_photo_view"), null);
			ImageView picImg = (ImageView) photoView.findViewById(mcResource
					.getViewId("mc_forum_img"));
			ImageView closeImg = (ImageView) photoView.findViewById(mcResource
					.getViewId("mc_forum_close_img"));
			
			closeImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MCSelectImageHelper.getInstance().getSelectedReplyPicMap().remove(key);
					pictureBox.removeView(views.get(j));
					closeImgs.remove(j);
					views.remove(j);
					picMap.remove(key);
					if (picMap.size() <= 0) {
						pictureBox.setVisibility(View.GONE);
					}
				}

			});
			picImg.setImageBitmap(bitmap);
			pictureBox.addView(photoView);
			views.put(j, photoView);
			closeImgs.put(j, closeImg);
			if (picMap.size() <= 0) {
				pictureBox.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Removes the thumbnails and empties picMap; the shared selected-picture map is left alone.
	 */
	public void clearBitmap() {
		clearBitmapBeforeLoad();
		picMap.clear();
	}

	/**
	 * Removes the thumbnail views and frees the cached bitmaps but keeps picMap, so setPhotosView
	 * can rebuild from it.
	 */
	public void clearBitmapBeforeLoad() {
		if (pictureBox != null) {
			pictureBox.removeAllViews();
			pictureBox.setVisibility(View.GONE);
		}
		views.clear();
		closeImgs.clear();

		recycleImageCache();
	}

	/**
	 * Recycles only bitmaps that are still reachable and not yet recycled, then forgets them all.
	 */
	private void recycleImageCache() {
		if (imageCache == null || imageCache.isEmpty()) {
			return;
		}
		Set<String> keySet = imageCache.keySet();
		Iterator<String> it = keySet.iterator();
		while (it.hasNext()) {
			String key = it.next();
			WeakReference<Bitmap> weakReference = imageCache.get(key);
			if (weakReference != null) {
				Bitmap bitmap = weakReference.get();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
		imageCache.clear();
	}
	
	/**
	 * For the host's back-key handling: returns false when it closed an open more or face panel,
	 * and true when nothing was open.
	 */
	public boolean onKeyDown() {
		boolean returnValue = true;
		if (moreBox != null
				&& moreBox.getVisibility() == View.VISIBLE) {
			showCurrentView(RETURN_ACTION);
			returnValue = false;
		} else if (faceBox != null
				&& faceBox.getVisibility() == View.VISIBLE) {
			showCurrentView(RETURN_ACTION);
			returnValue = false;
		}
		return returnValue;
	}
	
	/**
	 * A new dialog replaces myDialog on each call. Back hides it and, if the task has not
	 * finished, cancels it and enables send again; every key is consumed.
	 */
	private void showProgressDialog(String str, final AsyncTask obj) {
		myDialog = new ProgressDialog(context);
		myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myDialog.setTitle(getResources().getString(
				mcResource.getStringId("mc_forum_dialog_tip")));
		myDialog.setMessage(getResources().getString(
				mcResource.getStringId(str)));
		myDialog.setIndeterminate(false);
		myDialog.setCancelable(true);
		myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					hideProgressDialog();
					if (obj != null) {
						if (obj.getStatus() != AsyncTask.Status.FINISHED) {
							obj.cancel(true);
							getSendReplyBtn().setEnabled(true);
						}
					}
				}
				return true;
			}
		});
		myDialog.show();
	}

	private void hideProgressDialog() {
		if (myDialog != null) {
			myDialog.cancel();
		}
	}

	private void warnMessageById(String warnMessId) {
		Toast.makeText(context, mcResource.getString(warnMessId),
				Toast.LENGTH_SHORT).show();
	}

	private void warnMessageByStr(String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Deletes the shared temp recording and resets the audio path and length, so the next reply
	 * carries no audio.
	 */
	private void clearAudioTempFile() {
		File f = new File(getRecordAbsolutePath());
		if (f.exists()) {
			f.delete();
		}
		audioPath = null;
		time = 0;
	}

	/**
	 * Cancels any running task and frees bitmaps and the temp audio file; the host should call it
	 * when it closes.
	 */
	public void onDestroy() {
		clearBitmap();
		clearAudioTempFile();
		if (replyAsyncTask != null) {
			replyAsyncTask.cancel(true);
		}
		if (uploadAudioFileAsyncTask != null) {
			uploadAudioFileAsyncTask.cancel(true);
		}
		isClickTakePicture = false;
	}

	/**
	 * Marks the reply as carrying audio and starts a new send in place of any that is running.
	 */
	private void uploadAudioSucc() {
		isReplyAudio = true;
		if (replyAsyncTask != null) {
			replyAsyncTask.cancel(true);
		}
		replyAsyncTask = new ReplyAsyncTask();
		replyAsyncTask.execute();
	}

	/**
	 * Names the photo with the current time in milliseconds under the picture directory and
	 * creates missing parent folders; the camera app writes to that file through EXTRA_OUTPUT.
	 */
	private void cameraPhoto() {
		CAMERA_PATH = BASE_LOCATION + LOCAL_POSITION_DIR
				+ System.currentTimeMillis() + ".jpg";
		File file = new File(CAMERA_PATH);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		((Activity) context).startActivityForResult(intent, CAMERA_REQUEST_CODE);
	}

	/**
	 * Camera and gallery results go to cropPic, whose crop screen returns through
	 * ZOOM_REQUEST_CODE to loadingPic. Results other than RESULT_OK are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		MCLogUtil.e("onActivityResult", "resultCode=" + resultCode
				+ " requestCode=" + requestCode);
		final Activity context = (Activity) this.context;
		if (resultCode == Activity.RESULT_OK) {
			String uploadPath, localPath;

			switch (requestCode) {
				case CAMERA_REQUEST_CODE:
					uploadPath = CAMERA_PATH;
					cropPic(uploadPath, UPLOAD_IMAGE, IMG_NONE_ACTION);
					break;
				case LOCAL_REQUEST_CODE:
					localPath = getSelectedPath(resultCode, data);
					cropPic(localPath, UPLOAD_IMAGE, IMG_NONE_ACTION);
					break;
				case ZOOM_REQUEST_CODE:
					if (data != null) {
						uploadPath = data.getStringExtra("uploadPath");
						String currentPath = data.getStringExtra("CropImgActivity");
						loadingPic(uploadPath, currentPath);
						MCLogUtil.e("onActivityResult", "uploadPath="
								+ uploadPath + " currentPath=" + currentPath);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Runs only after the picture screen marks a finish, and clears that mark. It then makes
	 * picMap hold exactly the keys of the shared selection: with picMap {A, B} and selection {B,
	 * C}, C is appended and A is removed, giving {B, C}. Keys to remove are collected first
	 * because removing while iterating the key set would fail.
	 */
	public void onResume() {

		if (MCSelectImageHelper.getInstance().isClickFinish()) {
			MCSelectImageHelper.getInstance().setClickFinish(false);

			final Map<String, UploadPictureModel> selectedReplyMap = MCSelectImageHelper
					.getInstance().getSelectedReplyPicMap();
			
			Set<String> keySet1 = selectedReplyMap.keySet();
			for (String key1 : keySet1) {
				boolean isExist = false;
				Set<String> keySet2 = picMap.keySet();
				for (String key2 : keySet2) {
					if (key1.equals(key2)) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					picMap.put(key1, selectedReplyMap.get(key1));
				}
			}

			List<String> keyList = new ArrayList<String>();
			Set<String> keySet2 = picMap.keySet();
			for (String key2 : keySet2) {
				boolean isExist = false;
				keySet1 = selectedReplyMap.keySet();
				for (String key1 : keySet1) {
					if (key2.equals(key1)) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					keyList.add(key2);
				}
			}
			for (String key : keyList) {
				picMap.remove(key);
			}
			if (boardId == -1) {
				sendPicRightNow();
			} else {
				setPhotosView();
			}
		}
	}
	
	/**
	 * Sends the current pictures at once in immediate mode, replacing any send that is running.
	 */
	private void sendPicRightNow(){
		isSendNow = true;
		isReplyPic = true;
		if (replyAsyncTask != null) {
			replyAsyncTask.cancel(true);
		}
		replyAsyncTask = new ReplyAsyncTask();
		replyAsyncTask.execute();
	}

	/**
	 * For a non-icon type the extension decides: "a.gif" becomes UPLOAD_IMAGE_GIF and "a.jpg"
	 * becomes UPLOAD_IMAGE. The crop screen is started for ZOOM_REQUEST_CODE without uploading.
	 */
	public void cropPic(String inputPath, int uploadType, int action) {
		if (uploadType != UPLOAD_ICON) {
			if (checkPathName(inputPath)) {
				uploadType = UPLOAD_IMAGE_GIF;
			} else {
				uploadType = UPLOAD_IMAGE;
			}
		}
		Intent intent = new Intent(context, CropImgActivity.class);
		intent.putExtra("inputPath", inputPath);
		intent.putExtra("uploadType", uploadType);
		intent.putExtra("showCrop", action);
		intent.putExtra("max_width", 200);
		intent.putExtra("isupload", false);
		((Activity) context).startActivityForResult(intent, ZOOM_REQUEST_CODE);

	}

	private boolean checkPathName(String imgPath) {
		return (imgPath != null && imgPath.endsWith(".gif"));
	}

	/**
	 * Turns the returned gallery URI into a file path by reading the MediaStore DATA column of the
	 * first row.
	 */
	private String getSelectedPath(int resultCode, Intent data) {
		String selectedPath = null;
		final Activity context = (Activity) this.context;
		if (resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = context.managedQuery(uri, proj, null,
					null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			selectedPath = cursor.getString(column_index);
		}
		return selectedPath;
	}

	/**
	 * Stores the picture under its changed path in both picMap and the shared selection, with the
	 * upload path as picPath, then either sends it at once or refreshes the thumbnails.
	 */
	public void loadingPic(String uploadPath, String currentPath) {
		UploadPictureModel model = new UploadPictureModel();
		model.setChangePath(currentPath);
		model.setPicPath(uploadPath);
		picMap.put(model.getChangePath(), model);
		MCSelectImageHelper.getInstance().getSelectedReplyPicMap()
				.put(model.getChangePath(), model);
		isReplyPic = true;
		if (boardId == -1) {
			sendPicRightNow();
		} else {
			setPhotosView();
		}
	}
}
