package com.tencent.ysdk.shell;

import java.io.DataInputStream;
import java.io.IOException;

public class RecordHeader {
   public int compressedSize;
   public boolean longFormat = false;
   public int size;
   public int crc;
   public int signature;

   /**
    * Set longFormat before calling. false reads four ints (16 bytes) and fills compressedSize and
    * size. true reads an int, an int and two longs (24 bytes), and the longs are discarded.
    * signature is not converted.
    */
   public void read(DataInputStream src) throws IOException {
      this.signature = src.readInt();
      this.crc = LongUtils.toHostOrder(src.readInt());
      if (!this.longFormat) {
         this.compressedSize = LongUtils.toHostOrder(src.readInt());
         this.size = LongUtils.toHostOrder(src.readInt());
      } else {
         LongUtils.toHostOrder(src.readLong());
         LongUtils.toHostOrder(src.readLong());
      }

   }
}
