/*
 * Drives a one-to-one private chat screen: it inflates the chat layout, fills a pull-to-refresh
 * list from heartMsgList through MsgChatRoomFragmentAdapter, and lets the user send text, audio or
 * pictures and toggle a block state for the other user. History is paged by LoadDataAsyncTask:
 * pulling down puts older messages in front of the earliest shown one, and pulling up (or a
 * new-message notice from MessageControllerHelper for the same chat user) appends newer ones.
 * Sending and blocking go through the abstract sendMessage and setUserBlack, which subclasses
 * supply. heartMsgList is the one list shared by the adapter, the load task, the send button and
 * the reply bar callbacks. initData must run before initViews, which must run before
 * initWidgetActions, because each reads fields the earlier one sets.
 */
package com.brasanix.base.msg.activity.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.fragment.BaseFragment;
import com.brasanix.base.activity.service.LoginInterceptor;
import com.brasanix.base.activity.view.MCReplyBottomView;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.msg.activity.fragment.adapter.MsgChatRoomFragmentAdapter;
import com.brasanix.base.msg.activity.fragment.adapter.holder.MsgChatRoomFragmentAdapterHolder1;
import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.model.SoundModel;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.os.service.helper.MessageControllerHelper;
import com.brasanix.forum.android.service.HeartMsgService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.HeartMsgServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.DateUtil;
import com.brasanix.forum.android.util.MCLogUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 消息私信
 */
public abstract class BaseMsgChatRoom1Fragment extends BaseFragment implements MCConstant {

    private Button backBtn;
    private Button moreBtn;
    private TextView blackText;
    private TextView msgTitle;
    private PullToRefreshListView chatRoomListView;
    private EditText msgEdit;
    private Button msgBtn;
    private LinearLayout moreBox;

    /**
     * Id of the logged-in user, read once in initData; it is used as the local side when saving,
     * sending, querying and blocking.
     */
    private long currUserId;

    /**
     * Upper bound on text length in characters, checked by both send paths with the same warning:
     * 200 characters is accepted, 201 is refused.
     */
    private final int msgEditMaxLen = 200;

    /**
     * Identity of the other side of the chat, set through the setters. initViews reads the
     * nickname for the title and hands the icon and id to the adapter, so they should be set
     * before the view is built; only setChatUserIcon pushes a later change into an existing
     * adapter. A chatUserId of 0 makes the send button warn instead of sending.
     */
    private String chatUserNickname = null;
    private long chatUserId = 0;
    private String chatUserIcon = "";
    
    private MsgChatRoomFragmentAdapter adapter;

    /**
     * 1 means the chat user is blocked, 0 means not; updateBlackText shows the matching label and
     * any other value leaves the label as it was.
     */
    private int blackStatus = 0;
    private boolean flag = false;

    protected HeartMsgService heartMsgService;

    protected UserService userService;

    /**
     * Conversation ids copied into every outgoing model and passed to every history query.
     */
    protected long plid;
    protected long pmid;

    private LoadDataAsyncTask loadDataAsyncTask;
    private BlackAsyncTask blackAsyncTask;
    private SendAsyncTask sendAsyncTask;

    /**
     * Backing list for the adapter, treated as oldest at index 0 and newest at the end: the load
     * task reads its first entry as the older-page anchor and its tail for the newer-page anchor,
     * and prepends or appends accordingly.
     */
    private List<HeartMsgModel> heartMsgList;

    // 改用模板自定义软键盘
    private MCReplyBottomView replyBottomView;

    // 软键盘两种状态，默认隐藏
    private final int KEYBOARD_STATE_HIDE = 0;
    private final int KEYBOARD_STATE_SHOW = 1;
    /**
     * Records only the last requested state; the keyboard itself is opened and closed by
     * showSoftKeyboard and hideSoftKeyboard.
     */
    private int keyboardState = KEYBOARD_STATE_HIDE;

