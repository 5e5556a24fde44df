/*
 * Holds a result code plus patch fields at JCE tags 0 to 6: URL, MD5 string, size, SDK version,
 * net type and builder number. Only ret is required when read. The numeric optional fields keep
 * their current values if missing.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetHotSdkUpdateResponse
  extends JceStruct
{
  public long netType = 0;
  public String patchMD5 = "";
  public int patchSdkVersion = 0;
  public long patchSize = 0;
  public String patchUrl = "";
  public int patchBuilderNum = 0;
  public int ret = 0;
  
  public GetHotSdkUpdateResponse() {}
  
  /**
   * Parameter order follows the tag order, not the field declaration order.
   */
  public GetHotSdkUpdateResponse(int ret, String patchUrl, String patchMD5, long patchSize, int patchSdkVersion, long netType, int patchBuilderNum)
  {
    this.ret = ret;
    this.patchUrl = patchUrl;
    this.patchMD5 = patchMD5;
    this.patchSize = patchSize;
    this.patchSdkVersion = patchSdkVersion;
    this.netType = netType;
    this.patchBuilderNum = patchBuilderNum;
  }
  
  public void readFrom(JceInputStream inputStream)
  {
    this.ret = inputStream.read(this.ret, 0, true);
    this.patchUrl = inputStream.readString(1, false);
    this.patchMD5 = inputStream.readString(2, false);
    this.patchSize = inputStream.read(this.patchSize, 3, false);
    this.patchSdkVersion = inputStream.read(this.patchSdkVersion, 4, false);
    this.netType = inputStream.read(this.netType, 5, false);
    this.patchBuilderNum = inputStream.read(this.patchBuilderNum, 6, false);
  }
  
  public void writeTo(JceOutputStream outputStream)
  {
    outputStream.write(this.ret, 0);
    // Null strings are skipped, so tags 1 and 2 may be absent from the output. The numeric tags 3
    // to 6 are always written.
    if (this.patchUrl != null) {
      outputStream.write(this.patchUrl, 1);
    }
    if (this.patchMD5 != null) {
      outputStream.write(this.patchMD5, 2);
    }
    outputStream.write(this.patchSize, 3);
    outputStream.write(this.patchSdkVersion, 4);
    outputStream.write(this.netType, 5);
    outputStream.write(this.patchBuilderNum, 6);
  }
}
