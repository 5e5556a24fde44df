/*
 * Builds and handles the guest login verification request. getApiName assembles the full URL from
 * the host, offer ID, device key, registration channel, optional open ID, MAC, platform key and
 * two switches, then adds the shared parameters. Both the JSON path and the error path wrap the
 * outcome in a login response for the optional callback.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YsdkCore;

public class GuestVerifyLoginRequest extends RequestBase {

	private ResultCallback2 callback = null;
	private String openId = "";
	private String regChannel = "";
	/**
	 * -1 is sent as visitor_switch unless setVisitorSwitch is called before the URL is built.
	 */
	private int visitorSwitch = -1;

	public GuestVerifyLoginRequest(String openId, String regChannel, ResultCallback2 callback) {
		super("/auth/guest_verify_login");
		this.openId = openId;
		this.regChannel = regChannel;
		this.callback = callback;
		mImeiEnabled = true;
	}

	public void setVisitorSwitch(int visitorSwitch) {
		this.visitorSwitch = visitorSwitch;
	}

	@Override
	protected void onJsonResult(int code, JsonResponse json) {
		BaseResponse response =  new LoginResponse();
		response.parseJson(code, json);

		// Without a callback the response is built and then dropped.
		if (callback != null)
			callback.onResult(response);
	}

	@Override
	protected void onErrorResult(int code, String msg) {
		BaseResponse response =  new LoginResponse();
		response.setError(code, msg);
		if (callback != null)
			callback.onResult(response);
	}

	@Override
	protected String getApiName() {
		YsdkCore core = YsdkCore.getInstance();
		StringBuilder sb = new StringBuilder();
		sb.append("?");
		sb.append("channel").append("=").append(UrlEncoder.encode(core.getHostUrl()));
		sb.append("&");
		sb.append("offerid").append("=").append(UrlEncoder.encode(core.getOfferId()));
		sb.append("&");
		sb.append("deviceid").append("=").append(UrlEncoder.encode(StatHelper.getInstance().getStatKey()));
		sb.append("&");
		sb.append("regChannel").append("=").append(UrlEncoder.encode(regChannel));

		// The openid parameter is left out entirely when the open ID is empty.
		if (!StringUtils.isEmpty(openId))
		{
			sb.append("&");
			sb.append("openid").append("=").append(UrlEncoder.encode(openId));
		}

		String mac = DisplayUtils.getMacAddress(YsdkCore.getInstance().getAppContext());
		// An unavailable MAC is sent as an empty value, so the mac key is still present.
		if (StringUtils.isEmpty(mac)) {
			mac = "";
		}
		sb.append("&");
		sb.append("mac").append("=").append(UrlEncoder.encode(mac));

		String finalPlatform = PlatformIdUtil.getPlatformKey(ePlatform.Guest);
		Logger2.log("final platform:" + finalPlatform);
		sb.append("&");
		sb.append("platform").append("=").append(UrlEncoder.encode(finalPlatform));

		// Sent as "1" when the switch reads true and "0" otherwise, with false passed as the
		// default.
		String clientSwitch = SwitchConfig.getSwitch("YSDK_ANTIADDICTION_SWITCH",false) ? "1":"0";
		// 客户端防沉迷开关
		sb.append("&");
		sb.append("client_hope_switch").append("=").append(UrlEncoder.encode(clientSwitch));
		// 游客登录 防沉迷开关
		sb.append("&");
		sb.append("visitor_switch").append("=").append(UrlEncoder.encode(String.valueOf(visitorSwitch)));

		String param = "";
		try {
			param = buildParams(ePlatform.Guest, openId);
		} catch (Exception e) {
			// If the shared parameters cannot be built, an empty string is returned in place of a
			// URL.
			e.printStackTrace();
			Logger2.logError("YSDK_DOCTOR", "获取URL通用参数异常");
			return "";
		}
		// The logged string holds only the query built above, without the base URL or the shared
		// params.
		Logger2.log(sb.toString());
		return getUrl() + sb.append(param).toString();
	}

}
