package com.brasanix.forum.android.db.constant;

/**
 * The draft table of the main database (created by DBOpenHelper).
 */
public interface TopicDraftDBConstant {

    /**
     * Renaming this does not rename an existing table, so drafts already stored under the old name
     * stay in that table.
     */
    String TABLE_TOPIC_DRAFT = "topic_draft";
}
