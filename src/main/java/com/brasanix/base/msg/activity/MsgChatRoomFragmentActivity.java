/*
 * Hosts a one-to-one chat room by placing a chat fragment in a container and forwarding activity
 * events to it. initData reads the conversation ids, the partner's details, the block status and
 * the module model from the intent. It also creates storage keyed by the partner and the logged-in
 * user, and resets the shared reply image selection. initViews adds the fragment unless the stored
 * discus version is "2.0" and hands it the conversation values. The back key, activity results and
 * resume are forwarded to that fragment. Between onStart and onStop a receiver passes media
 * playback broadcasts to the fragment's adapter.
 */
package com.brasanix.base.msg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.brasanix.base.activity.BaseFragmentActivity;
import com.brasanix.base.activity.helper.MCSelectImageHelper;
import com.brasanix.base.msg.activity.fragment.MsgChatRoom1FragmentVer;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.model.SoundModel;
import com.brasanix.forum.android.service.impl.HeartMsgServiceImpl;
import com.brasanix.forum.android.util.MCLogUtil;

public class MsgChatRoomFragmentActivity extends BaseFragmentActivity {
    private FragmentManager fragmentManager;

    private FragmentTransaction fragmentTransaction;

    private MsgChatRoom1FragmentVer fragmentVer25;

    private String chatUserNickname = null;

    private long chatUserId = 0;

    private String chatUserIcon = "";

    private long plid;

    private long pmid;

    private int blackStatus = 0;

    private MediaPlayerBroadCastReceiver mediaPlayerBroadCastReceiver = null;

    @Override
    protected void initData() {
        fragmentManager = getSupportFragmentManager();
        Intent intent = getIntent();
        if (intent != null) {
            plid = intent.getLongExtra("plid", 0);
            pmid = intent.getLongExtra("pmid", 0);
            chatUserId = intent.getLongExtra("chatUserId", 0);
            chatUserIcon = intent.getStringExtra("chatUserIcon");
            chatUserNickname = intent.getStringExtra("chatUserNickname");
            blackStatus = intent.getIntExtra("blackUserStatus", 0);
            // The module model is taken from the intent and replaces whatever the base class held.
            moduleModel = (ModuleModel) intent.getSerializableExtra("moduleModel");
        }
        HeartMsgServiceImpl heart = new HeartMsgServiceImpl(this);
        // The table is keyed by the chat partner id and the logged-in user id; without the extra
        // the partner id stays 0.
        heart.createTable(chatUserId, sharedPreferencesDB.getUserId());

        // Clearing the selected reply pictures and naming the current activity "reply" means image
        // picking in this chat starts from an empty selection.
        MCSelectImageHelper.getInstance().getSelectedReplyPicMap().clear();
        MCSelectImageHelper.getInstance().setCurrentActivityName("reply");
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_msg_chat_room_activity"));
        fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment is created only when the stored version string differs from "2.0".
        if (!sharedPreferencesDB.getdiscusVersion().equals("2.0")) {
            fragmentVer25 = new MsgChatRoom1FragmentVer();
            fragmentTransaction.replace(resource.getViewId("mc_forum_fragment"), fragmentVer25);
            fragmentTransaction.commit();
            // commit() schedules the transaction rather than running it at once, so these setters
            // run before the fragment's own lifecycle starts.
            fragmentVer25.setChatUserId(chatUserId);
            fragmentVer25.setChatUserNickname(chatUserNickname);
            fragmentVer25.setChatUserIcon(chatUserIcon);
            fragmentVer25.setBlackStatus(blackStatus);
            fragmentVer25.setPlid(plid);
            fragmentVer25.setPmid(pmid);
            fragmentVer25.setFlag(true);
        }

    }

    @Override
    protected void initWidgetActions() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For the back key the fragment's result is returned directly and super is not called.
            return fragmentVer25.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mediaPlayerBroadCastReceiver == null) {
            mediaPlayerBroadCastReceiver = new MediaPlayerBroadCastReceiver();
        }
        // The action is the fixed prefix plus this app's package name, so only broadcasts built
        // with the same package name match.
        IntentFilter intentFilter = new IntentFilter("com_brasanix_media_service" + getPackageName());
        // 注册广播接收者
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the receiver is registered as not exported, so other apps cannot deliver
            // to it; older versions use the overload without flags.
            registerReceiver(mediaPlayerBroadCastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mediaPlayerBroadCastReceiver, intentFilter);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // 取消广播接收者注册
        if (mediaPlayerBroadCastReceiver != null) {
            // Registration in onStart and removal here form a pair, so the one receiver instance
            // can be registered again on the next start.
            unregisterReceiver(mediaPlayerBroadCastReceiver);
        }
        // The adapter is told about the stop after the receiver is removed, so no playback update
        // reaches it afterward.
        fragmentVer25.getAdapter().onStop();
    }

    public class MediaPlayerBroadCastReceiver extends BroadcastReceiver {
        private String tag;

        private SoundModel currSoundModel = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            MCLogUtil.e("MsgChatRoomFragmentActivity", "MediaPlayerBroadCastReceiver");
            tag = intent.getStringExtra("service_tag");
            currSoundModel = (SoundModel) intent.getSerializableExtra("service_model");
            // The sound model from the "service_model" extra is passed to the adapter, which
            // updates the play image for that sound.
            fragmentVer25.getAdapter().updateReceivePlayImg(currSoundModel);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment sees the result before the activity's own handling runs.
        fragmentVer25.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // The fragment's onResume is called directly, ahead of the activity's own resume.
        fragmentVer25.onResume();
        super.onResume();
    }
}
