/*
 * Tracks whether the game was started from yyb and passes launch gift data to one listener
 * registered by the game. handleIntent records the launch flag and an extra parameter from the
 * Intent, and checkLaunchGift and getOpenId read them back. setLoginCallback forwards gift data to
 * the listener. showLaunchGiftView shows the immersive icon under "launchGift" and clears the
 * flag. The shared instance is found through ModuleManager by the tag set in the constructor.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;
import android.text.TextUtils;

import com.tencent.ysdk.module.launchgift.OnLaunchGiftListener;

/**
 * 启动礼包模块：记录游戏是否从YYB拉起，并向游戏回调礼包数据
 */
public class LaunchGiftModule extends BaseModule implements LaunchGiftController {

    /**
     * Set only by setGameUID and empty until then. showLaunchGiftView only logs differently when
     * it is empty.
     */
    private String gameUid = "";
    /**
     * Returned by getOpenId. It is overwritten only by a non-empty Intent value, so an Intent
     * without the extra keeps the previous value.
     */
    private String extraParam = "";
    private boolean launchFromYyb = false;
    private OnLaunchGiftListener launchGiftListener;

    public LaunchGiftModule() {
        tag = "launchGift";
    }

    public static LaunchGiftModule getInstance() {
        return (LaunchGiftModule) ModuleManager.getInstance().getModule("launchGift");
    }

    @Override
    public String getUid() {
        return this.gameUid;
    }

    @Override
    public void onInit() {
        super.onInit();
    }

    @Override
    public void handleIntent(Intent intent){
        try {
            // The current flag is passed as the default, so an Intent without the extra leaves it
            // unchanged. A null Intent throws inside the try and is only logged.
            this.launchFromYyb = intent.getBooleanExtra("INTENT_LAUNCH_FROM_YYB", launchFromYyb);
            String param = intent.getStringExtra("INTENT_LAUNCH_FROM_YYB_PARAM");
            if(!TextUtils.isEmpty(param)){
                this.extraParam = param;
            }
            Logger2.debug("YSDK_LAUNCH_GIFT",  "handleIntent isLaunchFromYYB:"+this.launchFromYyb);
        }catch (Exception e){
            Logger2.error("YSDK_LAUNCH_GIFT", "handleIntent isLaunchFromYYB fail");
        }
    }

    @Override
    public void setLoginCallback(ConfigItem launchGiftData){
        try {
            // Both the listener and the data must be non-null; otherwise the data is dropped with
            // an error log. Listener exceptions are caught and logged.
            if(null != launchGiftListener && launchGiftData !=null){
                Logger2.debug("YSDK_LAUNCH_GIFT","LaunchGift send to game success: onLaunchGiftListener is calling ");
                launchGiftListener.notifyLaunchGift(launchGiftData.key,launchGiftData.timeMillis,launchGiftData.value);
                Logger2.debug("YSDK_LAUNCH_GIFT","LaunchGift send to game success: onLaunchGiftListener is called ");
            }else {
                Logger2.error("YSDK_LAUNCH_GIFT","LaunchGift send to game has Exception: onLaunchGiftListener is Null or launchGiftData is Null");
            }
        }catch (Exception e){
            e.printStackTrace();
            Logger2.error("YSDK_LAUNCH_GIFT","LaunchGift send to game has Exception:"+e.getMessage());
        }

    }

    @Override
    public boolean checkLaunchGift(){
        Logger2.debug("YSDK_LAUNCH_GIFT",  "checkLaunchGift isLaunchFromYYB:"+this.launchFromYyb);
        return this.launchFromYyb;
    }

    @Override
    public String getOpenId(){
        return extraParam;
    }

    @Override
    public void regOnLaunchGiftListener(OnLaunchGiftListener onLaunchGiftListener){
        // Replaces any earlier listener, since only one is kept.
        this.launchGiftListener = onLaunchGiftListener;
        Logger2.debug("YSDK_LAUNCH_GIFT",  "regOnLaunchGiftListener success :" + onLaunchGiftListener.toString() );
    }

    @Override
    public void setGameUID(String playerUid) {
        this.gameUid = playerUid;
    }

    @Override
    public void showLaunchGiftView() {
        if (TextUtils.isEmpty(getUid())) {
            Logger2.error("YSDK_DOCTOR", "showLaunchGiftView send to sdk with extraData uid is null");
        } else {
            Logger2.debug("YSDK_LAUNCH_GIFT", "showLaunchGiftView send to sdk with extraData uid:" + getUid());
        }
        ImmersiveIconModule.getInstance().showIcon("launchGift", null);
        // Cleared after showing, so checkLaunchGift returns false until a later Intent sets the
        // flag again.
        launchFromYyb = false;
    }

}
