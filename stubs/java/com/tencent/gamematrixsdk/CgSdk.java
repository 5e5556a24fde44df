// Stand-in for the cloud-gaming SDK (Tencent gamematrix), com.tencent.gamematrixsdk.CgSdk: the link
// between a game running on a cloud device and the player's client. Here the game runs on no cloud
// device unless a test says so (setCloudGameEnv); a test plays the client's part: raiseClientEvent,
// raiseCloudInfo, raiseDeviceInfo reach the registered listener, and the game's events to the
// client are kept (getSentEvents). Outside a cloud device init fails and nothing can be sent.
package com.tencent.gamematrixsdk;

import com.tencent.gamematrixsdk.msg.CloudInfo;
import com.tencent.gamematrixsdk.msg.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class CgSdk {
    private static final CgSdk INSTANCE = new CgSdk();
    private final List<String> sentEvents = new ArrayList<>();
    private CgSdkEvent listener;
    private boolean cloudGameEnv;
    private boolean initialized;

    public static CgSdk getInstance() {
        return INSTANCE;
    }

    /** Test hook: whether the game runs on a cloud device. */
    public void setCloudGameEnv(boolean cloud) {
        cloudGameEnv = cloud;
        initialized = false;
    }

    public void register(CgSdkEvent event) {
        listener = event;
    }

    public void init() {
        if (!cloudGameEnv) {
            throw new IllegalStateException("not running on a cloud device");
        }
        initialized = true;
    }

    public boolean isCloudGameEnv() {
        return cloudGameEnv;
    }

    /** Asks the client to sign the player in with the game's info; false when there is no client. */
    public boolean loginWith(String gameInfo) {
        if (!initialized || gameInfo == null) {
            return false;
        }
        synchronized (sentEvents) {
            sentEvents.add(gameInfo);
        }
        return true;
    }

    public void sendGameEvent(String event) {
        if (!initialized) {
            throw new IllegalStateException("cloud game sdk not initialized");
        }
        synchronized (sentEvents) {
            sentEvents.add(event);
        }
    }

    /** The game's events and login requests sent to the client, oldest first. */
    public List<String> getSentEvents() {
        synchronized (sentEvents) {
            return new ArrayList<>(sentEvents);
        }
    }

    /** Test hook: the client sends the game this event (JSON with eventType, data, traceId). */
    public void raiseClientEvent(String json) {
        if (listener != null) {
            listener.onClientEvent(json);
        }
    }

    public void raiseCloudInfo(CloudInfo info) {
        if (listener != null) {
            listener.onCloudInfo(info);
        }
    }

    public void raiseDeviceInfo(DeviceInfo info) {
        if (listener != null) {
            listener.onDeviceInfo(info);
        }
    }
}
