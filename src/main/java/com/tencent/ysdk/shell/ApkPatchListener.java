/*
 * Callback receiving an ApkPatchTask2's progress sizes and its state updates.
 */
package com.tencent.ysdk.shell;

public interface ApkPatchListener
{
    void onApkPatchProcess(ApkPatchTask2 task, int downSize, int totalSize);
    void onApkPatchState(ApkPatchTask2 task, int state, int stateCode, String stateDes);
}
