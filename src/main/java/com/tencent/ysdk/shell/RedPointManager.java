/*
 * Decides whether an icon's red point should show by comparing a timestamp with the last one
 * stored under openid plus icon id, and records it once the point has been handled.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;
import android.util.Log;

public class RedPointManager {
	public static String tag = "ICON_RedPointMgr";
	// 根据本地记录的ts，确定是否要显示小红点
	public static boolean needShow(String iconId, String ts) {
		// 本地以 openid+入口id 为键，存储已记录的ts
		Log.d(tag, "Check need Show RedPoint:");
        String openid = UserApi.getInstance().getLoginRecord().open_id;
		boolean needShow=false;
		if(TextUtils.isEmpty(openid) || TextUtils.isEmpty(iconId) || TextUtils.isEmpty(ts)) {
			Log.e(tag, "param is Empty !");
			return needShow;
		}
		// 无本地记录时默认为0
		String localKey = (String) DebugConfigStore.getString(openid+iconId, "0");
		// The comparison is strict, so ts "5" against a stored "5" gives false. A non-numeric
		// value makes parseLong throw.
		needShow = Long.parseLong(ts)>Long.parseLong(localKey);
		Log.d(tag, "iconID:"+iconId+" ts:"+ts+" needShow"+needShow);
		return needShow;
	}

	public static void updateState(String iconId, String ts) {
		Log.d(tag, "state Update iconID:"+iconId+" ts:"+ts);
		String openid = UserApi.getInstance().getLoginRecord().open_id;
		if(TextUtils.isEmpty(openid) || TextUtils.isEmpty(iconId) || TextUtils.isEmpty(ts)) {
			Log.e(tag, "param is Empty !");
			return;
		}
		String key = openid+iconId;
		// Stores ts only when it is newer, so the stored value never goes down; the forward and
		// flag reset below run either way.
		if(needShow(iconId,ts)){
			DebugConfigStore.putString(key, ts);
		}
		LogForwarder.forwardLog(iconId,false);
		BoolPrefs.setBoolean(iconId, false);
	}

}
