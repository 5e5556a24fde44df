/*
 * Hand-built enumeration of two config types, each with a declaration index, a numeric value and a
 * name. convert looks a constant up by value or by name and returns null when nothing matches.
 */
package com.tencent.tmassistantbase.jce;

import java.io.Serializable;

public final class GetConfigType
  implements Serializable
{
  public static final int _ACTIVE_PROCESS_CFG = 2;
  public static final int _PUSH_CFG = 1;
  public static final GetConfigType ACTIVE_PROCESS_CFG;
  /**
   * Must be initialized before the static block below runs, because each constructor stores into
   * it. Static initializers run in source order.
   */
  private static GetConfigType[] __values = new GetConfigType[2];
  public static final GetConfigType PUSH_CFG;
  private String __T = new String();
  private int __value;
  
  static
  {
    PUSH_CFG = new GetConfigType(0, 1, "PUSH_CFG");
    ACTIVE_PROCESS_CFG = new GetConfigType(1, 2, "ACTIVE_PROCESS_CFG");
  }
  
  private GetConfigType(int index, int value, String name)
  {
    this.__T = name;
    this.__value = value;
    // Register this constant so convert() can find it
    __values[index] = this;
  }
  
  public static GetConfigType convert(int type)
  {
    for (int i = 0;; i++)
    {
      if (i < __values.length)
      {
        // Matches on value, not index. So convert(1) returns PUSH_CFG, convert(2) returns
        // ACTIVE_PROCESS_CFG, and convert(0) returns null.
        if (__values[i].value() == type) {
          return __values[i];
        }
      }
      else {
        return null;
      }
    }
  }
  
  public static GetConfigType convert(String name)
  {
    for (int i = 0;; i++)
    {
      if (i < __values.length)
      {
        if (__values[i].toString().equals(name)) {
          return __values[i];
        }
      }
      else {
        return null;
      }
    }
  }
  
  public String toString()
  {
    return this.__T;
  }
  
  public int value()
  {
    return this.__value;
  }
}
