/*
 * Stores per-key icon state through ObjectStorageHelper: x and y position, a close count and a
 * no-more-tips count, each under a fixed prefix joined to the caller's key. Reads return the
 * stored Integer, or a default when nothing is stored or the object is not an Integer.
 */
package com.tencent.ysdk.shell;

public class IconPrefs
{
	public static void saveIconPosition(String key, int x, int y)
	{
		putIntValue("YSDK_ICON_VIEW_X" + key, x);
		putIntValue("YSDK_ICON_VIEW_Y" + key, y);
	}

	public static int getIconViewX(String key)
	{
		return readIntValue("YSDK_ICON_VIEW_X" + key);
	}

	public static int getIconViewY(String key)
	{
		return readIntValue("YSDK_ICON_VIEW_Y" + key);
	}



	/**
	 * Defaults to 0, unlike the position and no-more-tips reads, which default to -1.
	 */
	public static int getIconCloseCount(String key)
	{
		Object result = ObjectStorageHelper.getObject("YSDK_ICON_CLOSE_COUNT" + key);
		int closeCount;
		if ((result instanceof Integer))
		{
			closeCount = ((Integer)result).intValue();
		}
		else
		{
			closeCount = 0;
		}
		return closeCount;
	}

	public static void setIconCloseCount(String key, int count)
	{
		ObjectStorageHelper.putObject("YSDK_ICON_CLOSE_COUNT" + key, Integer.valueOf(count));
	}

	public static int getIconNoMoreTipsCount(String key)
	{
		Object result = ObjectStorageHelper.getObject("YSDK_ICON_CLOSE_NO_MORE_TIPS" + key);
		int count;
		if ((result instanceof Integer))
		{
			count = ((Integer)result).intValue();
		}
		else
		{
			count = -1;
		}
		return count;
	}

	public static void setIconNoMoreTipsCount(String key, int count)
	{
		ObjectStorageHelper.putObject("YSDK_ICON_CLOSE_NO_MORE_TIPS" + key, Integer.valueOf(count));
	}

	private static void putIntValue(String key, int value)
	{
		ObjectStorageHelper.putObject(key, Integer.valueOf(value));
	}

	/**
	 * -1 stands for "no Integer stored", so a caller cannot tell it apart from a saved -1
	 * coordinate.
	 */
	private static int readIntValue(String key)
	{
		Object object = ObjectStorageHelper.getObject(key);
		int value;
		if ((object instanceof Integer))
		{
			value = ((Integer)object).intValue();
		}
		else
		{
			value = -1;
		}
		return value;
	}
}
