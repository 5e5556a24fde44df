/*
 * Decides whether H5 payment may be offered and, if so, opens a goods or recharge dialog on the
 * current activity. canUseH5Pay2 branches on the environment type: the "normal" environment needs
 * a remote switch plus two installed packages, the "cloudgame" environment defers to
 * UserLoginManager, and any other type is refused. Both h5Recharge overloads run this check on
 * every call before building a dialog. A single instance is created lazily through a holder class.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.shell.framework.YsdkCore;

public class H5PayManager {
    private static final String TAG = "YSDK.H5PayManager";

    public static H5PayManager getInstance() {
        return H5PayManager.InstanceHelper.instance;
    }

    private H5PayManager() {

    }

    public boolean canUseH5Pay2() {
        String envType = EnvTypeResolver.getEnvType();
        if ("normal".equals(envType)) {
            Logger2.debug(TAG, "canUseH5Pay normal env");
            // The switch defaults to false, so a missing remote value keeps H5 pay off.
            boolean remoteSwitchOpened = SwitchConfig.getBoolean("YSDK_MIDAS_H5_PAY_SWITCH", false);
            if (!remoteSwitchOpened) {
                return false;
            }
            // 需要同时安装QQ和微信
            if (!PackageUtils2.isPackageInstalled(YsdkCore.getInstance().getAppContext(), "com.tencent.mobileqq")) {
                return false;
            }
            if (!PackageUtils2.isPackageInstalled(YsdkCore.getInstance().getAppContext(), "com.tencent.mm")) {
                return false;
            }

            return true;
        } else if ("cloudgame".equals(envType)) {
            Logger2.debug(TAG, "canUseH5Pay cloud env");
            return UserLoginManager.getInstance().canUseH5Pay();
        } else {
            Logger2.debug(TAG, "canUseH5Pay others env");
            return false;
        }
    }

    /**
     * A true result only means the dialog reached DialogUtils.show without an exception; any
     * failure while building or showing it returns false.
     */
    public boolean h5Recharge(PayBuyGoodsPara para, PayListener listener) {
        if (!canUseH5Pay2()) {
            return false;
        }
        try {
            DialogUtils.show(H5PayDialog.createGoodsDialog(YsdkCore.getInstance().getCurrentActivity(), para, listener));
            return true;
        } catch (Exception e) {
            Logger2.error(TAG, "h5Recharge fail " + e.getMessage());
            return false;
        }
    }

    public boolean h5Recharge(String userData, String url, PayListener listener) {
        if (!canUseH5Pay2()) {
            return false;
        }
        try {
            DialogUtils.show(H5PayDialog.createRechargeDialog(YsdkCore.getInstance().getCurrentActivity(), userData, url, listener));
            return true;
        } catch (Exception e) {
            Logger2.error(TAG, "h5Recharge fail " + e.getMessage());
            return false;
        }
    }

    /**
     * The holder class is initialised on the first getInstance call, which creates the instance
     * once without explicit locking.
     */
    private static class InstanceHelper {
        private static final H5PayManager instance = new H5PayManager();
    }
}
