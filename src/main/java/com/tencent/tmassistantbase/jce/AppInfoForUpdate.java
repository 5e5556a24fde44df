/*
 * A JCE struct holding one app's package name and version code. readFrom and writeTo use the same
 * tags, 0 and 1, so a struct that is written reads back equal.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * One installed app whose update GetAppUpdateRequest asks for: its package (tag 0) and version
 * code (tag 1).
 */
public final class AppInfoForUpdate
  extends JceStruct
{
  public String packageName = "";
  public int versionCode = 0;

  public AppInfoForUpdate() {}

  public AppInfoForUpdate(String packageName, int versionCode)
  {
    this.packageName = packageName;
    this.versionCode = versionCode;
  }

  public void readFrom(JceInputStream inputStream)
  {
    // Tag 0 is read as required. Tag 1 is optional, and when it is absent the current versionCode
    // is kept (0 for a new struct).
    this.packageName = inputStream.readString(0, true);
    this.versionCode = inputStream.read(this.versionCode, 1, false);
  }

  public void writeTo(JceOutputStream outputStream)
  {
    outputStream.write(this.packageName, 0);
    outputStream.write(this.versionCode, 1);
  }

  public boolean equals(Object other)
  {
    return (other instanceof AppInfoForUpdate) && this.packageName.equals(((AppInfoForUpdate)other).packageName)
        && this.versionCode == ((AppInfoForUpdate)other).versionCode;
  }

  public int hashCode()
  {
    // This matches equals. For example, package "a" (hash 97) with version 2 gives 97*31+2 = 3009.
    return this.packageName.hashCode() * 31 + this.versionCode;
  }
}
