/*
 * Callback that receives a BaseModel when an operation is executed.
 */
package com.brasanix.base.activity.delegate;

import com.brasanix.forum.android.model.BaseModel;

public interface SupportExecuteDelegate {
	public void execute(BaseModel baseModel);
}
