package com.tencent.ysdk.shell;

import java.io.DataInputStream;
import java.io.IOException;

public class RecordHeader {
   public int endTime;
   public boolean longFormat = false;
   public int serverTime;
   public int startTime;
   public int version;

   /**
    * Set longFormat before calling. false reads four ints (16 bytes) and fills endTime and
    * serverTime. true reads an int, an int and two longs (24 bytes), and the longs are discarded.
    * version is not converted.
    */
   public void readFrom(DataInputStream src) throws IOException {
      this.version = src.readInt();
      this.startTime = LongUtils.toHostOrder(src.readInt());
      if (!this.longFormat) {
         this.endTime = LongUtils.toHostOrder(src.readInt());
         this.serverTime = LongUtils.toHostOrder(src.readInt());
      } else {
         LongUtils.toHostOrder(src.readLong());
         LongUtils.toHostOrder(src.readLong());
      }

   }
}
