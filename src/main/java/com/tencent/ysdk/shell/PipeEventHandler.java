package com.tencent.ysdk.shell;

import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;

import java.util.Map;

public class PipeEventHandler {
   /**
    * Routes numbered pipe events to the login, sandbox pay and payment handlers, reading string
    * fields from the event map. Each code is tested on its own rather than as an else-if chain,
    * and the method returns null for every code.
    */
   public static Map dispatchEvent(int eventCode, Map map) {
      Logger2.debug("pipe_handler", "dispatchEvent: " + eventCode);
      if(eventCode == 1) {
         Logger2.debug("pipe_handler", "handle EVENT_MARK_SANDBOX event");
         LoginInfoApplier.applyLoginInfo(map);
      }

      if(eventCode == 16) {
         Logger2.debug("pipe_handler", "handle EVENT_FREE_LOGIN event");
         // The map must hold Strings under these keys; a value of another type throws
         // ClassCastException.
         String loginInfo = (String)map.get("loginInfo");
         String payId = (String)map.get("sessionType");
         String payToken = (String)map.get("sessionId");
         // The pay id and pay token are stored even when loginInfo is empty.
         SandboxConfig.setPayId(payId);
         SandboxConfig.setPayToken(payToken);
         if(TextUtils.isEmpty(loginInfo)) {
            Logger2.warn("pipe_handler", "loginInfo is null");
         } else {
            UserLoginManager.getInstance().setLoginInfo(loginInfo);
         }
      }

      if(eventCode == 302) {
         Logger2.debug("pipe_handler", "handle EVENT_PAY_CALLBACK event");
         PayCallbackDispatcher.getInstance().dispatch(map);
      }

      if(eventCode == 402) {
         Logger2.debug("pipe_handler", "handle EVENT_PLUGIN_QQ_LOGIN event");
         UserApi.getInstance().login(ePlatform.QQ);
      }

      // Codes other than 1, 16, 302 and 402 are only logged.
      return null;
   }
}
