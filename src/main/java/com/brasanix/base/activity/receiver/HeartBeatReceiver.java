package com.brasanix.base.activity.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.helper.ForumInitializeHelper;
import com.brasanix.base.activity.helper.MCForumHelper;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.PushMessageModel;
import com.brasanix.forum.android.os.service.helper.MessageControllerHelper;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.helper.HeartMsgServiceImplHelper;
import com.brasanix.forum.android.util.AppUtil;
import com.brasanix.forum.android.util.MCLogUtil;

import java.util.List;

/**
 * Turns heartbeat broadcasts into status-bar notifications, and handles taps on those
 * notifications by opening the app or routing a push message.
 */
public class HeartBeatReceiver extends BroadcastReceiver implements MCConstant {

	private final String TAG = "HeartBeatReceiver";
	
	public static final int MSG_NUM_ID = 1;
	public static final int REPLY_NUM_ID = 2;
	public static final int AT_NUM_ID = 3;
	public static final int PUSH_NUM_ID = 4;
	public static final int HEART_NUM_ID = 5;
	
	public static final String PUSH = "push";
	public static final String PUSH_MSG_MODEL = "pushMessageModel";
	
	private NotificationManager manager;
	private Notification notification;
	private Notification push;
	private PostsService postsService;
	private ApplicationInfo info;
	private String title;
	private int iconId;
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		// The manager and both reusable Notification objects are built on the first broadcast this
		// instance handles; later broadcasts to the same instance reuse them.
		if (manager == null) {
			manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			push = new Notification(0, "", System.currentTimeMillis());
			notification = new Notification(0, "", System.currentTimeMillis());
			
			postsService = new PostsServiceImpl(context);
		}
		
		// Set only by the content intent built in setNotification, so this branch runs when a
		// heartbeat notification is tapped.
		boolean isStartHomeActivity = intent.getBooleanExtra("startHomeActivity", false);
		if (isStartHomeActivity) {
			// When the app already owns the foreground task, the skip listener handles navigation;
			// otherwise the forum is initialised first and HomeActivity is launched.
			if (isAction(context)) {
				MessageControllerHelper.MessageControllerSkipListener listener = MessageControllerHelper.getInstance().getMessageControllerSkipListener();
				if (listener != null) {
					listener.skipMessageActivity();
				}
			} else {
				ForumInitializeHelper.getInstance().init(context, new ForumInitializeHelper.ForumInitializeListener() {
					
					@Override
					public void onPostExecute(String str) {
						Intent it = new Intent();
						it.setAction(AppUtil.getPackageName(context) + ".com.brasanix.base.activity.HomeActivity");
						
						it.putExtra("selectTab", 3);
						Uri uri = Uri.parse("myscheme://send data content!");
						it.setData(uri);
						// NEW_TASK is required because this starts an activity from a receiver
						// context.
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(it);
					}
				});
				
			}
		}
		// A push model is present only on broadcasts from tapped push notifications; in that case
		// no counts are read and no notification is posted.
		PushMessageModel pushMessageModel = (PushMessageModel)intent.getSerializableExtra(PUSH_MSG_MODEL);
		
		if (pushMessageModel != null) {
			MCForumHelper.setPushMsgIntent(context,pushMessageModel);
		} else {
			int replyNoticeNum = intent.getIntExtra("reply_notice_num", 0);
			int msgNoticeNum = intent.getIntExtra("msg_notice_num", 0);
			int atNoticeNum = intent.getIntExtra("at_notice_num", 0);
			int pushNoticeNum = intent.getIntExtra("push_notice_num", 0);
			
			iconId = MCResource.getInstance(context).getDrawableId("mc_forum_msg");
			PackageManager pm = context.getPackageManager();  
	        try {  
	            // Falls back to the forum drawable if the package lookup fails.
	            info = pm.getApplicationInfo(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName, 0);
	            iconId = info.icon;
	        } catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();  
	        }
	        
			// Reply, mention and message counts all post under HEART_NUM_ID, so when several are
			// positive only the last one remains visible, and its title wins.
			if (postsService.getReplyNotificationFlag() && replyNoticeNum > 0) {
				title = MCResource.getInstance(context).getString("mc_forum_heart_beat_reply_content");
				setNotification(context, replyNoticeNum);
			}
			
