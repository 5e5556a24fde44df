/*
 * A checked exception for a bad header; its message is either free text or built from a field name
 * and an int value.
 */
package com.tencent.ysdk.shell;

public class InvalidHeaderException extends Exception {
   public InvalidHeaderException(String errorText) {
      super(errorText);
   }

   public InvalidHeaderException(String headerField, int headerValue) {
      super("Invalid header field; " + headerField + " = " + headerValue);
   }
}
