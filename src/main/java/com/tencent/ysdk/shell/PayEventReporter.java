/*
 * Adds the OS API level, device model and brand to an event's parameters. It then sends the event
 * with the current login platform and open id and a millisecond timestamp.
 */
package com.tencent.ysdk.shell;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class PayEventReporter {
   public static void report(String eventCode, int errorCode, String msg, Map paramMap) {
      // A caller's map is modified in place; null is replaced by a fresh map.
      Map login = paramMap;
      if (paramMap == null)
         login = new HashMap<>();

      login.put("pay_os", Build.VERSION.SDK_INT + "");
      login.put("pay_model", DisplayUtils.getDeviceModel());
      login.put("pay_brand", DisplayUtils.getBrand());
      EventReporter2.reportEvent(eventCode, errorCode, msg, UserApi.getInstance().getLoginPlatform().val(), UserApi.getInstance().getLoginRecord().open_id, login, System.currentTimeMillis(), true);
   }
}
