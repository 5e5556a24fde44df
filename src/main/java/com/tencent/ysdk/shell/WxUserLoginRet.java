/*
 * WeChat login result on platform 2. applyWxLogin copies a WxLoginResult into it and turns
 * relative token lifetimes into absolute expiry times in epoch seconds.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * 微信登录结果类
 */
public class WxUserLoginRet extends UserLoginRet {
	public String wxCode = "";
	public String accessToken = "";
	public long accessTokenExpire = 0;
	public String refreshToken = "";
	public long refreshTokenExpire = 0;
	public String nickName = "";
	public WxUserLoginRet() {
		this.platform = 2;
	}
    protected void applyWxLogin(WxLoginResult res) {
		ret = res.ret;
		flag = 0;
		msg = "wx first login succ, get login info!";
		platform = 2;
		
		accessToken = res.accessToken;
		long now = System.currentTimeMillis() / 1000;
		// The lifetime defaults to 7200 seconds when the result gives zero or a negative value;
		// for example, now 1000000 and accessExpire 0 give 1007200.
		accessTokenExpire = res.accessExpire > 0 ? res.accessExpire : 2 * 3600;
		accessTokenExpire += now;
		
		open_id = res.openId;
		pf = res.pf;
		pf_key = res.pfKey;
		
		nickName = res.nickName;

		refreshToken = res.refreshToken;
		// Set only while still 0, so a later call keeps the first refresh expiry, which is now
		// plus 2592000 seconds (30 days).
		if (refreshTokenExpire == 0) {
			refreshTokenExpire = now + 30 * 24 * 3600;
		}
		
		this.setRegChannel(res.regChannel);
		this.setUserType(res.first);
	}
	@Override
	public String toString() {
		String wxCode = "wx_code : " + this.wxCode + "\n";
		String access_token = "access_token : " + this.accessToken + "\n";
		String access_token_expire = "access_token_expire : " + this.accessTokenExpire + "\n";
		String nick_name = "nick_name :" + this.nickName + "\n";
		String refresh_token = "refresh_token :" + this.refreshToken + "\n";
		String refresh_token_expire = "refresh_token_expire" + this.refreshTokenExpire + "\n";
		
		return "WXUserLoginRet : \n" + super.toString() + wxCode + access_token + access_token_expire + nick_name + refresh_token + refresh_token_expire;
	}
}
