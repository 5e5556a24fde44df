/*
 * Holds one key, its string value and a time in milliseconds.
 */
package com.tencent.ysdk.shell;

public class ConfigItem {
	public String key;

	public String value;

    public long timeMillis;

}
