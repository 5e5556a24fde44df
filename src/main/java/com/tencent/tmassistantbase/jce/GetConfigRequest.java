/*
 * Carries a list of integer config type codes as a single required JCE field at tag 0. The static
 * list with one 0 entry is the template that tells the reader the element type.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetConfigRequest
  extends JceStruct
{
  static ArrayList<Integer> cache_typeList = new ArrayList();
  public ArrayList<Integer> typeList = null;
  
  static
  {
    cache_typeList.add(Integer.valueOf(0));
  }
  
  public GetConfigRequest() {}
  
  public GetConfigRequest(ArrayList<Integer> typeList)
  {
    this.typeList = typeList;
  }
  
  public void readFrom(JceInputStream inputStream)
  {
    this.typeList = ((ArrayList)inputStream.read(cache_typeList, 0, true));
  }
  
  public void writeTo(JceOutputStream outputStream)
  {
    outputStream.write(this.typeList, 0);
  }
}
