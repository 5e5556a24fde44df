/*
 * Declares callbacks for a result code, pitch/roll/yaw values, or an exception.
 */
package com.tencent.ysdk.shell;

public abstract interface ResultCallback4
{
    void onResultCode(int i);

    void onValuesChanged(float pitch, float roll, float yaw);

    void onError(Exception e);
}
