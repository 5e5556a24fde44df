/*
 * Finds the display cutout on devices that expose a fringe flag and size through system resources
 * and a vendor feature class. hasNotch reads a static boolean by reflection. getNotchRect looks up
 * the fringe width and height dimens and passes them to the base class's calcNotchRect.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.graphics.Rect;

import java.lang.reflect.Field;

public class FlymeFringeHelper extends CutoutInfoProviderBase {

	private int getFringeWidth(Context context) {
		int fringeWidth = 0;
		// A missing system dimen gives resource ID 0, so the size stays 0.
		int resourceId = context.getResources().getIdentifier("fringe_width", "dimen", "android");
		if (resourceId > 0) {
			fringeWidth = context.getResources().getDimensionPixelSize(resourceId);
		}
		return fringeWidth;
	}

	private int getFringeHeight(Context context) {
		int fringeHeight = 0;
		int resourceId = context.getResources().getIdentifier("fringe_height", "dimen", "android");
		if (resourceId > 0) {
			fringeHeight = context.getResources().getDimensionPixelSize(resourceId);
		}
		return fringeHeight;
	}

	@Override
	protected Rect getNotchRect(Context context) {
		int fringeHeight = getFringeHeight(context);
		int fringeWidth = getFringeWidth(context);
		return calcNotchRect(context, fringeWidth, fringeHeight);
	}

	@Override
	protected boolean hasNotch(Context context) throws ClassNotFoundException, IllegalAccessException,
			NoSuchFieldException {
		// Reflection failures propagate as the declared exceptions for the caller to handle.
		Class aClass = Class.forName("flyme.config.FlymeFeature");
		Field field = aClass.getDeclaredField("IS_FRINGE_DEVICE");
		Object isBangsScreen = field.get(null);
		return (boolean)isBangsScreen;
	}
}
