/*
 * Adds @-mention support to the publish screen. Tapping takeUser inserts "@" at the cursor and
 * opens the friend panel, hiding the title and board fields. The first tap only also starts
 * ObtainMetionFriendsTask to load friends into the adapter. Picking a friend inserts the nickname
 * plus a space and records the user in mentionedFriends, capped at 20. getMentionedFriend rebuilds
 * that list from the text, so deleted mentions drop out. The back key closes the loading dialog or
 * the panel before falling through. initViews sets the adapter that initData creates.
 */
package com.brasanix.base.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.base.activity.adapter.MetionFriendAdapter;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.activity.utils.MCStringBundleUtil;
import com.brasanix.base.activity.utils.MCTouchUtil;
import com.brasanix.forum.android.db.MentionFriendDBUtil;
import com.brasanix.forum.android.model.ClassficationTypeModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.MentionFriendService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.MentionFriendServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/***
 * 该类主要处理提及好友的逻辑处理部分。
 * 
 *
 */
public abstract class BasePublishWithFriendActivity extends BasePublishTopicActivityWithAudio implements MCConstant {
	
	/**
	 * Backs the adapter; onPostExecute replaces it with the merged list.
	 */
	protected List<UserInfoModel> userInfoModels;
	private RelativeLayout mentionFriendLayout;
	private ListView metionFriedtList;
	private TextView friendText;
	private TextView noMEntionFriendText;
	private MetionFriendAdapter metionFriendAdapter;
	/**
	 * Replaced entirely by each getMentionedFriend call, so it holds only mentions still found in
	 * the text.
	 */
	protected List<UserInfoModel> mentionedFriends; 
	public List<ClassficationTypeModel> typeList;
	/** 
	 *  提及好友弹出框是否弹出标识。
	 *  当该布尔值表示为 true, 我们处理编辑框的触摸事件的时候不做代理。*/
	protected boolean showMentionFriendsView = false; 
	private MentionFriendService mentionFriendservice;
	private ObtainMetionFriendsTask obtainMetionFriendsTask;
	/** 当前登陆用户的Id。*/
	private long currentUserId = 0;
	/**
	 * Set after the first takeUser tap, so friends are fetched once per activity.
	 */
	protected boolean StartTask = false;
	private ProgressDialog loadFriendDialog;
	/**
	 * A mention ends at the first space after "@".
	 */
	private char spaceChar = ' ';
	protected UserService userService;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	};
	
	protected void initData() {
		super.initData();
		mentionFriendservice = new MentionFriendServiceImpl(this);
		userService = new UserServiceImpl(getApplicationContext());
		// The cached friend JSON and the network request are both keyed by this id.
		currentUserId = userService.getLoginUserId();
		mentionedFriends = new ArrayList<UserInfoModel>();
		userInfoModels = new ArrayList<UserInfoModel>();
		metionFriendAdapter = new MetionFriendAdapter(this, userInfoModels);
		loadFriendDialog = new ProgressDialog(this);
	};
	
	protected void initViews() {
		super.initViews();
		takeUser = (ImageView) findViewById(resource.getViewId("mc_forum_take_user"));
		MCTouchUtil.createTouchDelegate(takeUser, 10);
		friendText = (TextView) findViewById(resource.getViewId("mc_forum_friend_text"));
		mentionFriendLayout =   (RelativeLayout)findViewById(resource.getViewId("mc_froum_mention_friend_box"));
		metionFriedtList =   (ListView)findViewById(resource.getViewId("mc_forum_mention_friend_list"));
		noMEntionFriendText = (TextView)findViewById(resource.getViewId("mc_forum_no_mention_friend_Text"));
		selectBoardImg=(TextView)findViewById(resource.getViewId("mc_forum_publish_board_edit"));
		metionFriedtList.setAdapter(metionFriendAdapter);
		
		 // The open animation slides from y 550 to 30 over 300 ms; the close animation below
		 // slides from 30 to 500.
		 openAnimation = new TranslateAnimation(0, 0,550, 30);
		 openAnimation.setDuration(300);
		 mentionFriendLayout.setAnimation(openAnimation);
		//关闭动画
		 closeAnimation = new TranslateAnimation(0, 0, 30, 500);
		 closeAnimation.setDuration(300);
		
		// The mention button is hidden when the settings report getAllowAt() == 0.
		if(settingModel != null && settingModel.getAllowAt() == 0){
			takeUser.setVisibility(View.GONE);
		}
	};
	
	protected void initWidgetActions() {
		super.initWidgetActions();

		contentEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// While the panel is open, touches do not refocus the editor or raise the
				// keyboard; returning false still lets the EditText handle the touch.
				if(!showMentionFriendsView){ 
					contentEdit.requestFocus();
					changeKeyboardState(1);
				}
				return false;
				
			}
			
		});
	
		takeUser.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openAnimation.start();
				mentionFriendLayout.setAnimation(openAnimation);
				// "@" is inserted without a trailing space, so getMentionedFriend ignores it until
				// a nickname and a space follow it.
				contentEdit.getText().insert(contentEdit.getSelectionEnd(), "@");
				changeMentionFriendsView(true);
				if(!StartTask){
					getMentionFriends();
					StartTask = true;
				}
				getMentionedFriend();
			}
			
		});
		
		metionFriedtList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserInfoModel mentionFriend = userInfoModels.get(position);
				// Rows with userId -1 are the separator added in onPostExecute, and taps on them
				// are ignored.
				if(mentionFriend.getUserId() > -1){
					// The list is re-synced from the text first, so the limit counts only mentions
					// still present.
					getMentionedFriend();//在选择好友之前，重置已选择好友列表
					// Up to 20 mentions are accepted; at 20 a toast naming the count "20" is shown
					// and the panel closes with nothing inserted.
					if(mentionedFriends.size() < 20){
						// The trailing space ends the nickname so getMentionedFriend can parse it
						// back.
						contentEdit.getText().insert(contentEdit.getSelectionEnd(), mentionFriend.getNickname()+ " ");
						changeMentionFriendsView(false);
						mentionedFriends.add(mentionFriend);
					}else{
						String string = MCStringBundleUtil.resolveString(resource.getStringId("mc_forum_mention_friend_count"), "20",BasePublishWithFriendActivity.this);
						Toast.makeText(BasePublishWithFriendActivity.this,string,Toast.LENGTH_SHORT).show();
						changeMentionFriendsView(false);
					}
					mentionFriendLayout.setAnimation(closeAnimation);
				}
			}
		});
		 
	}

	public void getMentionFriends(){

		obtainMetionFriendsTask = new ObtainMetionFriendsTask();
		obtainMetionFriendsTask.execute(true);
	
	};
	

	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){

			// Back is handled in priority order: the loading dialog, then the open panel, then
			// super; flag stays true when handled here.
			if(loadFriendDialog.isShowing()){
				loadFriendDialog.dismiss();
			} else if(mentionFriendLayout.getVisibility() == View.VISIBLE){
				mentionFriendLayout.setAnimation(closeAnimation);
				changeMentionFriendsView(false);
			}else{
				flag = super.onKeyDown(keyCode, event);
			}
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	};
	
	/**
	 * 切换提及好友视图，并相应显示或隐藏标题、板块、类型
	 * @param isShowView true 显示提及好友视图，false 不显示。
	 */
	protected void changeMentionFriendsView(boolean isShowView){
		showMentionFriendsView = isShowView;
		// The cursor position is captured and restored at the end; a negative value falls back to
		// the end of the text.
		int selection = contentEdit.getSelectionEnd();
		contentEdit.getLineHeight();
		if(showMentionFriendsView){
			hideSoftKeyboard();
			mentionFriendLayout.setVisibility(View.VISIBLE);
			if(isClassified){
				findViewById(resource.getViewId("mc_forum_title_box")).setVisibility(View.GONE);
			}
			if(findViewById(resource.getViewId("mc_forum_title_box"))!=null){
				findViewById(resource.getViewId("mc_forum_title_box")).setVisibility(View.GONE);
			}
			if(findViewById(resource.getViewId("mc_forum_init_title_edit"))!=null){
				findViewById(resource.getViewId("mc_forum_init_title_edit")).setVisibility(View.GONE);
			}
			// The editor is single-line while the panel is open and multi-line again when it
			// closes.
			contentEdit.setSingleLine(true);
		}else{
			closeAnimation.start();
			mentionFriendLayout.setAnimation(closeAnimation);
			mentionFriendLayout.setVisibility(View.GONE);
			
			if(isClassified){
	            findViewById(resource.getViewId("mc_forum_title_box")).setVisibility(View.VISIBLE); 
            }
			
			// The title box, board and type fields come back only for PublishTopicActivity with a
			// titleEdit. The type selector is shown only when a board is chosen and typeList is
			// non-empty; otherwise the board selector and the initial title edit are shown.
			if(this instanceof PublishTopicActivity){
				if(titleEdit != null){
					findViewById(resource.getViewId("mc_forum_title_box")).setVisibility(View.VISIBLE);
					
					if(boardId > 0){
						if(typeList != null && typeList.size() > 0){
							selectTypeImg.setVisibility(View.VISIBLE);
						}
					}else{
						selectBoardImg.setVisibility(View.VISIBLE);
						if(findViewById(resource.getViewId("mc_forum_init_title_edit"))!=null){
							findViewById(resource.getViewId("mc_forum_init_title_edit")).setVisibility(View.VISIBLE);
						}
					}
				}
			}
			contentEdit.setSingleLine(false);
		}
		contentEdit.setSelection(selection >= 0 ? selection : contentEdit.length());
	}
	
	protected boolean publicTopic() {
		getMentionedFriend();
		return true;
	}

	/**
	 * 从编辑框中筛选用户
	 * @return 编辑框中提及的用户列表
	 */
	protected List<UserInfoModel> getMentionedFriend(){
		// Recorded nicknames are joined as "a,b," so a nickname can be looked up as "name,".
		String mentionfriendcount = "";
		String content = contentEdit.getText().toString();
		for(int i = 0;i<mentionedFriends.size();i++){
			UserInfoModel mentionfriend = mentionedFriends.get(i);
			mentionfriendcount += mentionfriend.getNickname()+",";
		}
		List<UserInfoModel> tempList = new ArrayList<UserInfoModel>();
		if(content.contains("@")){
			// The text before the first "@" is skipped. Each later segment up to its first space
			// is a nickname, and segments with no space are ignored. For example, "hi @ann x @bob"
			// gives "hi ", "ann x ", "bob"; "ann" is kept and "bob" is dropped.
			String[] s = content.split("@");
			int endIndex =0;
			for (int j = 1; j < s.length; j++) {
				
				endIndex = s[j].indexOf(spaceChar);
				if(endIndex > -1){
					String nickname =  s[j].substring(0, endIndex);
					UserInfoModel user = new UserInfoModel();
					// An unrecorded nickname becomes a new user with id 0. A recorded one maps
					// back to its stored model. If the match is only a substring (recorded "ann",
					// typed "@n "), the lookup returns null and the mention is skipped.
					if(!mentionfriendcount.contains(nickname+",")){
						user.setUserId(0);
						user.setNickname(nickname);
					}else{
						user = getUserFromFriendsList(mentionedFriends, nickname);
					}
					if(user!=null){
						tempList.add(user);
					}
				}
			}
			
		}
		mentionedFriends = tempList;
		return mentionedFriends;
	}
	
	/**
	 * Returns the first friend whose nickname equals name exactly, or null.
	 */
	private UserInfoModel getUserFromFriendsList(List<UserInfoModel> friends,String name){
		int s = friends.size();
		UserInfoModel user = null;
		for (int i = 0; i < s; i++) {
			if(name.equals(friends.get(i).getNickname())){
				user = friends.get(i);
				break;
			}
		}
		return user;
	};
	
	/**
	 * 该方法用于合并两个好友列表，在合并的过程中会产生新的合并列表，该列表的数据会根据userId去重。当userId相同的时候，只显示已选好友列表中的用户
	 * @param postsUserList 已选好友列表
	 * @param friends 在线好友列表
	 * @return 非空合并列表。
	 */
	private List<UserInfoModel> mergeFriendsList(List<UserInfoModel> postsUserList,List<UserInfoModel> friends){
		List<UserInfoModel> tempList = new ArrayList<UserInfoModel>();
		for(UserInfoModel user:postsUserList){
			// Removes matching users from friends in place, so the caller's list is changed;
			// selected users then come first in the result.
			int i = containUserIndex(friends,user);
			if(i > -1){
				friends.remove(i);
			}
		}
		tempList.addAll(postsUserList);
		tempList.addAll(friends);
		return tempList;
	}
	
	/**
	 * 该方法用于判定在新的好友数据库中的列表是否存在已选择的好友。
	 * @param userlist
	 * @param user
	 * @return 存在时返回该好友在列表中的索引，不存在时返回 -1。
	 */
	private int containUserIndex(List<UserInfoModel> userlist,UserInfoModel user){
		// Users are matched by userId only, and the first match's index is returned.
		int j =userlist.size();
		UserInfoModel userInfo;
		for(int i =0;i<j;i++){
			userInfo = userlist.get(i);
			if(userInfo.getUserId() == user.getUserId()){
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onDestroy() {
		metionFriedtList = null;
		super.onDestroy();
		// A pending or running task is cancelled, so AsyncTask will not call onPostExecute on the
		// destroyed views.
		if(obtainMetionFriendsTask != null && obtainMetionFriendsTask.getStatus() != AsyncTask.Status.FINISHED){
			obtainMetionFriendsTask.cancel(true);
		}
	}
	
	/**
	 * Splits content with splitChar as a regex, keeps segments containing tagImg and drops each
	 * one's first character. For example, ("t,#a.jpg", ",", "#") gives ["a.jpg"].
	 */
	public static List<String> getPicPath(String content,String splitChar,String tagImg){
		List<String> list = new ArrayList<String>();
		String s2 = null;
		String[] s = content.split(splitChar);
		try {
		for(int i = 0;i<s.length;i++){
			if(s[i].indexOf(tagImg) > -1){
				s2 = s[i].substring(1, s[i].length());
				list.add(s2);
			}
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return list;
		
	}
	
	private class ObtainMetionFriendsTask
	extends
	AsyncTask<Boolean, Void, List<UserInfoModel>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected List<UserInfoModel> doInBackground(Boolean... params) {
			// getMentionFriends always passes true here.
			Boolean isLocal = params[0];
			List<UserInfoModel> mentionFriendList = null;
			if(isLocal){
				String jsonStr = null;
				try {
					jsonStr = MentionFriendDBUtil.getInstance(BasePublishWithFriendActivity.this).getMentionFriendJsonString(currentUserId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Both branches fetch the list over the network; an empty cache also posts a
				// loading dialog to the main thread through mHandler first.
				if(StringUtil.isEmpty(jsonStr)){
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							loadFriendDialog = ProgressDialog.show(BasePublishWithFriendActivity.this, getResources().getString(resource.getStringId("mc_forum_please_wait")),
									getResources().getString(resource.getStringId("mc_forum_loading")), true);
							loadFriendDialog.show();
						}
					});
				 	mentionFriendList = mentionFriendservice.getForumMentionFriendByNet(currentUserId);
				}else{
					mentionFriendList = mentionFriendservice.getForumMentionFriendByNet(currentUserId);
				}
			}else{
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						loadFriendDialog = ProgressDialog.show(BasePublishWithFriendActivity.this, getResources().getString(resource.getStringId("mc_forum_please_wait")),
								getResources().getString(resource.getStringId("mc_forum_loading")), true);
					}
				});
				mentionFriendList = mentionFriendservice.getForumMentionFriendByNet(currentUserId);
			}
			return mentionFriendList;
		}

		@Override
		protected void onPostExecute(List<UserInfoModel> result) {
			// initData creates the dialog without showing it, so this is false unless a loading
			// dialog was posted.
			if(loadFriendDialog.isShowing()){
				loadFriendDialog.dismiss();
			}
			if(result != null && result.size() > 0){
				// An error code on the first element marks failure; a toast is shown and the list
				// is left unchanged.
				if(!StringUtil.isEmpty(result.get(0).getErrorCode())){
					Toast.makeText(BasePublishWithFriendActivity.this,MCForumErrorUtil.convertErrorCode(BasePublishWithFriendActivity.this, result.get(0).getErrorCode()), Toast.LENGTH_SHORT).show();
				}else{
					UserInfoModel user;
					List<UserInfoModel> tempList = new ArrayList<UserInfoModel>();
					tempList.addAll(result);
					// When an earlier list exists, a separator row (userId -1, roleNum -1) and
					// then the old entries are appended after the new results. For example, new
					// [A,B] and old [C] give [A,B,separator,C].
					if(userInfoModels!=null&&userInfoModels.size()>0){
						user = new UserInfoModel();
						user.setUserId(-1);
						user.setRoleNum(-1);
						tempList.add(user);
						tempList.addAll(userInfoModels);
					}
					noMEntionFriendText.setVisibility(View.GONE);
					metionFriendAdapter.setUserInfoList(tempList);
					metionFriendAdapter
							.notifyDataSetInvalidated();
					metionFriendAdapter.notifyDataSetChanged();
					
					userInfoModels = tempList;
				}
			}
			
			// The "no friends" text appears whenever the list is still empty, including after a
			// failed or empty result.
			if(null == userInfoModels || userInfoModels.size() == 0){
				noMEntionFriendText.setVisibility(View.VISIBLE);
			}
		}
		
	}

	@Override
	protected void getSettingModel() {
		super.getSettingModel();
	}
	
	
}
