package com.brasanix.base.activity;

import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.brasanix.android.util.RecordMp3Util;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.util.MCLibIOUtil;
import com.brasanix.forum.android.util.StringUtil;

/**
 * The publish screens' voice: held down, the record button of the audio panel records into this
 * screen's temp file; before the post is sent the recording is uploaded (UploadAudioFileAsyncTask)
 * and audioPath becomes its url on the server, then uploadAudioSucc sends the post.
 */
public abstract class BasePublishTopicActivityWithAudio extends BasePublishTopicActivity {

    /** The temp file of the recording; "{0}" is the screen's draft slot. */
    protected String audioTempFileName = "audio_record_publish_temp{0}.mp3";

    /**
     * True only after a hold of one whole second or more; set again on every release.
     */
    protected boolean hasAudio = false;

    /** The recording's local file, after the upload its url. */
    protected String audioPath;

    /** Seconds. */
    protected int audioDuration;

    protected UploadAudioFileAsyncTask uploadAudioFileAsyncTask;

    private RecordMp3Util recordMp3;

    private long recordStart;

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        Button recordBtn = (Button) findViewById(resource.getViewId("mc_forum_press_record_btn"));
        if (recordBtn == null) {
            return;
        }
        recordBtn.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Each press starts a new recorder on the same temp path, so a new recording
                    // replaces the last one.
                    recordMp3 = new RecordMp3Util(getAudioTempPath(), 8000);
                    recordMp3.start(1);
                    recordStart = System.currentTimeMillis();
                } else if ((event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) && recordMp3 != null) {
                    recordMp3.stop();
                    recordMp3 = null;
                    // Whole seconds, rounded down: a 1900 ms hold counts 1, a 900 ms hold counts 0
                    // and is refused below.
                    audioDuration = (int) ((System.currentTimeMillis() - recordStart) / 1000);
                    hasAudio = audioDuration >= 1;
                    if (!hasAudio) {
                        warnMessageById("mc_forum_warn_recorder_min_len");
                    }
                }
                // Consuming every event keeps the button's own press and click handling from
                // running.
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen mid-press stops the recorder, which no ACTION_UP will otherwise
        // reach.
        if (recordMp3 != null) {
            recordMp3.stop();
            recordMp3 = null;
        }
        super.onDestroy();
    }

    protected String getAudioTempPath() {
        return MCLibIOUtil.getAudioCachePath(this) + audioTempFileName;
    }

    /**
     * Sends the post once the recording, if any, is uploaded; the screens override it.
     */
    protected void uploadAudioSucc() {
    }

    /**
     * Uploads the recording; on success audioPath is its url and uploadAudioSucc runs.
     */
    protected class UploadAudioFileAsyncTask extends AsyncTask<Void, Void, UploadPictureModel> {

        @Override
        protected void onPreExecute() {
            // Reset to the local file each time, so a retry after an upload that turned audioPath
            // into a url sends the file again.
            audioPath = getAudioTempPath();
            showProgressDialog("mc_forum_warn_update_recored", this);
        }

        @Override
        protected UploadPictureModel doInBackground(Void... params) {
            return postsService.uploadImage(audioPath, postsService.createUploadJson("audio",
                    audioPath, boardId, 0, "forum"), 0, boardId, "");
        }

        @Override
        protected void onPostExecute(UploadPictureModel result) {
            hideProgressDialog();
            if (result == null || !StringUtil.isEmpty(result.getErrorCode())
                    || StringUtil.isEmpty(result.getPicPath())) {
                // publishIng is cleared so the post can be sent again; audioPath stays the local
                // file.
                publishIng = false;
                warnMessageById("mc_forum_warn_update_fail");
                return;
            }
            audioPath = result.getPicPath();
            uploadAudioSucc();
        }
    }
}
