/*
 * Reports whether the device looks like one of two emulators by reading one system property for
 * each check. Any failure while reading or parsing is logged and treated as "not an emulator".
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;
import android.util.Log;

/**
 * Check if device is an emulator(syzs/yyb)  
 */
public class EmulatorDetector {
    private static final String LOG_TAG = "YSDK." + EmulatorDetector.class.getSimpleName();
    
    private EmulatorDetector() {}


    /**
     * Returns true whenever the property has any non-empty value; the content itself is not
     * inspected.
     */
    public static boolean isSyzsEmu() {
        try {
            String value = DisplayUtils.getSystemProperty("opengl.connection.type", "");
            Logger2.debug(LOG_TAG, "isSyzsEmu " + value);
            return !TextUtils.isEmpty(value);
        } catch (Throwable t){
            Logger2.error(LOG_TAG, Log.getStackTraceString(t));
            return false;
        }
    }


    /**
     * Only the exact integer 1 counts. A non-numeric value makes parseInt throw, which lands in
     * the catch and returns false.
     */
    public static boolean isYybEmu() {
        try {
            String value = DisplayUtils.getSystemProperty("sys.tencent.init", "");
            Logger2.debug(LOG_TAG, "isYybEmu " + value);
            if(TextUtils.isEmpty(value)){
                return false;
            }
            else{
                return Integer.parseInt(value) == 1;
            }
        } catch (Throwable t){
            Logger2.error(LOG_TAG, Log.getStackTraceString(t));
            return false;
        }
    }
}
