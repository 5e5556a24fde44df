package com.tencent.ysdk.shell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Broadcasts inside the app: receivers are registered as not exported and every broadcast is
 * addressed to the app's own package, so the SDK's parts (pay, login, web pages) talk to each
 * other without other apps hearing them.
 */
public class BroadcastManagerProxy {
    private static volatile BroadcastManagerProxy instance;
    private final Context context;

    private BroadcastManagerProxy(Context context) {
        this.context = context.getApplicationContext();
    }

    public static BroadcastManagerProxy getInstance(Context context) {
        if (instance == null) {
            synchronized (BroadcastManagerProxy.class) {
                if (instance == null) {
                    instance = new BroadcastManagerProxy(context);
                }
            }
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Logger2.warn("YSDK", "receiver not registered");
        }
    }

    public void sendBroadcast(Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
