package com.tencent.ysdk.shell;

import android.content.Context;

import com.tencent.ysdk.framework.YSDKInitProvider;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * File helpers of the APK patcher: its log folder, delete, rename and pre-sized files.
 */
public class FileUtils {

    /** The patcher's log folder in the app's files, or "" before the app context is known. */
    public static String getLogDir() {
        Context context = YSDKInitProvider.getApplicationContext();
        return context == null ? "" : context.getFilesDir().getAbsolutePath() + File.separator + "apkpatch_log";
    }

    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }

    public static boolean rename(String from, String to) {
        File target = new File(to);
        if (target.exists() && !target.delete()) {
            return false;
        }
        return new File(from).renameTo(target);
    }

    /** Makes the file exactly size bytes long, creating it and its folder when missing. */
    public static void preallocate(String path, long size) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(size);
        }
    }
}
