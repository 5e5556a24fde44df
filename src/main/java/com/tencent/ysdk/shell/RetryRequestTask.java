/*
 * Runs the delayed after-pay retry, calling requestMsgs again with the scene and error code saved
 * in the AfterPayCallback.
 */
package com.tencent.ysdk.shell;

class RetryRequestTask implements Runnable {
	final AfterPayCallback callback;

	RetryRequestTask(AfterPayCallback callback1) {
		this.callback = callback1;
	}

	@Override
	public void run() {
		YsdkLog.debug("DataSourceAfterPay", "requestMsgs retry");
		AfterPayCallback callback = this.callback;
		callback.afterPayReceiver.requestMsgs(callback.scene,
				callback.errorCode);
	}
}
