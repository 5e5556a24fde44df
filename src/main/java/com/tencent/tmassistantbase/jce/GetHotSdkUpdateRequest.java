/*
 * Carries one optional extension string as a JCE struct at tag 0. A null value is not written, and
 * reading treats the tag as optional.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetHotSdkUpdateRequest
  extends JceStruct
{
  public String ext = "";
  
  public GetHotSdkUpdateRequest() {}
  
  public GetHotSdkUpdateRequest(String ext)
  {
    this.ext = ext;
  }
  
  public void readFrom(JceInputStream inputStream)
  {
    this.ext = inputStream.readString(0, false);
  }
  
  public void writeTo(JceOutputStream outputStream)
  {
    if (this.ext != null) {
      outputStream.write(this.ext, 0);
    }
  }
}
