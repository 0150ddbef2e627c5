/*
 * Sends chat messages in the background and reports the outcome to listeners, which are kept in a
 * map keyed by a hash string. Text is sent straight away. Audio and image content is first
 * uploaded as an attachment, and its local path is then replaced by the path the server returns. A
 * failed upload is saved to the database with status -2. Status is set to -1 before the background
 * work starts. Listeners registered through registListener are later found through the tempHash
 * given to sendMessage, so both keys must agree.
 */
package com.brasanix.base.msg.activity.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.service.HeartMsgService;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.HeartMsgServiceImpl;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.ImageUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class SendMessageHelper {

    /**
     * Single shared instance, created on the first call to getInstance.
     */
    private static SendMessageHelper helper;
    /**
     * Maps a message hash to its listener. The map is not synchronized: entries are used from the
     * main thread in the task's callbacks and also through the public methods.
     */
    private Map<String, UpdateSendViewListener> monitorList = new HashMap<String, UpdateSendViewListener>();
    private HeartMsgService heartMsgService;
    private PostsService postsService;
    private Context context;

    private SendMessageHelper(Context context) {
        heartMsgService = new HeartMsgServiceImpl(context);
        postsService = new PostsServiceImpl(context);
        this.context = context;
    }

    /**
     * Builds the helper from the application context, which can outlive the caller, and returns
     * that same object on every later call.
     */
    public static synchronized SendMessageHelper getInstance(Context context) {
        if (helper == null) {
            helper = new SendMessageHelper(context.getApplicationContext());
        }
        return helper;
    }

    /**
     * A null model gives "". Otherwise the key is the MD5 of content followed by time. Example:
     * content "hi" and time 5 hash the string "hi5".
     */
    public String getHash(HeartMsgModel msgModel) {
        String result = "";
        if (msgModel != null) {
            result = msgModel.getContent() + msgModel.getTime();
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(result.getBytes());
                // BigInteger is signed, so the hex string can start with "-" and drops leading
                // zeros. If MD5 is unavailable, the key stays the plain content+time string.
                result = new BigInteger(digest.digest()).toString(16);
            } catch (NoSuchAlgorithmException e) {
            }
        }
        return result;
    }

    /**
     * Only the first listener for a given hash is kept; registering again under the same key is
     * ignored.
     */
    public void registListener(UpdateSendViewListener listener, HeartMsgModel msgModel) {
        String keyStr = getHash(msgModel);
        if (!monitorList.containsKey(keyStr)) {
            monitorList.put(keyStr, listener);
        }
    }

    /**
     * A non-empty tempHash is used as the key. Otherwise the key is recomputed from the model.
     */
    public void removeListener(HeartMsgModel msgModel, String tempHash) {
        String keyStr = "";
        if (StringUtil.isEmpty(tempHash)) {
            keyStr = getHash(msgModel);
        } else {
            keyStr = tempHash;
        }
        if (monitorList.containsKey(keyStr)) {
            monitorList.remove(keyStr);
        }
    }

    /**
     * Each call starts a new AsyncTask, so concurrent sends run independently.
     */
    public void sendMessage(HeartMsgModel msgModel, long chatUserId, long currUserId, String tempHash) {
        new SendTask(msgModel, chatUserId, currUserId, tempHash).execute();
    }

    /**
     * Changes the given model in place, saves it to the database with status -2, and returns that
     * same object.
     */
    private HeartMsgModel getFailModel(HeartMsgModel msgModel, String errorCode, long chatUserId,
            long currUserId, String tempHash) {
        msgModel.setErrorCode(errorCode);
        msgModel.setStatus(-2);
        heartMsgService.saveMessageToDB(msgModel, chatUserId, currUserId, tempHash);
        return msgModel;
    }


    private class SendTask extends AsyncTask<Void, Integer, HeartMsgModel> {

        private HeartMsgModel msgModel;
        private long chatUserId;
        private long currUserId;
        private  String  tempHash;

        public SendTask(HeartMsgModel msgModel, long chatUserId, long currUserId, String tempHash) {
            this.msgModel = msgModel;
            this.chatUserId = chatUserId;
            this.currUserId = currUserId;
            this.tempHash = tempHash;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the model already shows status -1
            // while the upload is in progress.
            msgModel.setStatus(-1);
        }

        @Override
        protected HeartMsgModel doInBackground(Void... params) {
            // Only "text", "audio" and "image" are handled. Any other type returns the model
            // unchanged, without sending or saving it.
            if ("text".equals(msgModel.getType())) { // 文本
                heartMsgService.sendMessage(msgModel, chatUserId, currUserId, tempHash);
            } else if ("audio".equals(msgModel.getType())) { // 音频
                if (StringUtil.isEmpty(msgModel.getContent())) {
                    return getFailModel(msgModel, "error", chatUserId, currUserId, tempHash);
                }
                // An empty content path fails with code "error" before any upload. After that,
                // content holds the local file path.
                String uploadJson = postsService.createUploadJson("audio", msgModel.getContent(),
                        -1, -1, "pm");
                UploadPictureModel audioModel = postsService.uploadAttachment(uploadJson,
                        msgModel.getContent(), "");
                if (audioModel != null && audioModel.getRs() == 1
                        && StringUtil.isEmpty(audioModel.getErrorCode())) {
                    // The uploaded path replaces the local one, and the sound model is updated to
                    // match, so the message that is sent points at the server copy.
                    msgModel.setContent(audioModel.getPicPath());
                    if (msgModel.getSoundModel() != null) {
                        msgModel.getSoundModel().setSoundPath(msgModel.getContent());
                    }
                } else {
                    // If the upload response is null, the failure is saved with a null error code.
                    return getFailModel(msgModel, audioModel == null ? null : audioModel.getErrorCode(),
                            chatUserId, currUserId, tempHash);
                }
                heartMsgService.sendMessage(msgModel, chatUserId, currUserId, tempHash);
            } else if ("image".equals(msgModel.getType())) { // 图片
                try {
                    if (StringUtil.isEmpty(msgModel.getContent())) {
                        return getFailModel(msgModel, "error", chatUserId, currUserId, tempHash);
                    }
                    // Includes the leading "/". With no "/", lastIndexOf is -1 and substring
                    // throws, which is caught below and marks the model as failed.
                    String picName = msgModel.getContent().substring(
                            msgModel.getContent().lastIndexOf("/"), msgModel.getContent().length());
                    // Compresses the local image, with 800 as the size argument. The upload path
                    // is the returned path plus picName, with every space removed.
                    String imagePath = ImageUtil.compressBitmap(msgModel.getContent(), 800, context);
                    String uploadJson = postsService.createUploadJson("image", picName, -1, -1,
                            "pm");
                    UploadPictureModel pictureModel = postsService.uploadImage(
                            (imagePath + picName).replace(" ", ""), uploadJson, currUserId, -1,
                            "");
                    if (pictureModel != null && pictureModel.getRs() == 1
                            && StringUtil.isEmpty(pictureModel.getErrorCode())) {
                        msgModel.setContent(pictureModel.getPicPath());
                    } else {
                        return getFailModel(msgModel, pictureModel == null ? null : pictureModel.getErrorCode(),
                                chatUserId, currUserId, tempHash);
                    }
                    heartMsgService.sendMessage(msgModel, chatUserId, currUserId, tempHash);
                } catch (Exception e) {
                    e.printStackTrace();
                    return getFailModel(msgModel, "error", chatUserId, currUserId, tempHash);
                }
            }
            // Text, and uploads that succeed, reach this point after sendMessage has been called
            // on the service.
            return msgModel;
        }

        @Override
        protected void onPostExecute(HeartMsgModel result) {
            super.onPostExecute(result);
            // Looks up the listener by tempHash, not by getHash. sendSucc is called even when the
            // model was marked failed, so the listener must read its status (-2 for a failure).
            if ( monitorList.get(tempHash) != null) {
                monitorList.get(tempHash).sendSucc(msgModel);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Looks up the listener by the computed hash rather than by tempHash.
            String keyStr = getHash(msgModel);
            monitorList.get(keyStr).updateProgress(values[0]);
        }

    }

    /**
     * Callbacks are made on the main thread from the task's progress and completion stages.
     */
    public interface UpdateSendViewListener {
        void updateProgress(int progress);

        void sendSucc(HeartMsgModel msgModel);
    }
}
