/*
 * Holds the record for one plugin file and persists it in SharedPreferences as a single
 * semicolon-joined string under the PACKAGE_NAME key. The builder constructor copies the plugin
 * metadata and derives its lib and dex directories from the version code. readFromSp refills an
 * instance from the stored string and writeToSp stores it. Both must use the same nine-field
 * order.
 */
package com.tencent.ysdk.framework.dynamic.manager;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.ysdk.libware.file.Logger;

import java.io.Serializable;

public class PluginFileInfo implements Serializable {
    public static final String PACKAGE_NAME = "com.tencent.ysdkcore";

    public static final String PLUGIN_NAME = "ysdkcore-debug";

    /**
     * This is the inclusive range of host versions the plugin accepts, and PluginManager compares
     * PLUGIN_HOST_VERSION against it before loading.
     */
    private int mMaxHostVersion;
    private int mMinHostVersion;

    private int mVersionCode;
    private String mFilePath;
    private String mFileMd5;
    private String mLibPath;
    private String mDexPath;
    private String mDownloadUrl;

    private boolean mHasPreload = false;

    public PluginFileInfo() {
    }

    PluginFileInfo(PluginFileInfoBuilder builder) {
        mMaxHostVersion = builder.getmMaxHostVersion();
        mMinHostVersion = builder.getmMinHostVersion();
        mVersionCode = builder.getVersionCode();
        mFileMd5 = builder.getFileMd5();
        mFilePath = builder.getFilePath();

        // For version 5 these become <plugin base dir>/5/lib and <plugin base dir>/5/dex.
        // makePluginDir creates missing directories, so building an info touches storage.
        mLibPath = PluginManager.makePluginDir(mVersionCode, "lib");
        mDexPath = PluginManager.makePluginDir(mVersionCode, "dex");

        mDownloadUrl = builder.getDownloadUrl();
        mHasPreload = builder.isHasPreload();
    }

    public String getDexPath() {
        return mDexPath;
    }

    public String getFileMd5() {
        return mFileMd5;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getLibPath() {
        return mLibPath;
    }

    public int getMaxHostVersion() {
        return mMaxHostVersion;
    }

    public int getMinHostVersion() {
        return mMinHostVersion;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public boolean isHasPreload() {
        return mHasPreload;
    }

    /**
     * Fills this instance rather than a new one and returns it. It returns null, leaving fields
     * untouched, when the preferences are null, the key is absent or the stored value is empty.
     */
    public PluginFileInfo readFromSp(SharedPreferences sp) {
        if (sp == null) {
            Logger.d("YSDK_PLUGIN", "readFromSp sp null");
            return null;
        }

        if (!sp.contains(PACKAGE_NAME)) {
            Logger.d("YSDK_PLUGIN", "pkg not found");
            return null;
        }

        String pluginString = sp.getString(PACKAGE_NAME, "");

        if (!TextUtils.isEmpty(pluginString)) {
            Logger.d("YSDK_PLUGIN", "pluginString not empty");
            // Positions must match writeToSp: max host, min host, version, file path, MD5,
            // download URL, preload flag, lib path, dex path.
            String[] fields = pluginString.split(";");

            mMaxHostVersion = Integer.parseInt(fields[0]);
            mMinHostVersion = Integer.parseInt(fields[1]);

            mVersionCode = Integer.parseInt(fields[2]);
            mFilePath = fields[3];
            mFileMd5 = fields[4];
            mDownloadUrl = fields[5];
            mHasPreload = Boolean.parseBoolean(fields[6]);
            mLibPath = fields[7];
            mDexPath = fields[8];

            return this;
        }

        return null;
    }

    public void setPreload(boolean mHasPreload) {
        this.mHasPreload = mHasPreload;
    }

    @Override
    public String toString() {
        return "PluginInfo{" +
                "pluginName='" + PLUGIN_NAME + '\'' +
                ", packageName='" + PACKAGE_NAME + '\'' +
                ", versionCode=" + mVersionCode +
                ", filePath='" + mFilePath + '\'' +
                ", fileMd5='" + mFileMd5 + '\'' +
                ", downloadUrl='" + mDownloadUrl + '\'' +
                ", hasPreload=" + mHasPreload +
                '}';
    }

    public void writeToSp(SharedPreferences sp) {
        StringBuilder spBuf = new StringBuilder();
        spBuf.append(mMaxHostVersion)
                .append(";")
                .append(mMinHostVersion)
                .append(";")
                .append(mVersionCode)
                .append(";")
                .append(mFilePath)
                .append(";")
                .append(mFileMd5)
                .append(";")
                .append(mDownloadUrl)
                .append(";")
                .append(mHasPreload)
                .append(";")
                .append(mLibPath)
                .append(";")
                .append(mDexPath);
        // commit writes synchronously, so the record is persisted by the time this returns.
        sp.edit().putString(PACKAGE_NAME, spBuf.toString()).commit();
    }
}
