/*
 * Runs the immersive icon feature when the switch config is on. After a login with ret and flag 0,
 * it loads a feature list from the server; on showIcon, it opens the page whose title matches the
 * tag and updates its red-point state. FeatureHandler on YsdkCore looper 1 sends the list request,
 * and ActionHandler on looper 0 resolves and opens pages. A show that arrives before any list is
 * loaded is kept in pendingTag and pendingExtraData and replayed when the list arrives. A
 * registered listener receives feature titles together with their red-point state.
 */
package com.tencent.ysdk.shell;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ImmersiveIconModule extends BaseModule implements ImmersiveIconApi {
	private class ActionHandler extends Handler {
		public ActionHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message message) {
			// Message 2 carries the tag and extra data that showIcon put in the bundle; lookup and
			// page launch run on this handler's looper.
			if (message.what == 2) {
				String tag = (String) message.getData().get(
						"KEY_ICON_SHOW_PERFORM_FEATURE_TAG");
				HashMap extraData = (HashMap) message
						.getData().get("KEY_ICON_SHOW_PERFORM_FEATURE_EXTRADATA");
				performIconActionInUiThread(tag, extraData);
			}
		}
	}

	private class FeatureHandler extends Handler {
		public FeatureHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message message) {
			if (message.what == 1) {
				requestFeatureList();
			}
		}
	}

	/**
	 * A ret of 0 replaces featureList and replays any pending show. Any other ret keeps the
	 * previous list and leaves the pending request in place.
	 */
	private class FeatureListCallback implements ResultCallback2 {
		public FeatureListCallback() {
		}

		public void onFeatureListLoaded(ImmersiveIconParser parser) {
			YsdkLog.debug(parser.toString());
			if (parser.ret == 0)
			{
				featureList = parser.menuItems;
				if (pendingTag != null)
				{
					// showIcon copies the tag and data into the message bundle before returning,
					// so clearing the fields afterwards does not affect the replay.
					showIcon(pendingTag, pendingExtraData);
					pendingTag = null;
					pendingExtraData = null;
				}
			}
			else
			{
				YsdkLog.warn("load icon get bad response, don't show icon");
			}
		}

		@Override
		public void onResponse(Object response) {
			onFeatureListLoaded((ImmersiveIconParser) response);
		}
	}

	private class LoginStateListener implements LoginNotifyListener {
		@Override
		public void OnLoginNotify(UserLoginRet ret) {

			if (ret != null)
			{
				if ((ret.ret == 0) && (ret.flag == 0))
				{
					// Only login types 0 and 1 reload the list; other successful logins keep the
					// current list.
					if(ret.getLoginType() == 0 || 1 == ret.getLoginType()){
						//区分登录类型
						loadFeatureList();
					}
				}
				else
				{
					YsdkLog.error("Immersive IconModule login Fail");

				}
			}
		}
	}

	private static final String CONF_KEY_IMMERSWITCH = "YSDK_IMMERSIVE_ICON_SWITCH";
	private static final String CONF_KEY_IMMERVERSION = "YSDK_IMMERSIVE_ICON_VERSION";
	private static final String TAG = "YSDK IMMERSIVE ICON";
	private Handler actionHandler = null;
	private Handler featureHandler = null;
	private List featureList;
	private String iconVersion = "";

	private HashMap pendingExtraData;
	private String pendingTag = null;

	private OnStateChangeListener stateChangeListener;

	public ImmersiveIconModule() {
		tag = "immersiveIcon";
	}

	public static ImmersiveIconModule getInstance() {
		return (ImmersiveIconModule) ModuleManager.getInstance().getModule("immersiveIcon");
	}

	/**
	 * Runs on the FeatureHandler looper. Platform 7 sends the pay token and any other platform the
	 * access token.
	 */
	private void requestFeatureList() {
		ResultCallback2 callback = new FeatureListCallback();
		UserApi userApi = UserApi.getInstance();

		UserLoginRet loginRet = userApi.getLoginRecord();

		String token = "";
		if(7 == loginRet.platform){
			token = loginRet.getPayToken(); //获取 paytoken
		}else{
			token = loginRet.getAccessToken(); //获取 accesstoken
		}

		ImmersiveIconRequest request = new ImmersiveIconRequest(ePlatform.getEnum(loginRet.platform),loginRet.open_id,
				token, callback);
		HttpRequestDispatcher.getInstance().enqueue(request);
	}

	/**
	 * Returns the first feature whose title equals the tag, or null when the list is not loaded,
	 * the tag is null or no title matches.
	 */
	private ShareContent findIconByTag(String tag) {
		ShareContent feature = null;
		if ((featureList != null) && (tag != null)) {
			Iterator iterator = featureList.iterator();
			while (iterator.hasNext()) {
				feature = (ShareContent) iterator.next();
				if (!tag.equals(feature.getTitle())) continue;
				YsdkLog.debug("performImmersiveIconAction tag "
						+ tag
						+ " find ,URL is "
						+ feature.getUrl());

				return feature;
			}
			YsdkLog.error("performImmersiveIconAction tag " + tag
					+ " not find");
		} else {
			YsdkLog.error("performImmersiveIconModule not init or param error");
		}

		return null;
	}

	@Override
	public String getIconKey() {
		return getIconVersion();
	}

	@Override
	public void onInit() {
		super.onInit();
		// With the switch off, no handler is created and no login listener is added, so showIcon
		// returns early and no list is requested.
		if (SwitchConfig.getBoolean(CONF_KEY_IMMERSWITCH, false)) {
			iconVersion = SwitchConfig.getString(CONF_KEY_IMMERVERSION,
					"YSDK_1");
			Looper actionLooper = YsdkCore.getInstance().getLooper(0);
			this.actionHandler = new ActionHandler(actionLooper);
			Looper requestLooper = YsdkCore.getInstance().getLooper(1);
			this.featureHandler = new FeatureHandler(requestLooper);
			UserApi.addInnerListener(new LoginStateListener());
		} else {
			YsdkLog.info(TAG, "ImmersiveIcon is closed");
		}
	}

	/**
	 * Posts message 1 so that the request is sent from the FeatureHandler looper instead of the
	 * caller's thread.
	 */
	public void loadFeatureList() {
		if (SwitchConfig.getBoolean(CONF_KEY_IMMERSWITCH, false)) {
			YsdkLog.debug(TAG, "get Feature List From Server");
			this.featureHandler.sendEmptyMessage(1);
		} else {
			String errorMsg = "getFeatureListFromServer icon module is closed";
			YsdkLog.warn(errorMsg);
		}
	}

	@Override
    public void showIcon(String tag, HashMap extraData) {
		YsdkLog.debug("performImmersiveIconAction tag " + tag);
		if (this.actionHandler == null) {
			YsdkLog.warn("performImmersiveIconAction icon module is closed");
			return;
		}
		Message msg = this.actionHandler.obtainMessage();
		msg.what = 2;
		Bundle bundle = new Bundle();
		bundle.putSerializable("KEY_ICON_SHOW_PERFORM_FEATURE_EXTRADATA",
				extraData);
		bundle.putSerializable("KEY_ICON_SHOW_PERFORM_FEATURE_TAG", tag);
		msg.setData(bundle);
		this.actionHandler.sendMessage(msg);
	}

	@Override
	public void setIconVisible(String iconID, boolean hasNew) {
		Log.d(RedPointManager.tag, "ImmersiveIcon NotifyStateChange innerTag:" + iconID + " hasNew" + hasNew);
		if(stateChangeListener != null) {
			try {
				String target = null;
				Iterator iterator = featureList.iterator();
				while (iterator.hasNext()) {
					ShareContent feature = (ShareContent) iterator.next();
					if (!TextUtils.isEmpty(feature.getPicUrl())
							&& feature.getPicUrl().equals(iconID)) {
						target = feature.getTitle();
						Log.d(RedPointManager.tag, "Find innerTag:"
								+ iconID + " outterTag "
								+ target);
						break;
					}
				}
				if(!TextUtils.isEmpty(target)) {
					stateChangeListener.onStateChange(target, hasNew);
				}else{
					Log.e(RedPointManager.tag, "innerID Not match out Tag");
				}
			} catch (Exception e) {
				Log.e(RedPointManager.tag,"游戏请检查红点状态改变逻辑异常");
				e.printStackTrace();
			}
		}else{
			Log.d(RedPointManager.tag, "ImmersiveIcon NotifyStateChange listener is Null");
		}
	}

	@Override
	public void hideIcon(String tag) {
		// Delegates to showIcon with null extra data, so both calls follow the same path.
		YsdkLog.debug("performImmersiveIconAction tag " + tag);
		showIcon(tag, null);
	}

	public void performIconActionInUiThread(String tag, HashMap extraData)
	{
		YsdkLog.debug("performImmersiveIconActionInUIThread tag " + tag);

		if (TextUtils.isEmpty(tag))
			YsdkLog.debug("performImmersiveIconActionInUIThread tag is Null");

		// A null result covers both a missing list and an unknown tag. Only the missing-list case
		// is saved for replay, so an unknown tag in a loaded list is dropped.
		ShareContent iconFeature = findIconByTag(tag);
		if(iconFeature != null)
		{
			PageLauncher.open(YsdkCore.getInstance().getAppContext(), iconFeature.getUrl(), null, 32, extraData, null);
			// For an enabled feature, opening the page also passes its pic URL and content to
			// RedPointManager.updateState.
			if (iconFeature.isEnabled())
			{
				Log.i(RedPointManager.tag, "performImmersiveIconActionInUIThread tag " + tag + " isRed.");
				RedPointManager.updateState(iconFeature.getPicUrl(), iconFeature.getContent());
			}
			else
			{
				Log.i(RedPointManager.tag, "performImmersiveIconActionInUIThread tag " + tag + " is Not Red.");
			}
		}
		else if(featureList == null && iconFeature == null)
		{
			// the list is not loaded yet: remember the request and replay it once it arrives
			Log.i(RedPointManager.tag, "performImmersiveIconActionInUIThread tag " + tag + " is Not ready. will load soon");
			// A newer request overwrites an older pending one, so only the last tag is replayed.
			pendingTag = tag;
			pendingExtraData = extraData;
		}
	}

	public String getIconVersion() {
		if (SwitchConfig.getBoolean(CONF_KEY_IMMERSWITCH, false)) {
			YsdkLog.debug(TAG, "getIconVersion");
			return iconVersion;
		}

		String errorMsg = "getFeatureListFromServer icon module is closed";
		YsdkLog.warn(errorMsg);
		return "";
	}

	@Override
	public void regOnStateChangeListener(OnStateChangeListener listener) {
		Log.d(RedPointManager.tag, "ImmersiveIcon regOnStateChangeListener");
		this.stateChangeListener = listener;
		// With no list yet, the listener is only stored. Once a list exists, each enabled
		// feature's red-point need is pushed through setIconVisible right away.
		if(featureList == null){
			return;
		}
		boolean enableIcon = false;
		Iterator iterator = featureList.iterator();
		while (iterator.hasNext())
		{
			ShareContent feature = (ShareContent) iterator.next();
			if(feature.isEnabled()){
				Log.d(RedPointManager.tag, "ImmersiveIcon iconID: " + feature.getPicUrl() + "isRed");
				enableIcon = RedPointManager.needShow(feature.getPicUrl(), feature.getContent());
				setIconVisible(feature.getPicUrl(),enableIcon);
			}
		}
	}

}
