/*
 * Wraps a list of app entries, a flag byte and a patch capability short as a JCE struct at tags 0,
 * 1 and 2. readFrom and writeTo use the same tag order. The list is required on read, while flag
 * and clientPatchCaps fall back to their current values when absent. display and displaySimple
 * print the same three fields, and equals compares them one by one.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class GetAppUpdateRequest
  extends JceStruct
  implements Cloneable
{
  /**
   * Template passed to the stream reader. Its single element tells the reader what type each list
   * entry decodes to, and it is shared by all instances.
   */
  static ArrayList<AppInfoForUpdate> cache_appInfoForUpdateList = new ArrayList();
  public ArrayList<AppInfoForUpdate> appInfoForUpdateList = null;
  public short clientPatchCaps = 0;
  public byte flag = 0;
  
  static
  {
    cache_appInfoForUpdateList.add(new AppInfoForUpdate());
  }
  
  public GetAppUpdateRequest() {}
  
  public GetAppUpdateRequest(ArrayList<AppInfoForUpdate> appInfoForUpdateList, byte flag, short clientPatchCaps)
  {
    this.appInfoForUpdateList = appInfoForUpdateList;
    this.flag = flag;
    this.clientPatchCaps = clientPatchCaps;
  }
  
  public String className()
  {
    return "jce.GetAppUpdateRequest";
  }
  
  /**
   * Returns null instead of throwing if the superclass refuses the copy.
   */
  public Object clone()
  {
    Object result = null;
    try
    {
      Object copy = super.clone();
      result = copy;
    }
    catch (CloneNotSupportedException e) {}
    return result;
  }
  
  public void display(StringBuilder builder, int level)
  {
    JceDisplayer displayer = new JceDisplayer(builder, level);
    displayer.display(this.appInfoForUpdateList, "appInfoForUpdateList");
    displayer.display(this.flag, "flag");
    displayer.display(this.clientPatchCaps, "clientPatchCaps");
  }
  
  public void displaySimple(StringBuilder builder, int level)
  {
    JceDisplayer displayer = new JceDisplayer(builder, level);
    displayer.displaySimple(this.appInfoForUpdateList, true);
    displayer.displaySimple(this.flag, true);
    // Only the last field passes false, marking it as the tail of the one-line form.
    displayer.displaySimple(this.clientPatchCaps, false);
  }
  
  public boolean equals(Object other)
  {
    if (other == null) {
      return false;
    }
    // The result is true only when all three fields match.
    GetAppUpdateRequest request = (GetAppUpdateRequest)other;
    return (JceUtil.equals(this.appInfoForUpdateList, request.appInfoForUpdateList)) && (JceUtil.equals(this.flag, request.flag)) && (JceUtil.equals(this.clientPatchCaps, request.clientPatchCaps));
  }
  
  public String fullClassName()
  {
    return "com.tencent.tmassistantbase.jce.GetAppUpdateRequest";
  }
  
  public ArrayList<AppInfoForUpdate> getAppInfoForUpdateList()
  {
    return this.appInfoForUpdateList;
  }
  
  public short getClientPatchCaps()
  {
    return this.clientPatchCaps;
  }
  
  public byte getFlag()
  {
    return this.flag;
  }
  
  public int hashCode()
  {
    // No key fields are defined, so every instance hashes to 0
    try
    {
      throw new Exception("Need define key first!");
    }
    catch (Exception e)
    {
      // Each call prints a stack trace before returning 0.
      e.printStackTrace();
    }
    return 0;
  }
  
  public void readFrom(JceInputStream inputStream)
  {
    // Tag 0 is required, so the reader rejects input without it. The template list supplies the
    // element type.
    this.appInfoForUpdateList = ((ArrayList)inputStream.read(cache_appInfoForUpdateList, 0, true));
    this.flag = inputStream.read(this.flag, 1, false);
    this.clientPatchCaps = inputStream.read(this.clientPatchCaps, 2, false);
  }
  
  public void setAppInfoForUpdateList(ArrayList<AppInfoForUpdate> appInfoForUpdateList)
  {
    this.appInfoForUpdateList = appInfoForUpdateList;
  }
  
  public void setClientPatchCaps(short clientPatchCaps)
  {
    this.clientPatchCaps = clientPatchCaps;
  }
  
  public void setFlag(byte flag)
  {
    this.flag = flag;
  }
  
  public void writeTo(JceOutputStream outputStream)
  {
    // Write order and tags mirror readFrom, so a written request reads back into the same fields.
    outputStream.write(this.appInfoForUpdateList, 0);
    outputStream.write(this.flag, 1);
    outputStream.write(this.clientPatchCaps, 2);
  }
}