    /**
     * Returns the view field that initViews assigns, after the base fragment's own setup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    /**
     * Creates the message and user services and the empty message list; currUserId is taken from
     * the login at this point, so it stays fixed for the life of the fragment.
     */
    @Override
    protected void initData() {
        super.initData();
        heartMsgService = new HeartMsgServiceImpl(activity);
        userService = new UserServiceImpl(activity);
        currUserId = userService.getLoginUserId();
        heartMsgList = new ArrayList<HeartMsgModel>();
    }

    /**
     * Inflates the layout and finds each widget by resource name, configures the reply bar from
     * settingModel, and binds the list to a new adapter that holds heartMsgList by reference.
     */
    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(mcResource.getLayoutId("mc_forum_message_base_chat_room1_fragment"), container, false);
        backBtn = (Button) view.findViewById(mcResource.getViewId("mc_forum_back_btn"));
        moreBtn = (Button) view.findViewById(mcResource.getViewId("mc_forum_more_btn"));
        blackText = (TextView) view.findViewById(mcResource.getViewId("mc_forum_black_text"));
        msgEdit = (EditText) view.findViewById(mcResource.getViewId("mc_forum_msg_chat_room_edit"));
        msgBtn = (Button) view.findViewById(mcResource.getViewId("mc_forum_msg_chat_room_btn"));
        msgTitle = (TextView) view.findViewById(mcResource.getViewId("mc_forum_msg_chat_room_title_text"));
        moreBox = (LinearLayout) view.findViewById(mcResource.getViewId("mc_forum_more_box"));

        // 初始化黑名单按钮
        updateBlackText();
        updateNicknameView();

        replyBottomView = (MCReplyBottomView) view.findViewById(mcResource.getViewId("mc_forum_bottom_bar_box"));
        replyBottomView.setOuterBtnDisplay(3);
        replyBottomView.setBoardId(-1L);
        // 私信中不需要的按钮隐藏
        replyBottomView.hideInnerBtns(new int[] { 4, 6 });

        // 私信没有语音权限
        if (settingModel != null && settingModel.getPmAudioLimit() == -1) {
            replyBottomView.setRecordPerm(false);
        } else {
            replyBottomView.setRecordPerm(true);
        }

        // 私信不允许上传图片权限
        if (settingModel != null && settingModel.getMsgAllowPostImage() != 1) {
            replyBottomView.setUploadPerm(false);
        } else {
            replyBottomView.setUploadPerm(true);
        }

