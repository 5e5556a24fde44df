/*
 * A LinearLayout that inflates a login button layout and looks up its icon and text children.
 * Resource ids for the layout and its children are resolved by name through ResUtil. The update
 * methods post their changes to this view's message queue, so they run on the UI thread. A
 * drawable that fails to load is logged instead of thrown.
 */
package com.tencent.ysdk.shell.libware.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ysdk.shell.Logger2;
import com.tencent.ysdk.shell.ResUtil;
import com.tencent.ysdk.shell.framework.YsdkCore;

public class LoginButtonView extends LinearLayout {
	private static final String TAG = "YSDK." + LoginButtonView.class.getSimpleName();
	private ImageView icon;
	private TextView text;

	public LoginButtonView(Context context) {
		super(context);
		// Inflation uses the SDK core context, not the constructor's context, and attaches the
		// inflated children to this layout as their root.
		LayoutInflater.from(YsdkCore.getInstance().getContext()).inflate(ResUtil.getLayoutId("com_tencent_ysdk_login_dialog_common_login_btn"), this);
		icon = (ImageView) findViewById(ResUtil.getId("com_tencent_ysdk_login_dialog_common_login_icon"));
		text = (TextView) findViewById(ResUtil.getId("com_tencent_ysdk_login_dialog_common_login_text"));
	}

	public void updateBackground(final String bgName) {
		this.post(new Runnable() {
			@Override
			public void run() {
				// The catch covers names that ResUtil cannot resolve and drawables that fail to
				// load, so a bad name leaves the current background in place.
				try {
					Context ctx = YsdkCore.getInstance().getContext();
					Resources res = ctx.getResources();
					Drawable bg = res.getDrawable(ResUtil.getDrawableId(bgName));
					LoginButtonView.this.setBackgroundDrawable(bg);
				} catch (Throwable e) {
					Logger2.error(TAG,"updateLoginBg fail " + e.getMessage());
				}
			}
		});
	}

	public void updateIcon(final String iconName) {
		// An empty or null name hides the icon right away on the calling thread; only a non-empty
		// name goes through post.
		if(TextUtils.isEmpty(iconName)) {
			icon.setVisibility(View.GONE);
			return;
		}
		this.post(new Runnable() {
			@Override
			public void run() {
				try {
					LoginButtonView.this.icon.setImageResource(ResUtil.getDrawableId(iconName));
				} catch(Throwable e) {
					Logger2.error(TAG,"updateLoginIcon fail " + e.getMessage());
				}
			}
		});
	}

	public void updateText(final String value) {
		this.post(new Runnable() {
			@Override
			public void run() {
				// No try block here: the value is passed unchanged to the TextView, which accepts
				// null.
				LoginButtonView.this.text.setText(value);
			}
		});
	}
}
