/*
 * Holds one gateway URL entry parsed from JSON, with its channel, its carrier type and a timestamp
 * that the caller refreshes. Null input maps to one shared UNKNOWN instance with -1 fields.
 * isValid rejects that instance and any entry with a -1 number or an "UNKNOWN" url.
 */
package com.tencent.ysdk.shell;

import org.json.JSONObject;

public class GwUrl {
   /**
    * This instance is shared by every null parse, and setUrl can change it for all of those
    * holders.
    */
   private static final GwUrl UNKNOWN = new GwUrl("UNKNOWN");
   private int channel;
   private int channelCarrierType;
   private String url;
   /**
    * Stays 0 until refreshTimestamp is called.
    */
   private long timestamp;

   private GwUrl() {
   }

   private GwUrl(String u) {
      this.channel = -1;
      this.channelCarrierType = -1;
      this.url = u;
   }

   public int getChannel() {
      return this.channel;
   }

   public void setUrl(String url) {
      this.url = url;
   }

   public long getTimestamp() {
      return this.timestamp;
   }

   public void refreshTimestamp() {
      this.timestamp = System.currentTimeMillis();
   }

   public String getUrl() {
      return this.url;
   }

   @Override
   public String toString() {
      return "GwUrl{channel=" + this.channel + ", channelCarrierType=" + this.channelCarrierType + ", url=\'" + this.url + '\'' + '}';
   }

   public static GwUrl parse(JSONObject jsonObject) {
      if(jsonObject == null) {
         return UNKNOWN;
      } else {
         GwUrl gwUrl = null;

         try {
            gwUrl = new GwUrl();
            // Absent keys default to the values that isValid rejects, so a partial object still
            // parses but is invalid.
            gwUrl.channel = jsonObject.optInt("channel", -1);
            gwUrl.channelCarrierType = jsonObject.optInt("channelCarrierType", -1);
            gwUrl.url = jsonObject.optString("URL", "UNKNOWN");
            return gwUrl;
         } catch (Exception e) {
            return UNKNOWN;
         }
      }
   }

   public static boolean isValid(GwUrl gwUrl) {
      // For example, channel 2 with carrier type -1 gives false.
      return gwUrl != null && gwUrl.channel != -1 && gwUrl.channelCarrierType != -1 && !"UNKNOWN".equals(gwUrl.url)?true:false;
   }
}
