package com.brasanix.base.activity;

/**
 * Publishing a poll topic from a board's topic list (extras boardId and boardName): the publish
 * screen opened on that board.
 */
public class PublishPollTopicActivity extends PublishTopicActivity {
}
