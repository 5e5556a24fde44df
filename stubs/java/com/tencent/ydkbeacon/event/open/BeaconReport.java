// Stand-in for the Beacon analytics SDK's com.tencent.ydkbeacon.event.open.BeaconReport: keeps the
// events it is given, in order (a test reads them with getEvents), instead of sending them, and
// gives the device's QIMEI (see Qimei) for an app key.
package com.tencent.ydkbeacon.event.open;

import android.app.Application;
import android.content.Context;

import com.tencent.ydk.qimei.sdk.Qimei;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeaconReport {
    private static final BeaconReport INSTANCE = new BeaconReport();
    private final List<Event> events = new ArrayList<>();
    private Context context;
    private String appKey;

    public static BeaconReport getInstance() {
        return INSTANCE;
    }

    public synchronized void start(Context context, String appKey) {
        this.context = context.getApplicationContext();
        this.appKey = appKey;
    }

    /** Keeps an event; false when it has no code. */
    public synchronized boolean report(String eventCode, Map<String, String> params) {
        if (eventCode == null || eventCode.isEmpty()) {
            return false;
        }
        events.add(new Event(appKey, eventCode, params == null ? new HashMap<String, String>() : new HashMap<>(params)));
        return true;
    }

    public synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }

    public synchronized Qimei getQimei(String appKey) {
        Context c = context;
        if (c == null) {
            try {
                c = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                c = null;
            }
        }
        return Qimei.of(c);
    }

    /** One reported event. */
    public static class Event {
        public final String appKey;
        public final String code;
        public final Map<String, String> params;

        Event(String appKey, String code, Map<String, String> params) {
            this.appKey = appKey;
            this.code = code;
            this.params = params;
        }
    }
}
