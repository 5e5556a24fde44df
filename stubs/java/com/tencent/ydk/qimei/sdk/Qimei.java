// Stand-in for the QIMEI device-id SDK's com.tencent.ydk.qimei.sdk.Qimei: the device's QIMEI, in its
// 16- and 36-character forms, made from the device (Settings.Secure.ANDROID_ID and Build) so the
// same device always gets the same ids.
package com.tencent.ydk.qimei.sdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.tencent.ysdk.stub.TestUsers;

public class Qimei {
    private final String qimei16;
    private final String qimei36;

    public Qimei(String qimei16, String qimei36) {
        this.qimei16 = qimei16;
        this.qimei36 = qimei36;
    }

    /** The QIMEI of the device this context runs on. */
    public static Qimei of(Context context) {
        String androidId = context == null ? "" : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String device = String.valueOf(androidId) + "|" + Build.BRAND + "|" + Build.MODEL + "|" + Build.FINGERPRINT;
        String id = TestUsers.id("qimei", device).toLowerCase();
        return new Qimei(id.substring(0, 16), id + TestUsers.id("qimei36", device).substring(0, 4).toLowerCase());
    }

    public String getQimei16() {
        return qimei16;
    }

    public String getQimei36() {
        return qimei36;
    }
}
