/*
 * Recognises message types by number. Only 1 and 7 count as handled, and each has its own check.
 */
package com.tencent.ysdk.shell;

public class MsgTypeChecker {
   public MsgTypeChecker() {
   }

   public static boolean isHandledType(int type) {
      return isTypeOne(type) || isTypeSeven(type);
   }

   public static boolean isTypeOne(int type) {
      return type == 1;
   }

   public static boolean isTypeSeven(int type) {
      return type == 7;
   }
}
