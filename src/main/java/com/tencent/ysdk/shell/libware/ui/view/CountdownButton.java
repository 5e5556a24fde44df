/*
 * A TextView used as a button that, when clicked while idle, starts a 30-second countdown and
 * appends the remaining seconds to its original label. A java.util.Timer ticks once per second on
 * its own thread. Each tick hands the label update to the current activity's UI thread. At zero,
 * the tick cancels the timer and restores the text, the color and the counting flag. That flag,
 * shared by the click handler, start, stop and the tick, decides whether a click restarts the
 * countdown or is only reported.
 */
package com.tencent.ysdk.shell.libware.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tencent.ysdk.shell.Logger2;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownButton extends TextView {
	private static final int NORMAL_COLOR = Color.parseColor("#ff0080ff");
	private static final int DISABLED_COLOR = Color.parseColor("#730080ff");

	private String originalText;
	private CountdownListener listener;

	private long startTime;
	private Timer timer;
	private CountdownTask timerTask;

	private boolean counting;

	public CountdownButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Captured once, after super has applied any layout text, so ticks can keep rebuilding the
		// label from it and the final tick can restore it.
		originalText = getText().toString();
		setTextColor(NORMAL_COLOR);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 倒计时中，只通知监听者，不重新开始计时
				if (counting) {
					if (listener != null) {
						listener.onCountdownClick(CountdownButton.this);
					}
					return;
				}
				// The countdown starts before onClick is called, so the listener already sees
				// counting set to true.
				startCountdown();
				if (listener != null) {
					listener.onClick(CountdownButton.this);
				}
			}
		});
	}

	public void setListener(CountdownListener listener) {
		this.listener = listener;
	}

	public synchronized void reset() {
		stopCountdown();
		setEnabled(false);
		setTextColor(DISABLED_COLOR);
		setText(originalText);
	}

	public synchronized void startCountdown() {
		counting = true;
		// Any earlier timer and task are cancelled so a restart never leaves two timers updating
		// the label.
		if (timer != null)
			timer.cancel();
		if (timerTask != null)
			timerTask.cancel();
		// A new Timer is needed because a cancelled Timer rejects further scheduling with
		// IllegalStateException.
		timer = new Timer();
		startTime = System.currentTimeMillis();
		timerTask = new CountdownTask();
		// A zero delay makes the first tick run at once and show "(30s)".
		timer.schedule(timerTask, 0, 1000);
		setTextColor(DISABLED_COLOR);
	}

	public synchronized void stopCountdown() {
		if (timer != null)
			timer.cancel();
		if (timerTask != null)
			timerTask.cancel();
		counting = false;
	}

	private class CountdownTask extends TimerTask {
		@Override
		public void run() {
			Activity act = YsdkCore.getInstance().getCurrentActivity();
			// Without a live activity the tick is skipped, but the timer keeps running, so updates
			// resume on a later tick.
			if (act == null || act.isFinishing()) {
				return;
			}
			act.runOnUiThread(new Runnable() {
				public void run() {
					// 30 秒倒计时
					long elapsed = System.currentTimeMillis() - startTime;
					// Example: 29,400 ms elapsed gives ceil(600 / 1000.0) = 1, shown as "(1s)";
					// 30,100 ms gives ceil(-0.1), which casts to 0.
					final int leaveSecond = (int) Math
							.ceil(((30 * 1000) - elapsed) / 1000.0);
					Logger2.debug("YSDK.Phone", "leaveSecond= " + leaveSecond);
					CountdownButton.this.setText(originalText + "(" + leaveSecond+ "s)");
					if(leaveSecond > 0) {
						return;
					}
					// The label was just set with "(0s)"; this block overwrites it with the plain
					// original text.
					if(timer != null) {
						timer.cancel();
						CountdownButton.this.setText(originalText);
						CountdownButton.this.setTextColor(NORMAL_COLOR);
						CountdownButton.this.counting = false;
					}
				}
			});
		}
	}

	public interface CountdownListener {
		void onClick(View view);
		void onCountdownClick(View view);
	}

}
