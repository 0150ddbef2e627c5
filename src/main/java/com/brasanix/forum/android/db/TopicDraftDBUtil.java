/*
 * Saves, loads and deletes topic drafts in the topic_draft table through one shared instance. Each
 * method opens the database through the base class, runs one query or write, and closes it again
 * in a finally block, so a failure comes back as a null or false return rather than an exception.
 * updateDraft writes a draft's fields and four flags taken from its SettingModel, and
 * getTopicDraft rebuilds both objects from the same row.
 */
package com.brasanix.forum.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.brasanix.forum.android.db.constant.TopicDraftDBConstant;
import com.brasanix.forum.android.model.SettingModel;
import com.brasanix.forum.android.model.TopicDraftModel;

public class TopicDraftDBUtil extends BaseDBUtil implements TopicDraftDBConstant {
	
	/**
	 * Created on the first getInstance call and then shared by every caller.
	 */
	private static TopicDraftDBUtil topicDraftDBUtil;
	
	protected TopicDraftDBUtil(Context ctx) {
		super(ctx);
	}
	
	/**
	 * Synchronized so two threads cannot both see null and build two instances; the Context from
	 * the first call is the one kept, and later ones are ignored.
	 */
	public static synchronized TopicDraftDBUtil getInstance(Context ctx) {
		if (topicDraftDBUtil == null) {
			topicDraftDBUtil = new TopicDraftDBUtil(ctx);
		}
		return topicDraftDBUtil;
	}
	
	/**
	 * Reads the draft with the given id.
	 * @return the draft, or null if it is missing or cannot be read
	 */
	public TopicDraftModel getTopicDraft(long id) {
		TopicDraftModel topicDraftModel = null;
		Cursor cursor = null;
		try {
			openReadableDB();
			// Columns are read below by position 0 to 11, so the result depends on the table's
			// column order rather than on column names.
			cursor = readableDatabase.query("topic_draft", null, "id = ? ", 
					new String[] {id + ""}, null, null, null);
			// With no matching row the loop never runs and null is returned; if several rows share
			// the id, the last one read wins.
			while (cursor.moveToNext()) {
				topicDraftModel = new TopicDraftModel();
				topicDraftModel.setId(cursor.getLong(0));
				topicDraftModel.setBoardId(cursor.getLong(1));
				topicDraftModel.setBoardName(cursor.getString(2));
				topicDraftModel.setTypeName(cursor.getString(3));
				topicDraftModel.setTitle(cursor.getString(4));
				topicDraftModel.setContent(cursor.getString(5));
				topicDraftModel.setAid(cursor.getString(6));
				topicDraftModel.setVoteString(cursor.getString(7));
				SettingModel isCheckedSettingModel = new SettingModel();
				isCheckedSettingModel.setIsHidden(cursor.getInt(8));
				isCheckedSettingModel.setIsAnonymous(cursor.getInt(9));
				isCheckedSettingModel.setIsOnlyAuthor(cursor.getInt(10));
				isCheckedSettingModel.setAllowPostAttachment(cursor.getInt(11));
				topicDraftModel.setIsCheckedSettingModel(isCheckedSettingModel);
			}
		} catch (Exception e) {
			// Any failure, even after a row was mapped, yields null, so callers cannot tell a read
			// error from a missing draft.
			topicDraftModel = null;
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeReadableDB();
		}
		return topicDraftModel;
	}

	public boolean updateDraft(TopicDraftModel topicDraftModel) {
		boolean isSucceed = true;
		try {
			openWriteableDB();
			ContentValues initialValues = new ContentValues();
			initialValues.put("id", topicDraftModel.getId());
			initialValues.put("boardId", topicDraftModel.getBoardId());
			initialValues.put("boardName", topicDraftModel.getBoardName());
			initialValues.put("typeName", topicDraftModel.getTypeName());
			initialValues.put("title", topicDraftModel.getTitle());
			initialValues.put("content", topicDraftModel.getContent());
			initialValues.put("aid", topicDraftModel.getAid());
			initialValues.put("vote", topicDraftModel.getVoteString());
			// A draft without a SettingModel throws here, and the catch turns that into a false
			// return.
			initialValues.put("checkishidden", topicDraftModel.getIsCheckedSettingModel().getIsHidden());
			initialValues.put("checkisanonymous", topicDraftModel.getIsCheckedSettingModel().getIsAnonymous());
			initialValues.put("checkisonlyauthor", topicDraftModel.getIsCheckedSettingModel().getIsOnlyAuthor());
			initialValues.put("checkallowPostAttachment", topicDraftModel.getIsCheckedSettingModel().getAllowPostAttachment());
			// Checks for a row with this id first, then inserts or updates; insertOrThrow makes an
			// insert failure land in the catch instead of passing silently.
			if (!isRowExisted(writableDatabase, "topic_draft", "id", topicDraftModel.getId())) {
				writableDatabase.insertOrThrow("topic_draft", null, initialValues);
			} else {
				writableDatabase.update("topic_draft", initialValues, "id=" + topicDraftModel.getId(), null);
			}
		} catch (Exception e) {
			isSucceed = false;
			e.printStackTrace();
		} finally {
			closeWriteableDB();
		}
		return isSucceed;
	}
	
	public boolean deleteDraft(long id) {
		boolean isSucceed = true;
		try {
			openWriteableDB();
			// The count of deleted rows is not checked, so deleting an id that does not exist
			// still returns true.
			writableDatabase.delete("topic_draft", "id= ?",
					new String[] { id + "" });
		} catch (Exception e) {
			isSucceed = false;
			e.printStackTrace();
		} finally {
			closeWriteableDB();
		}
		return isSucceed;
	}	
	
	public boolean delteTopicDraftList() {
		return removeAllEntries("topic_draft");
	}

}
