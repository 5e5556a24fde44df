/*
 * A fluent builder. Each setter stores one value and returns this, so calls chain. build passes
 * the builder itself to the PluginFileInfo constructor, and the getters expose what was collected.
 * Nothing is validated: unset ints stay 0 and unset strings stay null.
 */
package com.tencent.ysdk.framework.dynamic.manager;

/**
 * Collects the fields of a downloaded plug-in; build() makes the PluginFileInfo (which creates the
 * plug-in's lib and dex directories).
 */
public class PluginFileInfoBuilder {
    /**
     * Together with mMinHostVersion, this holds the range of host versions that the plug-in
     * declares.
     */
    private int mMaxHostVersion;
    private int mMinHostVersion;
    private int mVersionCode;
    /**
     * An empty or null md5 later makes PluginLoader skip the file check.
     */
    private String mFileMd5;
    private String mFilePath;
    private String mDownloadUrl;
    private boolean mHasPreload;

    public PluginFileInfoBuilder setMaxHostVersion(int maxHostVersion) {
        mMaxHostVersion = maxHostVersion;
        return this;
    }

    public PluginFileInfoBuilder setMinHostVersion(int minHostVersion) {
        mMinHostVersion = minHostVersion;
        return this;
    }

    public PluginFileInfoBuilder setPluginVersion(int versionCode) {
        mVersionCode = versionCode;
        return this;
    }

    public PluginFileInfoBuilder setPluginMd5(String md5) {
        mFileMd5 = md5;
        return this;
    }

    public PluginFileInfoBuilder setFilePath(String filePath) {
        mFilePath = filePath;
        return this;
    }

    public PluginFileInfoBuilder setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
        return this;
    }

    /**
     * Each call makes a new PluginFileInfo from the values as they stand at that moment.
     */
    public PluginFileInfo build() {
        return new PluginFileInfo(this);
    }

    /**
     * The getter names keep their m prefix as written.
     */
    public int getmMaxHostVersion() {
        return mMaxHostVersion;
    }

    public int getmMinHostVersion() {
        return mMinHostVersion;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getFileMd5() {
        return mFileMd5;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public boolean isHasPreload() {
        return mHasPreload;
    }
}
