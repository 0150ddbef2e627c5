/*
 * Declares no members of its own; everything comes from BaseTextHolder.
 */
package com.brasanix.base.topic.detail.activity.adapter.holder;

public class BaseTopicDownloadHolder extends BaseTextHolder {

}
