/*
 * Carries an integer result code at tag 0 and a list of ConfigItem entries at tag 1. Both are
 * required on read and are written in the same tag order.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetConfigResponse
  extends JceStruct
{
  static ArrayList<ConfigItem> cache_settingList;
  public int ret = 0;
  public ArrayList<ConfigItem> settingList = null;
  
  public GetConfigResponse() {}
  
  public GetConfigResponse(int ret, ArrayList<ConfigItem> settingList)
  {
    this.ret = ret;
    this.settingList = settingList;
  }
  
  /**
   * Runs once at class load to build the template list. Its one empty ConfigItem tells the reader
   * how to decode each entry.
   */
  static
  {
    cache_settingList = new ArrayList();
    cache_settingList.add(new ConfigItem());
  }
  
  public void readFrom(JceInputStream inputStream)
  {
    this.ret = inputStream.read(this.ret, 0, true);
    this.settingList = ((ArrayList)inputStream.read(cache_settingList, 1, true));
  }
  
  public void writeTo(JceOutputStream outputStream)
  {
    outputStream.write(this.ret, 0);
    outputStream.write(this.settingList, 1);
  }
}
