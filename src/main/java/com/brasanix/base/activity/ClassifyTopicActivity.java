package com.brasanix.base.activity;

/**
 * Publishing under one of a board's classified entries (extras classificationTop_id and
 * classificationTop_name with the board's extras): the publish screen opened on that board.
 */
public class ClassifyTopicActivity extends PublishTopicActivity {
}
