package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.res.Resources;

import com.tencent.ysdk.framework.YSDKInitProvider;

/**
 * Finds the SDK's resources by name (getIdentifier on the app's package), so no R class is
 * needed. A name that is not packaged gives 0 and an error log.
 */
public class ResUtil {

    private static int find(String name, String type) {
        Context ctx = YSDKInitProvider.getApplicationContext();
        if (ctx == null) {
            Logger2.error("YSDK", "ResUtil: no context for " + type + "/" + name);
            return 0;
        }
        // getIdentifier looks the name up at run time and returns 0 when nothing of that type and
        // name is packaged.
        int id = ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
        if (id == 0) {
            Logger2.error("YSDK", "ResUtil: no " + type + " named " + name);
        }
        return id;
    }

    /**
     * getLayout and getLayoutId are the same lookup. getId, getViewId and getResId all look up
     * type "id".
     */
    public static int getLayout(String name) {
        return find(name, "layout");
    }

    public static int getLayoutId(String name) {
        return find(name, "layout");
    }

    public static int getId(String name) {
        return find(name, "id");
    }

    public static int getViewId(String name) {
        return find(name, "id");
    }

    public static int getResId(String name) {
        return find(name, "id");
    }

    /**
     * Uses the given resources and package instead of the app context, and logs nothing when it
     * returns 0.
     */
    public static int getId(Resources resources, String name, String packageName) {
        return resources.getIdentifier(name, "id", packageName);
    }

    public static int getDrawableId(String name) {
        return find(name, "drawable");
    }

    /** The id of the named string. */
    public static int getString(String name) {
        // Returns the resource id, not the text.
        return find(name, "string");
    }

    /** The colour value (ARGB) of the named colour; 0 when it is not packaged. */
    public static int getColor(String name) {
        int id = find(name, "color");
        // getColor(int, Theme) needs API 23. The null theme resolves the colour without theme
        // attributes.
        return id == 0 ? 0 : YSDKInitProvider.getApplicationContext().getResources().getColor(id, null);
    }
}
