/*
 * Inherits the single topicInfoImg slot of BaseVideoHolder and adds nothing.
 */
package com.brasanix.base.topic.detail.activity.adapter.holder;

public class BaseTopicVideoHolder extends BaseVideoHolder {

}
