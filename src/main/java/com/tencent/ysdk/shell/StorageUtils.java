/*
 * Answers storage availability questions. isExternalStorageMounted and its alias isExtSdAvailable
 * accept a read-write or read-only mount. isSdCardAvailable is stricter: it needs storage
 * permission, a read-write mount, and an external storage directory that exists and can be read
 * and written.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 存储相关的工具集
 */
public class StorageUtils {

    /**
     * 检查外部存储是否已挂载（包括只读挂载）
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isExtSdAvailable() {
        return isExternalStorageMounted();
    }

    /**
     * 检查sd权限以及是否可以读写
     */
    public static boolean isSdCardAvailable(Context context) {
        // Permission is checked first, so without it the method returns false before reading any
        // storage state.
        if (!PermissionUtils.hasStoragePermissions(context)) {
            return false;
        }

        String state = Environment.getExternalStorageState();
        File sdCardDir = Environment.getExternalStorageDirectory();
        // A read-only mount fails here, unlike in isExternalStorageMounted, because only
        // MEDIA_MOUNTED is accepted and the directory must also be writable.
        if (Environment.MEDIA_MOUNTED.equals(state) && sdCardDir.exists()
                && sdCardDir.canWrite() && sdCardDir.canRead()) {
            return true;
        } else {
            return false;
        }
    }

}
