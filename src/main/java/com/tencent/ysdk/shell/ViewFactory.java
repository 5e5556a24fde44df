package com.tencent.ysdk.shell;

import android.content.Context;

/**
 * Creates a NotchInfo for a given Context.
 */
public interface ViewFactory {
    NotchInfo create(Context context);
}
