/*
 * Callback for a poll task: a pre-execute hook, then success with the poll items, or failure.
 */
package com.brasanix.base.activity.delegate;

import com.brasanix.forum.android.model.PollItemModel;

import java.util.List;

public interface UserPollTaskDelegate {
	
	public void onPreExecute();

	public void executeSuccess(List<PollItemModel> pollItems);

	public void executeFail();
}
