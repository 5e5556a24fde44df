/*
 * Wraps a single integer log status as a required JCE field at tag 0. It also has the usual struct
 * helpers: copy, debug display, field equality and a fixed hash code.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class LogConfig
  extends JceStruct
  implements Cloneable
{
  public int logStatus = 0;
  
  public LogConfig() {}
  
  public LogConfig(int logStatus)
  {
    this.logStatus = logStatus;
  }
  
  public String className()
  {
    return "jce.LogConfig";
  }
  
  public Object clone()
  {
    // Stays null if the superclass copy throws CloneNotSupportedException.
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
    new JceDisplayer(builder, level).display(this.logStatus, "logStatus");
  }
  
  public void displaySimple(StringBuilder builder, int level)
  {
    // false marks logStatus as the last field in the one-line form.
    new JceDisplayer(builder, level).displaySimple(this.logStatus, false);
  }
  
  public boolean equals(Object other)
  {
    if (other == null) {
      return false;
    }
    // Equality depends only on logStatus, and the argument is cast directly to LogConfig.
    return JceUtil.equals(this.logStatus, ((LogConfig)other).logStatus);
  }
  
  public String fullClassName()
  {
    return "com.tencent.tmassistantbase.jce.LogConfig";
  }
  
  public int getLogStatus()
  {
    return this.logStatus;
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
    // Tag 0 is required, so input without it is rejected instead of keeping the current value.
    this.logStatus = inputStream.read(this.logStatus, 0, true);
  }
  
  public void setLogStatus(int logStatus)
  {
    this.logStatus = logStatus;
  }
  
  public void writeTo(JceOutputStream outputStream)
  {
    outputStream.write(this.logStatus, 0);
  }
}
