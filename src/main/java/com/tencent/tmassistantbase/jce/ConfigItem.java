package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * One setting of a GetConfigResponse: its GetConfigType value (tag 0) and the JCE bytes of the
 * setting's own struct, such as LogConfig (tag 1).
 */
public final class ConfigItem
  extends JceStruct
{
  /**
   * This shared array only tells the reader that tag 1 holds a byte array.
   */
  static byte[] cache_configuration = new byte[1];
  public int type = 0;
  public byte[] configuration = null;

  public ConfigItem() {}

  public ConfigItem(int type, byte[] configuration)
  {
    this.type = type;
    this.configuration = configuration;
  }

  public void readFrom(JceInputStream inputStream)
  {
    this.type = inputStream.read(this.type, 0, true);
    // Tag 1 is optional; tag 0 is required.
    this.configuration = inputStream.read(cache_configuration, 1, false);
  }

  public void writeTo(JceOutputStream outputStream)
  {
    outputStream.write(this.type, 0);
    // A null configuration writes only tag 0.
    if (this.configuration != null) {
      outputStream.write(this.configuration, 1);
    }
  }
}
