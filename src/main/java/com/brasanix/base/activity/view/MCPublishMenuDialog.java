/*
 * A publish menu dialog whose buttons start ClassifyTopicActivity for a plain topic, a picture, a
 * photo or a voice post. When the stored plugin check flag allows, it also shows a sign button
 * that runs PlugSignAsyncTask. The themed constructor loads the image and audio limits from cached
 * settings and reads that flag. onCreate then uses the flag to pick the layout and bind the
 * buttons. Every launch first passes through LoginInterceptor, and dismiss cancels any running
 * sign task.
 */
package com.brasanix.base.activity.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.brasanix.base.activity.ClassifyTopicActivity;
import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.asyncTaskLoader.PlugSignAsyncTask;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.service.LoginInterceptor;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.SettingModel;

public class MCPublishMenuDialog extends Dialog implements MCConstant {

	private Button publicBtn;
	private Button signBtn;
	private Button picBtn;
	private Button takePhotoBtn;
	private Button canleBtn;
	private Button voiceBtn;
	private Context context;
	private MCResource mcResource;
	private PlugSignAsyncTask plugSignAsyncTask;
	/**
	 * Stays 1 when the one-argument constructor is used, so that path takes the layout that
	 * includes the sign button.
	 */
	private int sign=1;
	private int permiImg;
	/**
	 * The audio limit from settings; -1 blocks the voice button, and it stays 0 when settings are
	 * null or the one-argument constructor is used.
	 */
	private int permiVodio;
	private SettingModel settingModel;

	public MCPublishMenuDialog(Context context) {
		super(context);
		this.context = context;
	}
    public MCPublishMenuDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		settingModel=ForumApplication.getInstance()
				.getForumCacheData().getSettingModel(context);
		if(settingModel!=null){
			 permiImg = settingModel.getAllowPostImage();
			 permiVodio = settingModel.getPostAudioLimit();
		}
		 sign =SharedPreferencesDB.getInstance(context).
				getConfigOfPowerModelPlugCheck();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mcResource = MCResource.getInstance(context);
		// 0 selects the layout without a sign button, so signBtn stays null; any other value uses
		// the second layout and binds signBtn.
		if (sign==0) {
			setContentView(mcResource.getLayoutId("mc_forum_publish_dialog"));
		} else {
			setContentView(mcResource.getLayoutId("mc_forum_publish_dialog2"));
			signBtn = (Button) findViewById(mcResource.getViewId("mc_forum_sign_btn"));
		}
		publicBtn = (Button) findViewById(mcResource
				.getViewId("mc_forum_publish_topic_btn"));
		picBtn = (Button) findViewById(mcResource
				.getViewId("mc_forum_publish_pic_btn"));
		takePhotoBtn = (Button) findViewById(mcResource
				.getViewId("mc_forum_take_photos_btn"));
		canleBtn = (Button) findViewById(mcResource
				.getViewId("mc_forum_cancle_btn"));
		voiceBtn = (Button)findViewById(mcResource.getViewId("mc_forum_take_voice_btn"));
		// Tapping outside the dialog closes it, just like the cancel button.
		setCanceledOnTouchOutside(true);
		canleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		publicBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The activity starts only when doInterceptor returns true; the dialog is
				// dismissed either way.
				if(LoginInterceptor.doInterceptor(context, ClassifyTopicActivity.class, null)){
					context.startActivity(new Intent(context, ClassifyTopicActivity.class));
				}
			}
		});
		picBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if(LoginInterceptor.doInterceptor(context,  ClassifyTopicActivity.class, null)){
					Intent intent = new Intent(context,ClassifyTopicActivity.class);
					// The picture, take-photo and voice buttons send 1, 2 and 3; the plain topic
					// button sends no type.
					intent.putExtra("RapidPublishType", 1);
					context.startActivity(intent);
				}
			}
		});
		takePhotoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if(LoginInterceptor.doInterceptor(context,  ClassifyTopicActivity.class, null)){
					Intent intent = new Intent(context,ClassifyTopicActivity.class);
					intent.putExtra("RapidPublishType", 2);
					context.startActivity(intent);
				}
			}
		});

		// Guarded so the listener is only set when signBtn was found in the second layout.
		if (sign==1) {
			signBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					// Reads the flag again at click time, so a change made after the dialog was
					// built still takes effect; this local shadows the field.
					int sign =SharedPreferencesDB.getInstance(context).
							getConfigOfPowerModelPlugCheck();
					
					if (sign==1) {
						if(LoginInterceptor.doInterceptor(context,null)){
							// Saved in the field so that a later dismiss cancels it.
							plugSignAsyncTask = new PlugSignAsyncTask(context,
									signBtn);
							plugSignAsyncTask.execute();
						}
					} else {
						Toast.makeText(context,
								mcResource.getString("mc_forum_error_sign_none"),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
		voiceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The limit is checked before dismissing, so when it is -1 the dialog stays open
				// and a long toast explains why.
				if(permiVodio!=-1){
					dismiss();
					if(LoginInterceptor.doInterceptor(context,  ClassifyTopicActivity.class, null)){
						Intent intent = new Intent(context,ClassifyTopicActivity.class);
						intent.putExtra("RapidPublishType", 3);
						context.startActivity(intent);
					}
				}else{
					Toast.makeText(context, mcResource.getStringId("mc_forum_record_permission"), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// cancel(true) allows a running sign task to be interrupted; the field stays null until
		// the sign button has started a task.
		if (plugSignAsyncTask != null) {
			plugSignAsyncTask.cancel(true);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
