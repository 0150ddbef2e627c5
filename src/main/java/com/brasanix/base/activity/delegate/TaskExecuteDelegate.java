/*
 * Callback for a task outcome: success carries a message string, failure carries nothing.
 */
package com.brasanix.base.activity.delegate;

public interface TaskExecuteDelegate {
	public void executeSuccess(String mess);
	public void executeFail();
}