        chatRoomListView = (PullToRefreshListView) view.findViewById(mcResource.getViewId("mc_forum_chat_room_listview"));
        // The adapter receives heartMsgList itself, so later adds and clears on that list show up
        // after notifyDataSetChanged.
        adapter = new MsgChatRoomFragmentAdapter(activity, chatUserIcon, heartMsgList, mHandler, chatUserId, currUserId, chatRoomListView);
        chatRoomListView.setAdapter(adapter);
        // The footer is removed, and both header label slots show the same cached-message text.
        chatRoomListView.removeFooterLayout();
        chatRoomListView.updateHeaderLabel(1, mcResource.getString("mc_forum_cache_message"));
        chatRoomListView.updateHeaderLabel(2, mcResource.getString("mc_forum_cache_message"));
        return view;
    }

    @Override
    protected void initWidgetActions() {
        replyBottomView.setBottomLisener(new MCReplyBottomView.BottomLisener() {
            @Override
            public void onRefresh(MCReplyBottomView.SimpleReplyModel replyModel) {
                adapter.setHeartMsgList(heartMsgList);
                adapter.notifyDataSetChanged();
                chatRoomListView.setSelection(heartMsgList.size() - 1);
            }

            @Override
            public void fail(String result) {

            }

            @Override
            public UploadPictureModel uplodAudio(String audioPath) {
                return null;
            }

            @Override
            public void showCurrentSelection() {
                // Posted to mHandler so the scroll runs after work already queued there, such as a
                // pending list update.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        chatRoomListView.setSelection(heartMsgList.size() - 1);
                    }
                });

            }

            @Override
            public BaseModel sendReply(MCReplyBottomView.SimpleReplyModel replyModel) {
                List<HeartMsgModel> sendList = new ArrayList<HeartMsgModel>();

                // 发送语音
                if (replyBottomView.isReplyAudio()) {
                    // Only one kind is sent per call, checked in order: audio, then pictures, then
                    // text. Each new entry is saved to the DB below and then added to heartMsgList
                    // on the UI thread; it is not sent by this method.
                    HeartMsgModel heartMsgModel = createSendMessageModel(replyModel.getAudioPath(), "audio");
                    sendList.add(heartMsgModel);
                } else if (replyBottomView.isReplyPic()) {
                    // 发送图片
                    Map<String, UploadPictureModel> picMap = replyModel.getPicMap();
                    // One message per picture, in the map's key iteration order, each using the
                    // picture's changed path as content.
                    for (String key : picMap.keySet()) {
                        UploadPictureModel model = picMap.get(key);
                        HeartMsgModel heartMsgModel = createSendMessageModel(model.getChangePath(), "image");
                        sendList.add(heartMsgModel);
                    }

                } else if (replyBottomView.isReplyText()) {
                    // 发送文字
                    String message = replyModel.getContent();
                    if (!StringUtil.isEmpty(message)) {
                        int len = message.length();
                        // For example 150 characters gives one text model; 250 shows the length
                        // warning and leaves sendList empty, so nothing is saved or shown.
                        if (len > 0 && len <= msgEditMaxLen) {
                            HeartMsgModel heartMsgModel = createSendMessageModel(message, "text");
                            sendList.add(heartMsgModel);

                        } else {
                            warnMessageById("mc_forum_msg_chat_room_len_error");
                        }
                    }

                }

                // 保存到数据库
                for (HeartMsgModel msgModel : sendList) {
                    heartMsgService.saveMessageToDB(msgModel, chatUserId, currUserId, "");
                }
                // The list change and notify are posted to mHandler so heartMsgList and the
                // adapter are updated together from that handler's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        heartMsgList.addAll(sendList);
                        adapter.notifyDataSetChanged();
                    }
                });

                BaseModel baseModel = new BaseModel();
                baseModel.setRs(1);
                return baseModel;
            }
        });

        // 返回
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // First press closes an open more box; otherwise the reply bar's onKeyDown
                // decides, and the activity finishes only when it returns true.
                if (moreBox.getVisibility() == View.VISIBLE) {
                    moreBox.setVisibility(View.GONE);
                } else {
                    // 改用模板方法拦截处理返回事件
                    if (replyBottomView.onKeyDown()) {
                        activity.finish();
                    }
                }
            }
        });

        // 更多
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the more box between visible and gone.
                if (moreBox.getVisibility() == View.VISIBLE) {
                    moreBox.setVisibility(View.GONE);
                } else {
                    moreBox.setVisibility(View.VISIBLE);
                }
            }
        });

        // 加入和取消黑名单
        blackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any unfinished earlier block task is cancelled before a new one starts. The
                // requested state is the inverse of the current one: status 1 sends 0, any other
                // value sends 1.
                if (blackAsyncTask != null && blackAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                    blackAsyncTask.cancel(true);
                }

                blackAsyncTask = new BlackAsyncTask();
                if (getBlackStatus() == 1) {
                    blackAsyncTask.execute(0);
                } else {
                    blackAsyncTask.execute(1);
                }
            }
        });

        // 聊天内容点击 隐藏所有输入框
        chatRoomListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the chat closes the keyboard and the more box; returning false leaves
                // scrolling and row clicks to the list.
                changeKeyboardState(KEYBOARD_STATE_HIDE);
                moreBox.setVisibility(View.GONE);
                return false;
            }
        });

        // 发送消息
        msgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only when LoginInterceptor allows it. The model is added and shown before
                // sending starts, so the message appears at once; SendAsyncTask then clears the
                // edit box and calls sendMessage in the background.
                if (LoginInterceptor.doInterceptor(activity, null, null)) {
                    if (chatUserId == 0) {
                        warnMessageById("mc_forum_msg_send_user_error");
                    } else {
                        String message = msgEdit.getText().toString();
                        int len = message.length();
                        // An empty box does nothing; for example 201 characters shows the length
                        // warning and keeps the text in the box.
                        if (len > 0) {
                            if (len > msgEditMaxLen) {
                                warnMessageById("mc_forum_msg_chat_room_len_error");
                            } else {
                                HeartMsgModel heartMsgModel = createSendMessageModel(message, "text");
                                heartMsgList.add(heartMsgModel);
                                adapter.notifyDataSetChanged();
                                chatRoomListView.setSelection(heartMsgList.size() - 1);

                                sendAsyncTask = new SendAsyncTask();
                                sendAsyncTask.execute(heartMsgModel);
                            }
                        }
                    }
                }
            }
        });

        // 输入框点击 显示软键盘
        msgEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus is requested first so the keyboard opens for this field; returning false
                // lets the EditText handle the touch too, such as placing the cursor.
                msgEdit.requestFocus();
                changeKeyboardState(KEYBOARD_STATE_SHOW);

                return false;
            }
        });

        // 下拉
        chatRoomListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down loads older messages with request state 2. The new task is local, so
                // each pull starts its own task.
                LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
                loadDataAsyncTask.execute(2);
            }
        });

        // 上拉
        chatRoomListView.setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-up loads newer messages with request state 1.
                LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
                loadDataAsyncTask.execute(1);
            }
        });

        // 系统初始化
        chatRoomListView.onRefresh();

        // 私信新消息
        MessageControllerHelper.getInstance().setMessageControllerChatListener(new MessageControllerHelper.MessageControllerChatListener() {
            @Override
            public void showChatRoomData(final long mChatUserId) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (chatUserId == mChatUserId) {
                            chatRoomListView.onBottomRefreshExt();
                        }
                    }
                });
            }

            @Override
            public long getCurrentChatUserId() {
                return chatUserId;
            }
        });
    }

    /**
     * 改变软键盘状态
     * 
     * @param kbState
     *            软键盘状态
     */
    private void changeKeyboardState(int kbState) {
        keyboardState = kbState;
        switch (keyboardState) {
        case KEYBOARD_STATE_SHOW:
            if (chatRoomListView != null) {
                boolean isBottom = false;
                if (heartMsgList.size() == chatRoomListView.getFirstVisiblePosition() + chatRoomListView.getChildCount() - 1) {
                    isBottom = true;
                }
                if (isBottom == false) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            chatRoomListView.setSelection(heartMsgList.size() - 1);
                        }
                    });
                }
            }
            showSoftKeyboard();
            break;
        case KEYBOARD_STATE_HIDE:
        default:
            hideSoftKeyboard();
            break;
        }
    }

    private void updateBlackText() {
        if (getBlackStatus() == 1) {
            blackText.setText(mcResource.getString("mc_forum_cancel_black"));
        } else if (getBlackStatus() == 0) {
            blackText.setText(mcResource.getString("mc_forum_add_black"));
        }
    }

    /**
     * Does nothing for a null nickname. Names over 10 characters, e.g. 11, make the title
     * focusable and drop centering; 10 or fewer are centered and not focusable.
     */
    private void updateNicknameView() {
        if (getChatUserNickname() != null) {
            msgTitle.setText(getChatUserNickname());
            if (getChatUserNickname().length() > 10) {
                msgTitle.setFocusable(true);
                msgTitle.setGravity(Gravity.NO_GRAVITY);
            } else {
                msgTitle.setFocusable(false);
                msgTitle.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Builds an outgoing message stamped with the current time and the conversation ids, with
     * sender type 1 and status -3. The load task anchors newer pages on entries with sender type
     * 2, so these local entries are never used as that anchor. For audio the content is also
     * stored as the sound path.
     */
    private HeartMsgModel createSendMessageModel(String content, String type) {
        HeartMsgModel heartMsgModel = new HeartMsgModel();
        heartMsgModel.setType(type);
        heartMsgModel.setContent(content);
        heartMsgModel.setPlid(plid);
        heartMsgModel.setPmid(pmid);
        heartMsgModel.setSenderType(1);
        heartMsgModel.setTime(DateUtil.getCurrentTime());
        heartMsgModel.setStatus(-3);

        if ("audio".equals(type)) {
            SoundModel soundModel = new SoundModel();
            soundModel.setSoundPath(content);
            heartMsgModel.setSoundModel(soundModel);
        }
        return heartMsgModel;
    }

    public String getChatUserNickname() {
        return chatUserNickname;
    }

    public void setChatUserNickname(String chatUserNickname) {
        this.chatUserNickname = chatUserNickname;
    }

    public long getChatUserId() {
        return chatUserId;
    }

    public void setChatUserId(long chatUserId) {
        this.chatUserId = chatUserId;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public int getBlackStatus() {
        return blackStatus;
    }

    public void setBlackStatus(int blackStatus) {
        this.blackStatus = blackStatus;
    }

    public String getChatUserIcon() {
        return chatUserIcon;
    }

    public long getPlid() {
        return plid;
    }

    public void setPlid(long plid) {
        this.plid = plid;
    }

    public long getPmid() {
        return pmid;
    }

    public void setPmid(long pmid) {
        this.pmid = pmid;
    }

    /**
     * Before initViews the icon is only stored and later passed to the new adapter; afterwards it
     * is also forwarded to the adapter.
     */
    public void setChatUserIcon(String chatUserIcon) {
        this.chatUserIcon = chatUserIcon;
        if (adapter != null) {
            adapter.setChatUserIcon(chatUserIcon);
        }
    }

    /**
     * Static, so the values are shared by every instance of this class and its subclasses.
     */
    public static int queryDBStartNum = 0;
    public static int sendReceiveMessageTotalNum = 0;

    /**
     * Reads a page of up to 10 messages in the background; the integer parameter picks the
     * direction, 2 for older and 1 for newer, and the merge into heartMsgList happens in
     * onPostExecute on the UI thread.
     */
    private class LoadDataAsyncTask extends AsyncTask<Integer, Void, List<HeartMsgModel>> {
        private int reqState;

        @Override
        protected List<HeartMsgModel> doInBackground(Integer... params) {
            // Kept in a field because onPostExecute branches on it.
            reqState = params[0];
            long time = 0;

            List<HeartMsgModel> mHeartMsgList = null;
            if (reqState == 2) {
                // The anchor is the time of the first list entry; the loop always exits after
                // index 0, logging that entry's status.
                if (!heartMsgList.isEmpty()) {
                    for (int i = 0, size = heartMsgList.size(); i < size; i++) {
                        MCLogUtil.e("heartMsgList.get(i).getStatus()", heartMsgList.get(i).getStatus() + "");
                        time = heartMsgList.get(i).getTime();
                        break;
                    }
                }
                if (time > 0) {
                    mHeartMsgList = heartMsgService.getMessageInfoList(chatUserId, currUserId, plid, pmid, time, 10, 1);
                }
            } else if (reqState == 1) {
                // Scans back from the end for the latest entry with sender type 2 and uses its
                // time; if none has type 2, time stays 0 and the last entry's time is used. For
                // example with entries timed 100 (type 2), 150 (type 1) and 160 (type 1), the
                // anchor is 100.
                if (!heartMsgList.isEmpty()) {
                    HeartMsgModel lastMsgModel = heartMsgList.get(heartMsgList.size() - 1);
                    if (lastMsgModel.getSenderType() != 2) {
                        for (int i = heartMsgList.size() - 1; i >= 0; i--) {
                            if (heartMsgList.get(i).getSenderType() == 2) {
                                time = heartMsgList.get(i).getTime();
                                break;
                            }
                        }
                    } else {
                        time = lastMsgModel.getTime();
                    }

                    if (time == 0) {
                        time = lastMsgModel.getTime();
                    }
                }

                if (time > 0) {
                    mHeartMsgList = heartMsgService.getMessageInfoList(chatUserId, currUserId, plid, pmid, time, 10, 2);
                    if (mHeartMsgList != null) {
                        // Any non-null result resets this chat's unread count to 0.
                        MessageControllerHelper.getInstance().updateMsgNum(activity, MessageControllerHelper.MSG_CHAT, 0, chatUserId);
                    }
                }
            }

            // Time 0 covers an empty list and a zero timestamp in either direction; it runs the
            // same query as a pull-down, with time 0.
            if (time == 0) {
                mHeartMsgList = heartMsgService.getMessageInfoList(chatUserId, currUserId, plid, pmid, time, 10, 1);
                if (mHeartMsgList != null) {
                    MessageControllerHelper.getInstance().updateMsgNum(activity, MessageControllerHelper.MSG_CHAT, 0, chatUserId);
                }
            }

            return mHeartMsgList;
        }

        @Override
        protected void onPostExecute(List<HeartMsgModel> result) {
            if (result != null) {
                switch (reqState) {
                case 1:
                    // Measured before new rows are added, so it reflects where the user was
                    // reading.
                    boolean isBottom = false;
                    if (heartMsgList.size() == chatRoomListView.getFirstVisiblePosition() + chatRoomListView.getChildCount() - 1) {
                        isBottom = true;
                    }

                    MCLogUtil.e("BaseMsgChatRoom1Fragment", "onPostExecute");
                    // Walks back over the tail entries after the last sender type 2 entry, such as
                    // messages sent from this screen, and removes from result each entry with the
                    // same pmid as one of them.
                    for (int i = heartMsgList.size() - 1; i >= 0; i--) {
                        HeartMsgModel heartMsgModel = heartMsgList.get(i);
                        if (heartMsgModel.getSenderType() == 2) {
                            break;
                        }

                        for (int j = 0; j < result.size(); j++) {
                            HeartMsgModel model = result.get(j);
                            if (heartMsgModel.getPmid() == model.getPmid()) {
                                result.remove(j);
                            }
                        }
                    }

                    // What is left of result is appended and the adapter notified; the list jumps
                    // to the end only when the user was already at the bottom.
                    heartMsgList.addAll(result);
                    onMorePostExecute(heartMsgList);

                    if (isBottom) {
                        chatRoomListView.setSelection(heartMsgList.size() - 1);
                    }

                    break;

                case 2:
                    // 数据库消息
                    List<HeartMsgModel> list = new ArrayList<HeartMsgModel>();
                    list.addAll(result);
                    list.addAll(heartMsgList);

                    heartMsgList.clear();
                    heartMsgList.addAll(list);
                    list.clear();
                    onRefreshPostExecute(heartMsgList);

                    // 历史消息
                    int currentPostion = 0;
                    if (result != null && !result.isEmpty()) {
                        currentPostion = result.size();
                    }

                    chatRoomListView.setSelection(currentPostion);
                    break;

                default:

                    break;
                }
                // Empties the returned list once its items have been copied into heartMsgList.
                result.clear();
            } else if (reqState == 2) {
                onRefreshPostExecute(null);
            } else {
                onMorePostExecute(null);
            }
        }
    }

    /**
     * Always stops the top refresh indicator; the adapter is notified only for a non-empty list.
     */
    private void onRefreshPostExecute(List<HeartMsgModel> result) {
        chatRoomListView.onRefreshComplete();

        if (result != null && !result.isEmpty()) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Bottom counterpart of onRefreshPostExecute.
     */
    private void onMorePostExecute(List<HeartMsgModel> result) {
        chatRoomListView.onBottomRefreshComplete(3);
        if (result != null && !result.isEmpty()) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Calls setUserBlack in the background with the requested state. On rs 1 it flips the
     * fragment's current blackStatus from 0 to 1 or from 1 to 0, reports the change to
     * MessageControllerHelper and relabels the button. A returned error code is shown as a warning
     * and replaces the success message.
     */
    private class BlackAsyncTask extends AsyncTask<Integer, Void, BaseModel> {
        /**
         * Holds the requested state; onPostExecute flips from getBlackStatus, not from this field.
         */
        private int blackStatus;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected BaseModel doInBackground(Integer... params) {
            blackStatus = params[0];
            return setUserBlack(blackStatus, currUserId, chatUserId);
        }

        @Override
        protected void onPostExecute(BaseModel result) {
            if (result != null) {
                if (!StringUtil.isEmpty(result.getErrorCode())) {
                    warnMessageByStr(result.getErrorCode());
                }

                if (result.getRs() == 1) {
                    if (getBlackStatus() == 0) {
                        if (StringUtil.isEmpty(result.getErrorCode())) {
                            warnMessageById("mc_forum_black_user_succ");
                        }
                        setBlackStatus(1);
                        MessageControllerHelper.getInstance().changeBlackStatus(chatUserId, 1);
                    } else if (getBlackStatus() == 1) {
                        if (StringUtil.isEmpty(result.getErrorCode())) {
                            warnMessageById("mc_forum_un_black_user_succ");
                        }
                        setBlackStatus(0);
                        MessageControllerHelper.getInstance().changeBlackStatus(chatUserId, 0);
                    }
                    updateBlackText();
                }
            }
        }
    }

    /**
     * Clears the edit box on the UI thread before sending. A non-null string from sendMessage is
     * shown as a warning, and the adapter is refreshed either way so the row can reflect changes
     * sendMessage made to the model.
     */
    private class SendAsyncTask extends AsyncTask<HeartMsgModel, Void, String> {
        HeartMsgModel sendMessModel;

        @Override
        protected void onPreExecute() {
            msgEdit.setText("");
        }

        @Override
        protected String doInBackground(HeartMsgModel... params) {
            sendMessModel = params[0];

            return sendMessage(sendMessModel, chatUserId, currUserId);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                warnMessageByStr(result);
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Supplied by subclasses. sendMessage runs on a background thread and returns text to show, or
     * null; setUserBlack also runs in the background and returns the model that BlackAsyncTask
     * reads.
     */
    abstract String sendMessage(HeartMsgModel heartMsgModel, long userId, long currUserId);

    abstract BaseModel setUserBlack(int status, long sUserId, long rUserId);

    abstract void updateMessage(List<HeartMsgModel> infoList);

    /**
     * Cancels the send task, unregisters the global chat listener so notices stop reaching this
     * view, releases per-row views, then stops the adapter.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadDataAsyncTask != null) {
            loadDataAsyncTask.cancel(true);
        }
        if (sendAsyncTask != null) {
            sendAsyncTask.cancel(true);
        }
        MessageControllerHelper.getInstance().setMessageControllerChatListener(null);
        onDestoryAdapterView();
        adapter.onStop();
    }

    /**
     * Visits only the rows currently attached as list children; each holder's text, image and
     * audio views get onDestory when they are present.
     */
    public void onDestoryAdapterView() {
        for (int i = 0; i < chatRoomListView.getChildCount(); i++) {
            if (chatRoomListView.getChildAt(i).getTag() instanceof MsgChatRoomFragmentAdapterHolder1) {
                MsgChatRoomFragmentAdapterHolder1 holder1 = (MsgChatRoomFragmentAdapterHolder1) chatRoomListView.getChildAt(i).getTag();
                if (holder1.getTextCurrView() != null) {
                    holder1.getTextCurrView().onDestory();
                }

                if (holder1.getImageCurrView() != null) {
                    holder1.getImageCurrView().onDestory();
                }

                if (holder1.getAudioCurrView() != null) {
                    holder1.getAudioCurrView().onDestory();
                }
            }
        }
    }

    /**
     * Back closes an open more box and returns false. Otherwise false is returned when the reply
     * bar's onKeyDown returns false, and in the remaining cases the base implementation decides.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 如果弹出更多功能框
            if (moreBox != null && moreBox.getVisibility() == View.VISIBLE) {
                moreBox.setVisibility(View.GONE);
                return false;
            }

            // 拦截处理返回按钮事件
            if (!replyBottomView.onKeyDown()) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public MsgChatRoomFragmentAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a resume before initViews has set the reply bar.
        if (replyBottomView != null) {
            replyBottomView.onResume();
        }
    }

    /**
     * Results go to the reply bar first; if it throws, the trace is printed and the base handler
     * is skipped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            replyBottomView.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

}
