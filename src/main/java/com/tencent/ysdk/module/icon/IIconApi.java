package com.tencent.ysdk.module.icon;

/**
 * The floating icon as the SDK hands it out: tells the icon's version.
 */
public interface IIconApi {
    /**
     * Returned as a plain string, not as a number to compare.
     */
    String getVersion();
}
