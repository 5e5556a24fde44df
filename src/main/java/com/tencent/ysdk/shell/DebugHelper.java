/*
 * Gathers debug tools behind one lazily created helper. It holds a floating icon view and a debug
 * data store, switches the HTTP domain override stored under key_debug_http_domain, copies text to
 * the clipboard and assembles a text dump of app and login details. The shared static
 * WindowManager is set from the activity passed to showFloatView, or taken from the current
 * activity the first time getWindowManager finds it unset.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.WindowManager;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;

public class DebugHelper {
	private static DebugHelper instance;

	private DebugDataManager debugDataManager;
	private DebugIconView floatViewManager;

	private DebugHelper(Context context) {
		floatViewManager = new DebugIconView(context);
		debugDataManager = new DebugDataManager(context);
	}

	/**
	 * The first caller fixes the context, taken from YsdkCore at that moment, and every later call
	 * reuses the same instance.
	 */
	public static DebugHelper getInstance() {
		if (instance == null) {
			synchronized (DebugHelper.class) {
				if (instance == null) {
					instance = new DebugHelper(YsdkCore.getInstance().getContext());
				}
			}
		}
		return instance;
	}

	public void clearDebugConfig() {
		debugDataManager.clearData();
	}

    public void useReleaseDomain() {
        DebugConfigStore.putString("key_debug_http_domain", "https://api.example");
    }

    public void useTestDomain() {
        DebugConfigStore.putString("key_debug_http_domain", "https://api-test.example");
    }

    /**
     * Removing the key drops the override set by either of the two domain methods above.
     */
    public void clearDebugDomain() {
        DebugConfigStore.remove("key_debug_http_domain");
    }

	private static WindowManager windowManager;

	/**
	 * The WindowManager is captured right away so getWindowManager can return it, while the icon
	 * itself is shown 3000 ms later through TaskExecutor.
	 */
	public void showFloatView(Activity activity) {
		windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		TaskExecutor.getInstance().postDelayed(new Runnable() {
			@Override
			public void run() {
				floatViewManager.show();
			}
		}, 3000);
	}

    /**
     * The clipboard service comes from YsdkCore's current activity, so one must be available when
     * this runs.
     */
    public void copyToClipboard(String data) {
        ClipboardManager clipboardManager = (ClipboardManager) YsdkCore.getInstance().getCurrentActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", data);
        clipboardManager.setPrimaryClip(clipData);
    }

	public void hideFloatView() {
		floatViewManager.hide();
	}

	/**
	 * Each entry is a "label: value" line ending in a newline, except the final
	 * AddictionTimeTracker duration entry, which has none.
	 */
	public String buildDebugInfo() {
		StringBuilder infoBuilder=new StringBuilder();
		UserLoginRet loginRet=getLoginRet();
		infoBuilder.append("pkgName: ").append(YsdkCore.getInstance().getAppPackageName()).append("\n");
		infoBuilder.append("appid: ").append(YsdkCore.getInstance().getQqAppId()).append("\n");
		infoBuilder.append("ysdk_version: ").append(YsdkCore.getInstance().getVersion()).append("\n");
		infoBuilder.append("wx_appkey: ").append(YsdkCore.getInstance().getWxAppId()).append("\n");
		infoBuilder.append("qimei: ").append(YSDKApi.getQImei()).append("\n");
		infoBuilder.append("qimei36: ").append(YSDKApi.getQImei36()).append("\n");
		infoBuilder.append("openid: ").append(loginRet.open_id).append("\n");
		infoBuilder.append("pf: ").append(loginRet.pf).append("\n");
		infoBuilder.append("pfkey: ").append(loginRet.pf_key).append("\n");
		infoBuilder.append("防沉迷时长(秒，每5分钟刷新一次)：").append(AddictionTimeTracker.getInstance().getDuration());
		return infoBuilder.toString();
	}

	/**
	 * Returns the server URL held by YsdkCore.
	 */
	public String getPackageChannel() {
        return YsdkCore.getInstance().getServerUrl();
    }

	UserLoginRet getLoginRet() {
        return UserApi.getInstance().getLoginRecord();
    }

    public WindowManager getWindowManager() {
        if (windowManager == null) {
            windowManager = (WindowManager) YsdkCore.getInstance().getCurrentActivity().getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }
}
