/*
 * Returns fixed ROM info and detects a Flyme smart bar by whether Build exposes a public
 * hasSmartBar method. Any lookup failure yields false.
 */
package com.tencent.ysdk.shell;

import android.os.Build;

public class VendorInfo {

    public static String[] getRomInfo() {
        return new String[]{"Flyme", "0"};
    }

    public static boolean isFlymeSmartBar()
    {
        boolean flag;
        try
        {
            flag = Build.class.getMethod("hasSmartBar") != null;
            return flag;
        }
        catch(Exception e)
        {
            return false;
        }
    }
}
