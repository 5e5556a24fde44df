package com.tencent.ysdk.shell;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

/**
 * Connection to the app store's PipeService, bound by the pay module in sandbox mode. Messages
 * for the app store (sandbox pay requests) are sent through it while it is connected.
 */
public class PipeServiceConnection implements ServiceConnection {
    private static final PipeServiceConnection instance = new PipeServiceConnection();
    /**
     * volatile, so a send on another thread sees the latest connect or disconnect.
     */
    private volatile Messenger messenger;

    public static PipeServiceConnection getInstance() {
        return instance;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger2.debug("sandbox_pay", "pipe service connected");
        // Replaced on every reconnect with a Messenger for the new binder.
        messenger = new Messenger(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger2.debug("sandbox_pay", "pipe service disconnected");
        messenger = null;
    }

    /**
     * Returns false when the service is not connected or the message can't be delivered.
     */
    public boolean send(Message message) {
        // Read once into a local, so a disconnect between the check and the send can't make it
        // null.
        Messenger target = messenger;
        if (target == null) {
            return false;
        }
        try {
            target.send(message);
            return true;
        } catch (Exception e) {
            Logger2.error("sandbox_pay", "pipe send fail " + e.getMessage());
            return false;
        }
    }
}
