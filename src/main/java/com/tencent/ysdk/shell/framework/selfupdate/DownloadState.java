/*
 * Download and install states shared by the APK update and the Yyb download route.
 */
package com.tencent.ysdk.shell.framework.selfupdate;

public enum DownloadState {
    unknow, noUpdate, needUpdate, downloading, downloadFailed, downloadSuccess, composing, composeFailed, beginInstall,
        installSuccess
}
