/*
 * Loads a plug-in file from its PluginFileInfo. A missing file or an md5 mismatch returns null.
 * Errors while reading or hashing propagate as exceptions. On success, a DexClassLoader over the
 * file and a context wrapper that returns that loader are packed into a LoadedPluginInfo.
 */
package com.tencent.ysdk.framework.dynamic.manager;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.tencent.ysdk.libware.file.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import dalvik.system.DexClassLoader;

/**
 * Loads a downloaded plug-in file: checks that it is there and whole (its md5), then opens its code
 * with a class loader whose optimised dex goes to the plug-in's dex directory.
 */
class PluginLoader {
    private static final String TAG = "YSDK_PLUGIN_PluginLoader";

    static LoadedPluginInfo load(Context context, PluginFileInfo info, boolean onlyPreLoad) throws Exception {
        // An empty path yields no File at all and is reported the same way as a missing file.
        File file = TextUtils.isEmpty(info.getFilePath()) ? null : new File(info.getFilePath());
        if (file == null || !file.isFile()) {
            Logger.e(TAG, "plugin file not found: " + info.getFilePath());
            return null;
        }
        // The check runs only when an md5 is given, and it ignores case because md5Of produces
        // lowercase hex.
        if (!TextUtils.isEmpty(info.getFileMd5()) && !info.getFileMd5().equalsIgnoreCase(md5Of(file))) {
            Logger.e(TAG, "plugin md5 mismatch: " + info.getFilePath());
            return null;
        }
        // With the host's class loader as parent, the standard parent-first delegation lets host
        // classes win over plug-in classes of the same name.
        final ClassLoader classLoader = new DexClassLoader(file.getAbsolutePath(), info.getDexPath(),
                info.getLibPath(), context.getClassLoader());
        // onlyPreLoad affects only this log line.
        Logger.d(TAG, "plugin loaded, version=" + info.getVersionCode() + " preload=" + onlyPreLoad);
        // Only getClassLoader is overridden; everything else goes to the application context.
        Context pluginContext = new ContextWrapper(context.getApplicationContext()) {
            @Override
            public ClassLoader getClassLoader() {
                return classLoader;
            }
        };
        return new LoadedPluginInfo(info, classLoader, pluginContext);
    }

    private static String md5Of(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            // The loop stops when read returns -1 at end of file.
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
        } finally {
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // Each byte becomes two lowercase hex digits, for example byte -1 gives "ff", so the
            // 16-byte digest makes 32 characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
