/*
 * JsonResult subclass that reports the data type "mobileData"; its fillFromJson ignores the JSON
 * it is given.
 */
package com.tencent.ysdk.shell;

import org.json.JSONObject;

public class ApiResult extends JsonResult {
   @Override
   protected String getDataType() {
      return "mobileData";
   }

   @Override
   protected void fillFromJson(JSONObject json) {
   }
}
