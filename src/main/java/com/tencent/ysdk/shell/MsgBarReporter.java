/*
 * Sends message-bar analytics events. Each public method builds a map of string fields;
 * reportWithUser adds the platform and open id from the current login record, and reportEvent adds
 * the message box version before passing everything on with the current time. The click and page
 * methods differ only in event id, message and map, and all of them use level 0.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Map;

public class MsgBarReporter {
   private static void reportEvent(String eventId, int eventLevel, String eventMessage, int platform, String openId, Map datas) {
      // When a map is passed in, the version key is written into the caller's own map.
      Map eventData = datas != null?datas:new HashMap();
      eventData.put("msg_version", MsgBoxApiImpl.getInstance().getMsgBoxVersion());
      EventReporter2.reportEvent(eventId, eventLevel, eventMessage, platform, openId, eventData, System.currentTimeMillis(), true);
   }

   public static void reportMsg(String eventId, int eventLevel, String eventMessage, String msgId, String loadH5, String scene) {
      HashMap infoMap = new HashMap();
      // msgId and loadH5 are each stored under two keys, so both key names are present in the
      // event.
      infoMap.put("pushId", msgId);
      infoMap.put("loadH5", loadH5);
      infoMap.put("msg_id", msgId);
      infoMap.put("msg_url", loadH5);
      infoMap.put("scene", scene);
      reportWithUser(eventId, eventLevel, eventMessage, infoMap);
   }

   public static void reportWithUser(String eventId, int eventLevel, String eventMessage, Map datas) {
      // The login record is used without a null check.
      UserLoginRet eventData = UserApi.getInstance().getLoginRecord();
      reportEvent(eventId, eventLevel, eventMessage, eventData.platform, eventData.open_id, datas);
   }

   public static void reportClickToExit(String msgId, String businessId, int type, String scene) {
      HashMap data = new HashMap();
      data.put("msg_id", msgId);
      data.put("business_id", businessId);
      // Numbers are stored as strings, so type 2 becomes "2".
      data.put("click_type", String.valueOf(type));
      // Click events are tagged "msg"; the page in and page out events are tagged "page".
      data.put("report_element", "msg");
      data.put("scene", scene);
      reportWithUser("YSDK_MsgBar_ClickToExit", 0, "MsgBarClickToExit", data);
   }

   public static void reportClickToJump(String msgId, String businessId, String scene) {
      HashMap data = new HashMap();
      data.put("msg_id", msgId);
      data.put("business_id", businessId);
      data.put("report_element", "msg");
      data.put("scene", scene);
      reportWithUser("YSDK_MsgBar_ClickToJump", 0, "MsgBarClickToJump", data);
   }

   public static void reportPageOut(String msgId, String businessId, int duration, String scene) {
      HashMap data = new HashMap();
      data.put("msg_id", msgId);
      data.put("business_id", businessId);
      data.put("stay_duration", String.valueOf(duration));
      data.put("report_element", "page");
      data.put("scene", scene);
      reportWithUser("YSDK_MsgBar_PageOut", 0, "MsgBarPageOut", data);
   }

   public static void reportPageIn(String msgId, String businessId, String scene) {
      HashMap data = new HashMap();
      data.put("msg_id", msgId);
      data.put("business_id", businessId);
      data.put("report_element", "page");
      data.put("scene", scene);
      reportWithUser("YSDK_MsgBar_PageIn", 0, "MsgBarPageIn", data);
   }
}
