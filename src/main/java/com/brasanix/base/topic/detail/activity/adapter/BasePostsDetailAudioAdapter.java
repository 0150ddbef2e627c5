/*
 * Base for expandable-list adapters that show the sound attachments of a topic and its replies and
 * track their playback. getSoundView gets a topic or reply audio row from the subclass and binds a
 * PostsAudioAdapterHolder. When tapped, the row starts MediaService with its SoundModel and this
 * adapter's tag. Two model-and-holder pairs are kept: curr for the row tapped most recently and
 * last for the one before it. Status updates passed to updateReceivePlayImg reach whichever of the
 * two matches by sound path. updatePlayImg turns a model's play status into the status icon,
 * animation frame and download bar.
 */
package com.brasanix.base.topic.detail.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.base.activity.service.MediaService;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.activity.view.MCProgressBar;
import com.brasanix.base.topic.detail.activity.adapter.holder.PostsAudioAdapterHolder;
import com.brasanix.forum.android.model.SoundModel;
import com.brasanix.forum.android.util.MCLogUtil;

public abstract class BasePostsDetailAudioAdapter extends BaseExpandableListAdapter {

    /**
     * Passed as audioClickStatus; only YES lets a status-5 update show the play-error toast, so
     * redraws use NO.
     */
    public static final int AUDIO_CLICK_YES = 1;
    public static final int AUDIO_CLICK_NO = 0;
    
    /**
     * Each holder is assigned together with its matching model and cleared with it, so a non-null
     * model comes with a non-null holder.
     */
    protected PostsAudioAdapterHolder lastAudioAdapterHolder;
    protected PostsAudioAdapterHolder currAudioAdapterHolder;

    protected SoundModel lastSoundModel;
    protected SoundModel currSoundModel;

    protected Context context;

    protected String tag;

    protected LayoutInflater inflater;

    protected MCResource resource;
    public BasePostsDetailAudioAdapter(Context context, String tag,
                                       LayoutInflater inflater) {
        super();
        this.context = context;
        this.tag = tag;
        this.inflater = inflater;
        resource = MCResource.getInstance(context);
    }
    
