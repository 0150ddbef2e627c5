/*
 * Builds the row itself: a padded text with the board's name, centred vertically, on the
 * background resource "mc_forum_board_sort_item_bg". The context passed in must be the chooser
 * Activity, because the click casts it to Activity to set the result and close it. The board's
 * topic types come from the settings model's map of per-board settings. When any link in that
 * chain is null, the list stays empty.
 */
package com.brasanix.base.activity.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.model.ClassficationTypeModel;
import com.brasanix.forum.android.model.SettingModel;

import java.util.ArrayList;

/**
 * One board of the board chooser. Tapping it answers the chooser's caller with result code 4: the
 * board in "select_board_name" and the board's topic types in "classficationModelTypeListStr"
 * (empty when the settings have none for it), then closes the chooser.
 */
public class MCBoardSortView extends TextView {

    private static final int RESULT_SELECT_BOARD = 4;

    public MCBoardSortView(final Context context, final BoardModel boardModel,
            final SettingModel settingModel) {
        super(context);
        MCResource resource = MCResource.getInstance(context);
        setText(boardModel.getBoardName());
        setGravity(Gravity.CENTER_VERTICAL);
        // Ten density-independent pixels turned into pixels: at a density of 2.0 this is 20 px on
        // each side.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setBackgroundResource(resource.getDrawableId("mc_forum_board_sort_item_bg"));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new list on each tap, so a second tap does not add the types twice.
                ArrayList<ClassficationTypeModel> types = new ArrayList<ClassficationTypeModel>();
                if (settingModel != null) {
                    // The per-board settings are looked up by the board id narrowed to int.
                    SettingModel boardSetting = settingModel.getSettingModelHash()
                            .get((int) boardModel.getBoardId());
                    if (boardSetting != null && boardSetting.getTopicSettingModel() != null
                            && boardSetting.getTopicSettingModel().getClassficationTypeList() != null) {
                        types.addAll(boardSetting.getTopicSettingModel().getClassficationTypeList());
                    }
                }
                Intent data = new Intent();
                data.putExtra("select_board_name", boardModel);
                // An ArrayList goes through the Serializable overload of putExtra.
                data.putExtra("classficationModelTypeListStr", types);
                Activity activity = (Activity) context;
                // The result is set before finish so the closing screen delivers it to the
                // caller's onActivityResult.
                activity.setResult(RESULT_SELECT_BOARD, data);
                activity.finish();
            }
        });
    }
}
