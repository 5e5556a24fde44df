/*
 * Carries a file checksum string and an integer offset as a JCE struct. The string goes at tag 0
 * and the offset at tag 1, and both are read as optional.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FileInfoV2
  extends JceStruct
{
  public String fileMd5OrCrc = "";
  public int offset = 0;
  
  public FileInfoV2() {}
  
  public FileInfoV2(String fileMd5OrCrc, int offset)
  {
    this.fileMd5OrCrc = fileMd5OrCrc;
    this.offset = offset;
  }
  
  public void readFrom(JceInputStream inputStream)
  {
    this.fileMd5OrCrc = inputStream.readString(0, false);
    this.offset = inputStream.read(this.offset, 1, false);
  }
  
  public void writeTo(JceOutputStream outputStream)
  {
    // A null checksum is left out, so the written stream then has no tag 0.
    if (this.fileMd5OrCrc != null) {
      outputStream.write(this.fileMd5OrCrc, 0);
    }
    outputStream.write(this.offset, 1);
  }
}
