package com.brasanix.base.activity;

/**
 * The quick publish from a board's topic list: the publish screen opened on that board, with its
 * classification types (extras boardId, boardName, classificationType_list, isOnlyTopicType).
 */
public class RapidPublishTopicActivity extends PublishTopicActivity {
}
