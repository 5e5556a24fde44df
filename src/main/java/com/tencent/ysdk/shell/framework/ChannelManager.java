/*
 * Holds the app's channel id, version name, version code and the screen orientation declared for
 * the launching activity, on one lazily created singleton. initialize(Activity) fills these once:
 * it reads the channel id from the installed APK file, reads the version data, then looks up the
 * activity's manifest entry. resolveChannelId prefers a cloud-supplied channel id when cloud mode
 * is active and falls back to the APK id. Before initialize runs, the getters return the field
 * defaults.
 */
package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.ysdk.shell.ApkChannelReader;
import com.tencent.ysdk.shell.ConfigCenter;
import com.tencent.ysdk.shell.Logger2;
import com.tencent.ysdk.shell.PackageUtils;
import com.tencent.ysdk.shell.PackageUtils2;
import com.tencent.ysdk.shell.ScreenOrientation;
import com.tencent.ysdk.shell.UserLoginManager;

import java.io.IOException;

public class ChannelManager {


    private String channelId = "00000000";//渠道id，非云环境时返回该字段
    private String apkChannelId = "00000000";
    private String versionName = "";
    private int versionCode = 0;
    /**
     * Stays SENSOR if the activity lookup in initialize fails.
     */
    private ScreenOrientation sensorType = ScreenOrientation.SENSOR;

    private ChannelManager() {

    }

    /**
     * Reads from the installed APK at getPackageCodePath. A non-empty id is also stored in
     * apkChannelId. An empty result or an IOException returns the default id and leaves the fields
     * as they were.
     */
    private String readApkChannelId(Activity activity) {
        String apkPath = activity.getPackageCodePath();
        try {
            String channelId = ApkChannelReader.read(apkPath);
            Logger2.info("Comment: " + channelId);
            if (!TextUtils.isEmpty(channelId)) {
                this.apkChannelId = channelId;
                return channelId;
            }
        } catch (IOException e1) {
            Logger2.warn("Read apk file for channelId Error");
        }
        return "00000000";
    }

    /**
     * Both conditions must hold: the config switch and the cloud environment reported by the login
     * manager.
     */
    private boolean isCloudChannelEnabled() {
        return ConfigCenter.getInstance().isCurrentEnabled()
                && UserLoginManager.getInstance().isCloudEnv();
    }

    // 读取apk中的渠道号
    private void initChannelId(Activity act) {
        // Both fields get the same value, so after initialize they match, even when the read fell
        // back to the default.
        String channelId = readApkChannelId(act);
        this.channelId = channelId;
        this.apkChannelId = channelId;
    }

    private int readVersionCode(Activity act) {
        return PackageUtils2.getVersionCode(act, PackageUtils.getPackageName2(act));
    }

    private String readVersionName(Activity act) {
        return PackageUtils2.getVersionNameOf(act, PackageUtils.getPackageName2(act));
    }

    /**
     * volatile makes the double-checked lock in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile ChannelManager instance;

    public static ChannelManager getInstance() {
        // 双层锁
        if (instance == null) {
            synchronized (ChannelManager.class) {
                if (instance == null) {
                    instance = new ChannelManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null and empty count as default too. Only a non-default id is logged.
     */
    protected boolean isDefaultChannelId(String regChannelId) {
        if (TextUtils.isEmpty(regChannelId) || regChannelId.equals("00000000")) {
            return true;
        }
        Logger2.info("YSDKGame", "reg channel is not default");
        return false;
    }

    /**
     * Example: with cloud enabled and an empty cloud id, this returns apkChannelId. With cloud
     * disabled, it returns channelId unchanged.
     */
    protected String resolveChannelId() {
        String tmpChannelId = channelId;
        // 云环境下优先使用云端渠道号，为空时退回apk渠道号
        if (isCloudChannelEnabled()) {
            tmpChannelId = UserLoginManager.getInstance().getCloudChannelId();
            if (TextUtils.isEmpty(tmpChannelId)) {
                tmpChannelId = this.apkChannelId;
            }
        }
        return tmpChannelId;
    }

    public void initialize(Activity act) {
        initChannelId(act);
        versionName = readVersionName(act);
        versionCode = readVersionCode(act);
        // The package name comes from the core's app context rather than from act, so YsdkCore
        // must already hold that context.
        String packageName = PackageUtils.getPackageName2(YsdkCore.getInstance().getAppContext());
        try {
            // Looks up the activity's own class in the manifest. On NameNotFoundException,
            // sensorType keeps its previous value.
            sensorType = ScreenOrientation.fromActivityInfo(PackageUtils.getActivityInfo2(act, packageName, act.getClass().getName()));
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error("YSDKGame", e);
        }
    }

    protected ScreenOrientation getSensorType() {
        return sensorType;
    }

    protected int getVersionCode() {
        return versionCode;
    }

    protected String getVersionName() {
        return versionName;
    }

    public String getApkChannelId() {
        return this.apkChannelId;
    }

}
