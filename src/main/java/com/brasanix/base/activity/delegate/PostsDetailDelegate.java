/*
 * Callback contract for a task: a pre-execute hook, then success or failure.
 */
package com.brasanix.base.activity.delegate;

public interface PostsDetailDelegate {

	public void onPreExecute();

	public void executeSuccess();

	public void executeFail();
}
