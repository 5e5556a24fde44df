/*
 * Parses a gateway JSON response in two layers. The base fields are read first; only when ret is 0
 * are the header fields and the subclass data read from an inner object under getDataKey. A
 * missing inner object or a non-zero inner code turns the response into a failure by rewriting
 * ret, errorCode and msg.
 */
package com.tencent.ysdk.shell;

import org.json.JSONObject;

public abstract class GwResponse extends BaseResponse {

   protected String msgId;
   protected String smsSeq;
   protected String status;
   protected int timeCost;
   protected int code;
   protected String errorMsg;

   @Override
   public void parseResponse(JsonResponse json) {
      super.parseJson(json);
      if(this.ret == 0) {
         // smsSeq is read from the outer JSON, not from the inner object.
         this.smsSeq = json.optString("smsSeq");
         JSONObject data = json.optJSONObject(getDataKey());
         this.parseResult(data);
      }
   }

   /**
    * Called only with a non-null inner object.
    */
   protected abstract void parseData(JSONObject data);

   /**
    * The key of the inner object.
    */
   protected String getDataKey() {
      return "data";
   }

   private void parseResult(JSONObject jsonObject) {
      if(jsonObject == null) {
         // The ret and errorCode values 104000 and 104001 mark a missing inner object.
         this.ret = 104000;
         this.errorCode = 104001;
         this.msg = "gw jsonObject is null";
      } else {
         this.parseHeader(jsonObject);
         this.parseData(jsonObject);
         // parseData has already run, so subclass fields may be filled even when the response ends
         // as an error. For example, code 5, errorMsg "x" and status "s" give ret 104002,
         // errorCode 5 and msg "x , status= s".
         if(this.code != 0) {
            this.ret = 104002;
            this.errorCode = this.code;
            this.msg = this.errorMsg + " , status= " + this.status;
         }

      }
   }

   private void parseHeader(JSONObject jsonObject) {
      this.code = jsonObject.optInt("code");
      this.status = jsonObject.optString("status");
      this.msgId = jsonObject.optString("msgId");
      this.timeCost = jsonObject.optInt("timeCost");
      Logger2.debug("YSDK.Phone", "code= " + this.code + " , status= " + this.status + " ,msgID= " + this.msgId);
   }

   public String getMsgId() {
      return this.msgId;
   }

   public String getSmsSeq() {
      return this.smsSeq;
   }
}
