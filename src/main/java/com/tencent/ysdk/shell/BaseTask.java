package com.tencent.ysdk.shell;

/**
 * The task and callback stay null until their setters run.
 */
public abstract class BaseTask implements Runnable{

	protected TaskInfo task;

	public void setTask(TaskInfo task) {
		this.task = task;
	}

	protected TaskListener callback;
	
	public void setCallback(TaskListener callback) {
		this.callback = callback;
	}
	
	public abstract void onStatusChanged(int statusCode);
}