    protected View getSoundView(final SoundModel soundModel,
            boolean isTopic) {

    	// The subclass supplies the row view, so topic and reply sounds can use different layouts.
    	View view;
    	if(isTopic){
    		view = getTopicSoundView();
    	}else{
    		view = getReplySoundView();
    	}

        // A fresh holder is made on each call; the click listener closes over it and the model, so
        // a tap knows its own row.
        final PostsAudioAdapterHolder audioAdapterHolder = new PostsAudioAdapterHolder();
        audioAdapterHolder.setAudioLayout((LinearLayout) view
                .findViewById(resource.getViewId("mc_forum_audio_layout")));
        audioAdapterHolder.setTimeText((TextView) view
                .findViewById(resource.getViewId("mc_forum_topic_time_text")));
        audioAdapterHolder.setPlayStautsImg((ImageView) view
                .findViewById(resource.getViewId("mc_forum_topic_play_stauts_img")));
        audioAdapterHolder.setPlayingImg((ImageView) view
                .findViewById(resource.getViewId("mc_forum_topic_playing_img")));
        audioAdapterHolder.setDownProgressBar((MCProgressBar) view
                .findViewById(resource.getViewId("mc_forum_down_progress_bar")));
        // Restores the playing state when this view is rebuilt for the sound currently tracked.
        updateDetailPlayImg(soundModel, audioAdapterHolder);

        audioAdapterHolder.getAudioLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	MCLogUtil.e("getSoundView", "getSoundView");
                // A different current sound moves into last before being replaced, so the previous
                // row can still receive its final status update.
                if (currSoundModel == null
                        || !soundModel.getSoundPath().equals(currSoundModel.getSoundPath())) {
                    lastSoundModel = currSoundModel;
                    lastAudioAdapterHolder = currAudioAdapterHolder;
                }

                currSoundModel = soundModel;
                currAudioAdapterHolder = audioAdapterHolder;
                
                // The row switches to the suspend icon and the first animation frame at once,
                // before the service reports any status.
                currAudioAdapterHolder.getPlayStautsImg().setImageResource(
                        resource.getDrawableId("mc_forum_voice_chat_suspend"));
                currAudioAdapterHolder.getPlayingImg().setVisibility(View.VISIBLE);
                currAudioAdapterHolder.getPlayingImg().setImageResource(
                        resource.getDrawableId("mc_forum_voice_chat_img0"));
                Intent intent = new Intent(context, MediaService.class);
                intent.putExtra("service_model", soundModel);
                // need_net_down is set to false only for paths without .amr; for .amr paths the
                // extra is left out.
                if (!soundModel.getSoundPath().contains(".amr")) {
                    intent.putExtra("need_net_down", false);
                }
                // The adapter's tag travels with the request alongside the model.
                intent.putExtra("service_tag", tag);
                context.startService(intent);
            }
        });

        return view;
    }

    public abstract View getTopicSoundView();
    
    public abstract View getReplySoundView();

    /**
     * Takes a status update for a sound and checks the last row before the current one. The
     * matching stored model takes the new status, progress and position, and its row is redrawn. A
     * sound matching neither row is ignored.
     */
    public void updateReceivePlayImg(SoundModel soundModel, int audioClickStatus) {
        if (soundModel != null) {
            if (lastSoundModel != null
                    && soundModel.getSoundPath().equals(lastSoundModel.getSoundPath())) {
                MCLogUtil.i("BaseSoundListAdapter", "update last");
                // A duration above 0 shows as seconds followed by two apostrophes, e.g. 12 becomes
                // 12''; 0 or less blanks the text.
                if (soundModel.getSoundTime() > 0) {
                    lastAudioAdapterHolder.getTimeText().setText(soundModel.getSoundTime() + "''");
                } else {
                    lastAudioAdapterHolder.getTimeText().setText("  ");
                }
                lastSoundModel.setPalyStatus(soundModel.getPalyStatus());
                lastSoundModel.setPlayProgress(soundModel.getPlayProgress());
                lastSoundModel.setCurrentPosition(soundModel.getCurrentPosition());
                updatePlayImg(lastSoundModel, lastAudioAdapterHolder, audioClickStatus);
            } else if (currSoundModel != null
                    && soundModel.getSoundPath().equals(currSoundModel.getSoundPath())) {
                if (soundModel.getSoundTime() > 0) {
                    currAudioAdapterHolder.getTimeText().setText(soundModel.getSoundTime() + "''");
                } else {
                    currAudioAdapterHolder.getTimeText().setText("  ");
                }
                MCLogUtil.i("BaseSoundListAdapter", "update curr");
                currSoundModel.setPalyStatus(soundModel.getPalyStatus());
                currSoundModel.setPlayProgress(soundModel.getPlayProgress());
                currSoundModel.setCurrentPosition(soundModel.getCurrentPosition());
                updatePlayImg(currSoundModel, currAudioAdapterHolder, audioClickStatus);
            }
        }
    }

    /**
     * When a row is rebuilt, the new SoundModel for the current path copies the stored status,
     * progress and position and replaces the stored one, along with the new holder. Later updates
     * then go to the visible row instead of the discarded one. The last row is not restored here.
     */
    protected void updateDetailPlayImg(final SoundModel soundModel,
            final PostsAudioAdapterHolder audioAdapterHolder) {
        if (currSoundModel != null
                && soundModel.getSoundPath().equals(currSoundModel.getSoundPath())) {
            soundModel.setPalyStatus(currSoundModel.getPalyStatus());
            soundModel.setPlayProgress(currSoundModel.getPlayProgress());
            soundModel.setCurrentPosition(currSoundModel.getCurrentPosition());
            currSoundModel = soundModel;
            currAudioAdapterHolder = audioAdapterHolder;
            updatePlayImg(currSoundModel, currAudioAdapterHolder, AUDIO_CLICK_NO);
        }
    }

    /**
     * Status 8 shows the download bar, and 2 shows the suspend icon and animates. Every other
     * status shows the play icon with the bar hidden, and 5 also shows the
     * mc_forum_audio_play_error toast when the update follows a tap.
     */
    protected void updatePlayImg(SoundModel soundModel, PostsAudioAdapterHolder audioAdapterHolder,
            int audioClickStatus) {
        MCLogUtil.i("BaseSoundListAdapter", "soundModel.getPalyStatus() = " + soundModel.getPalyStatus());
        if (soundModel.getPalyStatus() == 8) {
            audioAdapterHolder.getPlayStautsImg().setImageResource(
                    resource.getDrawableId("mc_forum_voice_chat_play"));
            audioAdapterHolder.getDownProgressBar().show();
        } else if (soundModel.getPalyStatus() == 1) {
            audioAdapterHolder.getPlayStautsImg().setImageResource(
                    resource.getDrawableId("mc_forum_voice_chat_play"));
            audioAdapterHolder.getDownProgressBar().hide();
        } else if (soundModel.getPalyStatus() == 3) {
            audioAdapterHolder.getPlayStautsImg().setImageResource(
                    resource.getDrawableId("mc_forum_voice_chat_play"));
            audioAdapterHolder.getDownProgressBar().hide();
        } else if (soundModel.getPalyStatus() == 2) {
            audioAdapterHolder.getPlayStautsImg().setImageResource(
                    resource.getDrawableId("mc_forum_voice_chat_suspend"));
            audioAdapterHolder.getDownProgressBar().hide();
            // Progress picks the animation frame in a cycle of three: e.g. 7 % 3 = 1 selects img2.
            // A negative progress gives a negative remainder and falls through to img0.
            int currentStatus = soundModel.getPlayProgress() % 3;
            switch (currentStatus) {
            case 0:
                audioAdapterHolder.getPlayingImg().setImageResource(
                        resource.getDrawableId("mc_forum_voice_chat_img1"));
                break;
            case 1:
                audioAdapterHolder.getPlayingImg().setImageResource(
                        resource.getDrawableId("mc_forum_voice_chat_img2"));
                break;
            case 2:
                audioAdapterHolder.getPlayingImg().setImageResource(
                        resource.getDrawableId("mc_forum_voice_chat_img3"));
                break;
            default:
                audioAdapterHolder.getPlayingImg().setImageResource(
                        resource.getDrawableId("mc_forum_voice_chat_img0"));
                break;
            }
        } else if (soundModel.getPalyStatus() == 4) {
            audioAdapterHolder.getPlayStautsImg().setImageResource(
                    resource.getDrawableId("mc_forum_voice_chat_play"));
            audioAdapterHolder.getDownProgressBar().hide();
        } else if (soundModel.getPalyStatus() == 5) {
            audioAdapterHolder.getPlayStautsImg().setImageResource(
                    resource.getDrawableId("mc_forum_voice_chat_play"));
            audioAdapterHolder.getDownProgressBar().hide();
            if (audioClickStatus == AUDIO_CLICK_YES) {
                Toast.makeText(context, resource.getString("mc_forum_audio_play_error"), Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            audioAdapterHolder.getPlayStautsImg().setImageResource(
                    resource.getDrawableId("mc_forum_voice_chat_play"));
            audioAdapterHolder.getDownProgressBar().hide();
        }
    }

    /**
     * Both tracked rows are redrawn with status 1, which shows the play icon with the bar hidden.
     * All references are then dropped so a later tap does not move a stale row into last.
     */
    public void resetPlayStatus() {
        if (currSoundModel != null) {
            currSoundModel.setPalyStatus(1);
            updatePlayImg(currSoundModel, currAudioAdapterHolder, AUDIO_CLICK_NO);
        }
        if (lastSoundModel != null) {
            lastSoundModel.setPalyStatus(1);
            updatePlayImg(lastSoundModel, lastAudioAdapterHolder, AUDIO_CLICK_NO);
        }
        currSoundModel = null;
        currAudioAdapterHolder = null;

        lastSoundModel = null;
        lastAudioAdapterHolder = null;
    }
    
    /**
     * Sends status 6 to MediaService with no sound model attached.
     */
    public void onStop() {
        Intent intent = new Intent(context, MediaService.class);
        intent.putExtra("service_status", 6);
        context.startService(intent);
    }
    
}
