package com.tencent.ysdk.shell;

/**
 * Kind of the network in use, as NetUtil last detected it.
 */
public enum ApnType {
    /**
     * UN_DETECT comes before any result; the others are detected states.
     */
    UN_DETECT, NO_NETWORK, WIFI, MOBILE
}