			if (postsService.getMentionFriendNotificationFlag() && atNoticeNum > 0) {
				title = MCResource.getInstance(context).getString("mc_forum_heart_beat_at_title");
				setNotification(context, atNoticeNum);
			}
			
			// Message notifications are suppressed when the stored discus version equals "2.0".
			if (msgNoticeNum > 0 && !SharedPreferencesDB.getInstance(context).getdiscusVersion().equals("2.0")) {
				title = MCResource.getInstance(context).getString("mc_forum_heart_new_message");
				setNotification(context, msgNoticeNum);
			}
			
			if (pushNoticeNum > 0) {
				setPushNotification(context,pushNoticeNum);
			}
		}
		
        
	}
	
	/**
	 * The notification title is the app label; the text and ticker come from the title field set
	 * by the caller.
	 */
	private void setNotification(Context context, int num) {
		PackageManager pm = null;
		ApplicationInfo appInfo = null;
		try {
			pm = context.getApplicationContext().getPackageManager();
			appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {			 
		}
		// If the lookup above threw, appInfo is still null when passed here.
		String title = (String)pm.getApplicationLabel(appInfo);
		
		Intent startSpecificAppIntent = new Intent();
		startSpecificAppIntent.setAction(context.getPackageName()
				+ ".forum.service.heart.beat.notify");
		startSpecificAppIntent.putExtra("startHomeActivity", true);
		
		// FLAG_UPDATE_CURRENT with a fixed request code means every heartbeat notification shares
		// one PendingIntent whose extras are replaced each time.
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, HEART_NUM_ID, startSpecificAppIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		notification.icon = iconId;
		notification.tickerText = this.title;
		notification.when = System.currentTimeMillis();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Once set, DEFAULT_SOUND stays on the shared object even after the voice flag is turned
		// off, because defaults is never cleared.
		if (postsService.getMessageVoiceFlag()) {
			notification.defaults = Notification.DEFAULT_SOUND;
		}
		notification.setLatestEventInfo(context, title, this.title, contentIntent);
		
		manager.notify(HEART_NUM_ID, notification);
	}
	
	/**
	 * pushNoticeNum only gates the call; the list stored in preferences decides what is shown.
	 */
	private void setPushNotification (Context context,int pushNoticeNum) {
		String json = SharedPreferencesDB.getInstance(context).getPushMsgListJson();
		List<PushMessageModel> pushMsgList = HeartMsgServiceImplHelper.getPushMsgList(json);
		
		if (pushMsgList == null || pushMsgList.size() <= 0) {
			return;
		}
		
		// Every entry reuses PUSH_NUM_ID and the same PendingIntent request code, so after the
		// loop only the last push message is displayed, and a tap delivers that entry's model.
		for (int i = 0; i < pushMsgList.size(); i++) {
			manager.cancel(PUSH_NUM_ID);
			String title  = pushMsgList.get(i).getTitle();
			
			if (context == null) {
				MCLogUtil.e(TAG, "context == null");
			}
			Intent intent = new Intent();
			intent.setAction(context.getPackageName() + ".forum.service.heart.beat.notify");
			Bundle bundle = new Bundle();
			bundle.putSerializable(PUSH_MSG_MODEL, pushMsgList.get(i));
			intent.putExtras(bundle);
			
			PendingIntent contentIntent  = PendingIntent.getBroadcast(context, PUSH_NUM_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			
			push.flags = Notification.FLAG_AUTO_CANCEL;
			push.icon = iconId;
			push.tickerText = title;
			push.when = System.currentTimeMillis();
			if (postsService.getMessageVoiceFlag()) {
				push.defaults = Notification.DEFAULT_SOUND;
			}
			
			push.setLatestEventInfo(context,title, pushMsgList.get(i).getPushDesc(), contentIntent);
			manager.notify(PUSH_NUM_ID, push);

		}
	}
	
	/**
	 * Compares the package of the top activity in the most recent running task with this app's
	 * package.
	 */
	public boolean isAction(Context context) {
		ActivityManager as = (ActivityManager) context
				.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = as.getRunningTasks(1);
		if (list == null || list.isEmpty()) {
			return false;
		}
		
		ActivityManager.RunningTaskInfo topActivity = list.get(0);
        ComponentName component = topActivity.topActivity;
        if (component.getPackageName().equals(context.getApplicationContext().getPackageName())){
            return true;
        } else {
            return false;
        }
	}
}
