/*
 * Reads MIUI properties through BuildProp to report a version name and whether the device runs
 * MIUI, turning any exception into a default.
 */
package com.tencent.ysdk.shell;

public class MiuiUtils {
	/**
	 * 获取MIUI版本信息, 读取ro.miui.ui.version.name属性值，获取不到时版本号为"0"
	 */
	public static String[] getMiuiVersionInfo() {
		String[] result = { "MIUI", "0" };
		try {
			String miuiVersionProp = "ro.miui.ui.version.name";
			result[1] = BuildProp.getInstance().getProperty(miuiVersionProp,"0");
		} catch (Exception e) {
		}
		return result;
	}


	public static boolean isMiui() {
		boolean value = false;
		try {
			BuildProp buildProp = BuildProp.getInstance();
			// True if any one of the three properties exists; an exception yields false.
			value = buildProp.getProperty("ro.miui.ui.version.code", null) != null
					|| buildProp.getProperty("ro.miui.ui.version.name", null) != null
					|| buildProp.getProperty("ro.miui.internal.storage", null) != null;
		} catch (Exception e) {
			return false;
		}
		return value;
	}
}
