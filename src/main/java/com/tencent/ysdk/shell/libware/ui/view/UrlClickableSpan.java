/*
 * A clickable text span that opens a PhoneStatementDialog for its URL over the current activity.
 * Its draw state removes the underline and sets the text and background colors to 0, which is
 * fully transparent ARGB.
 */
package com.tencent.ysdk.shell.libware.ui.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.tencent.ysdk.shell.DialogUtils;
import com.tencent.ysdk.shell.PhoneStatementDialog;
import com.tencent.ysdk.shell.framework.YsdkCore;

public class UrlClickableSpan extends ClickableSpan {
	private String url;

	public UrlClickableSpan(String u) {
		this.url = u;
	}

	@Override
	public void onClick(View widget) {
		PhoneStatementDialog dialog = new PhoneStatementDialog(YsdkCore
				.getInstance().getCurrentActivity(), url);
		DialogUtils.showDialog(dialog);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(false);
		ds.bgColor = 0;
		ds.setColor(0);
	}
}
