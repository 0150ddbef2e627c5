package com.brasanix.base.activity;

import android.content.Intent;

import com.brasanix.base.activity.helper.MCSelectImageHelper;
import com.brasanix.forum.android.model.UploadPictureModel;

/**
 * Publishing under one of a board's classified entries (extras classificationTop_id and
 * classificationTop_name with the board's extras): the publish screen opened on that board.
 * The home publish menu's quick entries open it with RapidPublishType (album, camera or voice):
 * the board is chosen first, then the album picker, the camera or the voice panel opens; the
 * album's pick is kept under the "rapidPublish" name.
 */
public class ClassifyTopicActivity extends PublishTopicActivity {

    /** The quick entry's mode, 0 once its action has started or for a plain new topic. */
    private int rapidPublishType;

    @Override
    protected void initData() {
        super.initData();
        rapidPublishType = getIntent().getIntExtra(RAPID_PUBLISH_TYPE, 0);
        if (rapidPublishType != 0) {
            // The picker files its picks under RAPID_PUBLISH for this screen; picks of an earlier
            // quick publish are dropped.
            MCSelectImageHelper.getInstance().setCurrentActivityName(RAPID_PUBLISH);
            MCSelectImageHelper.getInstance().getSelectRapidPublishMap().clear();
        }
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        if (rapidPublishType != 0) {
            // Opens the board chooser at once; the quick action waits for its answer in
            // onActivityResult.
            selectBoardImg.performClick();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the board chooser answers with SELECT_BOARD
        if (resultCode == SELECT_BOARD && boardId > 0 && rapidPublishType != 0) {
            int type = rapidPublishType;
            // Cleared before acting, so choosing another board later does not open the album,
            // camera or voice panel again.
            rapidPublishType = 0;
            if (type == RAPID_PUBLISH_lOCAL_PIC) {
                localPhotoListener();
            } else if (type == RAPID_PUBLISH_CAMERA) {
                cameraPhotoListener();
            } else if (type == RAPID_PUBLISH_VOICE) {
                changeKeyboardState(AUDIO_STATE_SHOW);
            }
        }
    }

    @Override
    protected void onResume() {
        MCSelectImageHelper helper = MCSelectImageHelper.getInstance();
        if (helper.isClickFinish() && RAPID_PUBLISH.equals(helper.getCurrentActivityName())) {
            // Cleared so a later resume does not add the same picks again.
            helper.setClickFinish(false);
            for (UploadPictureModel model : helper.getSelectRapidPublishMap().values()) {
                // Pictures already on the screen, keyed by path, are not added twice.
                if (!picMap.containsKey(model.getPicPath())) {
                    updateUIAfterUpload(model);
                }
            }
        }
        super.onResume();
    }
}
