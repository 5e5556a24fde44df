// Stand-in for the OAID SDK (qmsp), com.tencent.qmsp.oaid2.VendorManager: looks up the device's
// advertising id. The vendor service is this device itself: the OAID is made from the device
// (Settings.Secure.ANDROID_ID and Build), in the UUID form, and answered on the main thread.
package com.tencent.qmsp.oaid2;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.ysdk.stub.TestUsers;

public class VendorManager {
    public void getVendorInfo(Context context, final IVendorCallback callback) {
        if (callback == null) {
            return;
        }
        final boolean supported = context != null;
        String oaid = "";
        if (supported) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String h = TestUsers.id("oaid", String.valueOf(androidId), Build.BRAND, Build.MODEL, Build.FINGERPRINT).toLowerCase();
            oaid = h.substring(0, 8) + "-" + h.substring(8, 12) + "-" + h.substring(12, 16) + "-" + h.substring(16, 20) + "-" + h.substring(20);
        }
        final String value = oaid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(supported, supported ? "" : "no context", value);
            }
        });
    }
}
