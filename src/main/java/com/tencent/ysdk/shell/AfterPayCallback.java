/*
 * Handles the response to an after-pay message request: it reports the raw response, stores the
 * returned items on the receiver and posts message 4 to dispatch them. When a broadcast-triggered
 * request returns no items, it schedules one delayed retry.
 */
package com.tencent.ysdk.shell;

class AfterPayCallback implements ResultCallback2 {
	final AfterPayReceiver afterPayReceiver;
	final String scene;
	final String errorCode;

	AfterPayCallback(AfterPayReceiver receiver, String scene, String errCode) {
		this.afterPayReceiver = receiver;
		this.scene = scene;
		this.errorCode = errCode;
	}

	public void handleResponse(PushResult result) {

		afterPayReceiver.handlePushResponse(result);
		if (result.ret == 0) {
			afterPayReceiver.pendingMsgs = result.msgItems;
			afterPayReceiver.handler.sendEmptyMessage(4);

			// retry once when a broadcast-triggered request returned no messages
			if (afterPayReceiver.pendingMsgs.isEmpty()
					&& afterPayReceiver.receivedBroadcast) {
				// Clearing the flag first means a retry that also returns nothing schedules no
				// further retry. After 5000 ms, RetryRequestTask repeats the request with the same
				// scene and error code.
				afterPayReceiver.receivedBroadcast = false;

				TaskExecutor.getInstance().executeDelayed(new RetryRequestTask(this), 5000);
			}
		} else {
			YsdkLog.info("YSDK MSGBOX", "get bad response");
		}
	}

	@Override
	public void onResponse(Object response) {
		handleResponse((PushResult) response);
	}
}
