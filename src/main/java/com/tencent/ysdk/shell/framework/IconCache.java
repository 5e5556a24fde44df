/*
 * Lazily created singleton holding one user's icon URL, extra info and decoded bitmap. It serves
 * them only while the logged-in open id equals the stored one. setIconInfo replaces the entry and
 * drops the bitmap. applyIconTo shows the cached bitmap, or starts an IconDownloadTask that fills
 * the bitmap and posts it to the view.
 */
package com.tencent.ysdk.shell.framework;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.StringUtils;
import com.tencent.ysdk.shell.UserApi;

public class IconCache {
	/**
	 * Volatile so the double-checked creation in getInstance publishes a fully built object.
	 */
	private volatile static IconCache instance;

	private String openId = "";
	private String extraInfo = "";
	String iconUrl = "";
	Bitmap bitmap = null;

	private IconCache() {}

	public static IconCache getInstance() {
		if (instance == null) {
			synchronized (IconCache.class) {
				if (instance == null) {
					instance = new IconCache();
				}
			}
		}
		return instance;
	}

	public String getIconUrl(String targetOpenId) {
		if (!StringUtils.isEmpty(targetOpenId) && targetOpenId.equals(openId)) {
			return iconUrl;
		}
		return "";
	}

	public void applyIconTo(final ImageView view) {
		UserLoginRet ret = UserApi.getInstance().getLoginRecord();
		// A different logged-in user gets nothing, so no other user's icon is shown.
		if (!StringUtils.isEmpty(ret.open_id) && ret.open_id.equals(openId)) {
			if (bitmap != null) {
				view.post(new Runnable() {
					@Override
					public void run() {
						view.setImageBitmap(IconCache.this.bitmap);
					}
				});
				return;
			}
			if (!StringUtils.isEmpty(iconUrl)) {
				// Each call while the bitmap is null starts a new download thread.
				new Thread(new IconDownloadTask(this, view)).start();
			}
		}
	}

	public void setIconInfo(String newOpenId, String newExtraInfo, String newIconUrl) {
		if (StringUtils.isEmpty(newOpenId) || openId != newOpenId) {
			openId = newOpenId;
			extraInfo = newExtraInfo;
			iconUrl = newIconUrl;
			// Dropping the bitmap makes the next applyIconTo fetch from the new URL.
			bitmap = null;
		}
	}

	public String getExtraInfo() {
		UserLoginRet ret = UserApi.getInstance().getLoginRecord();
		if (!StringUtils.isEmpty(ret.open_id) && ret.open_id.equals(openId)) {
			return extraInfo;
		}
		return "";
	}

	public void clearInstance() {
		instance = null;
	}
}
