package com.tencent.ysdk.shell;

/**
 * The pool and listener stay null until their setters run.
 */
public abstract class BaseTask implements Runnable{

	protected IoPool pool;

	public void setIoPool(IoPool pool) {
		this.pool = pool;
	}

	protected TaskListener listener;
	
	public void setListener(TaskListener listener) {
		this.listener = listener;
	}
	
	public abstract void onProgress(int count);
}
