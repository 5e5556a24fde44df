/*
 * Callback contract: cancel, or receive an update carrying a target state and an IconView.
 */
package com.tencent.ysdk.shell;

public interface CancelableCallback {
	void cancel();
	void onUpdate(int transitionTargetState, IconView iconView);
}
