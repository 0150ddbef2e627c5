/*
 * Stores and restores a topic draft through TopicDraftDBUtil, keyed by draftId. After
 * super.onCreate, getDraft looks up the draft and, if one exists, asks whether to restore it into
 * the editor or to delete it. Leaving with save copies the title, content, board, type and setting
 * flags into a new TopicDraftModel, writes the live cached bitmaps to local files, then updates
 * the record. Leaving without save deletes the record. isSave records whether the last action
 * saved or deleted.
 */
package com.brasanix.base.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.forum.android.db.TopicDraftDBUtil;
import com.brasanix.forum.android.model.TopicDraftModel;
import com.brasanix.forum.android.util.MCLibIOUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.Set;

public abstract class BasePublishTopicActivityWithDraft extends BasePublishWithFriendActivity{
	
	private final String TAG = "BasePublishTopicActivityWithDraft";
	/**
	 * Key of the draft record, 0 by default; showSetVisibleLayout also reads it and treats the
	 * value 3 differently.
	 */
	protected long draftId = 0l;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate so the views and resource that the dialog and restoreView use
		// already exist; it reads whatever draftId holds at this point.
		getDraft(draftId);
	}

	@Override
	protected void exitNoSaveEvent() {
		deleteDraft(draftId);
		finish();
	}

	@Override
	protected void exitSaveEvent() {
		// A fresh model is passed, so any field saveAsDraft does not set keeps the model's
		// default.
		saveAsDraft(draftId, new TopicDraftModel());
		finish();
	}
	

	protected void getDraft(final long draftId){
		
		// A null result means no stored draft, and no dialog is shown.
		final TopicDraftModel draft  = TopicDraftDBUtil.getInstance(this).getTopicDraft(draftId);
		
		if(draft != null){
			AlertDialog.Builder draftAlert = new AlertDialog.Builder(this).setTitle(
					resource.getStringId("mc_forum_dialog_tip")).setMessage(
					resource.getStringId("mc_forum_warn_load_draft"));
			draftAlert.setPositiveButton(resource.getStringId("mc_forum_dialog_confirm"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					restoreView(draft);
				}
			});
			draftAlert.setNegativeButton(resource.getStringId("mc_forum_dialog_cancel"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton){
					deleteDraft(draftId);
					// Declining drops the stored record and also clears picMap.
					picMap.clear();
				}
			});
			draftAlert.show();
		}
	}
	
	protected void saveAsDraft(long id, TopicDraftModel draft) {
		isSave = true;
		String content = contentEdit.getText().toString();
		String title = "";
		// The title comes from titleEdit when initBoardId > 0 and from initTitilEdit otherwise;
		// restoreView mirrors this choice.
		if (initBoardId > 0) {
			title = titleEdit.getText().toString();
		}else {
			title=initTitilEdit.getText().toString();
		}
		

		draft.setId(id);
		draft.setBoardId(boardId);
		if (selectBoardImg != null) {
			draft.setBoardName(selectBoardImg.getText().toString());
		}else {
			draft.setBoardName("");
		}
		if (selectTypeImg != null && selectTypeImg.getVisibility() == View.VISIBLE) {
			draft.setTypeName(selectTypeImg.getText().toString());
		}else {
			draft.setTypeName("");
		}
		// Copied only when non-null, so a null flag leaves the model's own value in place.
		if(isCheckedSettingModel != null){
			draft.setIsCheckedSettingModel(isCheckedSettingModel);
		}
		
		
		draft.setTitle(title);
		draft.setContent(content);
		
		// imageCache holds weak references; entries whose bitmap was collected or recycled are
		// skipped and not written. Each other entry is saved as JPEG under basePath with relative
		// path LOCAL_PUBLISH_POSITION_DIR + key, e.g. key "a.jpg" gives LOCAL_PUBLISH_POSITION_DIR
		// + "a.jpg".
		Set<String> key = imageCache.keySet();
		String basePath = MCLibIOUtil.getBaseLocalLocation(this);
		for (String imgPath : key) {
			WeakReference<Bitmap> weakReference = imageCache.get(imgPath);
			if (weakReference != null) {
				Bitmap bitmap = weakReference.get();
				if (bitmap != null && !bitmap.isRecycled()) {
					String relativePath = MCConstant.LOCAL_PUBLISH_POSITION_DIR + imgPath;
					MCLibIOUtil.saveImageFile(this, bitmap, Bitmap.CompressFormat.JPEG, relativePath, basePath);
				}
			}
		}
		TopicDraftDBUtil.getInstance(this).updateDraft(draft);
	}

	protected void restoreView(TopicDraftModel draft) {
		
		String boardName = draft.getBoardName();
		boardId = draft.getBoardId();
		String typeName = draft.getTypeName();
		isCheckedSettingModel = draft.getIsCheckedSettingModel();
		
		// Runs after isCheckedSettingModel is restored, so the visibility options reflect the
		// draft.
		showSetVisibleLayout();
		if (selectBoardImg != null && !StringUtil.isEmpty(boardName)) {
			selectBoardImg.setText(boardName);
		}
		// The type label is filled and made visible only when the draft has a non-empty type name.
		if (!StringUtil.isEmpty(typeName)) {
			selectTypeImg.setText(typeName);
			selectTypeImg.setVisibility(View.VISIBLE);
		}
		
		String title = draft.getTitle();
		if (initBoardId > 0 || initTitilEdit == null) {
			titleEdit.setText(title);
		}else {
			initTitilEdit.setText(title);
		}

		draft.getAid();
		
		String[] s = draft.getContent().split("\u00df");
		for (int i = 0; i < s.length; i++) {
			if(s[i].indexOf('\u00e1') <= -1){
				int p = getContentEditText().getSelectionEnd();
				Editable editable = getContentEditText().getText();
				editable.insert(p, s[i]);
			}
		}
	}
	
	protected abstract String getAid();
	
	protected void deleteDraft(long id) {
		isSave = false;
		TopicDraftDBUtil.getInstance(this).deleteDraft(id);
	}
	
	protected void showSetVisibleLayout() {

		getSettingModel();

		// draftId 3 uses the post setting model with showCheckBox mode 2, and any other id uses
		// the topic setting model with mode 1; setVisible is shown only if visibleList is
		// non-empty afterwards.
		if (draftId == 3) {
			if (setVisibleGroup != null && settingModelPostInfo != null
					&& settingModelPostInfo.getPostSettingModel() != null) {
				showCheckBox(settingModelPostInfo, 2);
				if (visibleList.size() > 0) {
					setVisible.setVisibility(View.VISIBLE);
				} else {
					setVisible.setVisibility(View.GONE);
				}
			}
		} else {
			if (setVisibleGroup != null && settingModelPostInfo != null
					&& settingModelPostInfo.getTopicSettingModel() != null) {
				showCheckBox(settingModelPostInfo, 1);
				if (visibleList.size() > 0) {
					setVisible.setVisibility(View.VISIBLE);
				} else {
					setVisible.setVisibility(View.GONE);
				}
			}
		}
	}

}
