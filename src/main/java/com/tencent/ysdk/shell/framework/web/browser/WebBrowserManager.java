/*
 * Keeps at most one cached BrowserController per integer type in a static concurrent map, so later
 * requests for that type get the same instance. The two creators are synchronized, so two callers
 * cannot both build and insert a controller for one type; type 64 skips the cache entirely.
 * initPreload schedules the type 16 controller to be created and load a page when the thread's
 * message queue goes idle, and only its first call does so. destroyBrowser closes and evicts,
 * removeBrowser only evicts, and pauseAll and resumeAll reach every cached controller.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.Log;

import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 浏览器管理器 - 统一管理所有浏览器实例，支持预加载和缓存
 */
public class WebBrowserManager {

    /**
     * Keyed by browser type; a concurrent map lets the unsynchronized getters, removals and
     * pause/resume loops run alongside the synchronized creators.
     */
    private static ConcurrentHashMap<Integer, BrowserController> browsers = new ConcurrentHashMap<>();

    /**
     * Set on the first initPreload call and never cleared, so every later call returns at once,
     * even if the preload failed.
     */
    private static volatile boolean preloadStarted = false;
    private static BrowserController preloadBrowser;

    /**
     * 获取或创建浏览器，如果已存在则更新尺寸并返回
     */
    synchronized public static BrowserController getOrCreate(int type, Context context,
            float percentX, float percentY) {
        BrowserController ctrl = browsers.get(type);
        if (ctrl == null) {
            ctrl = new BrowserController(context, percentX, percentY, type);
            browsers.put(type, ctrl);
        } else {
            // An existing controller keeps its view and only has its size recomputed; for example
            // (90, 70) gives a view of 90 percent by 70 percent of the screen, centred.
            ctrl.setSize(percentX, percentY);
        }
        return ctrl;
    }

    /**
     * 获取或创建使用指定View的BrowserController，类型64每次新建且不缓存
     */
    synchronized public static BrowserController getOrCreateForView(int type,
            WebBrowserView2 view) {
        // Type 64 gets a new controller on each call and is never stored, so getBrowser,
        // destroyBrowser, pauseAll and resumeAll never see it.
        if (type == 64) {
            return new BrowserController(view, type);
        }
        BrowserController ctrl = browsers.get(type);
        // For cached types the passed view is used only on first creation; later calls return the
        // existing controller even when given a different view.
        if (ctrl == null) {
            ctrl = new BrowserController(view, type);
            browsers.put(type, ctrl);
        }
        return ctrl;
    }

    /**
     * 销毁并移除浏览器
     */
    public static boolean destroyBrowser(int type) {
        // Removing first means the entry is gone right away, even though close does its work later
        // on the WebView's thread; false means nothing was cached for the type.
        BrowserController ctrl = browsers.remove(type);
        if (ctrl != null) {
            ctrl.close();
            return true;
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    synchronized public static void initPreload() {
        if (preloadStarted) {
            return;
        }
        Log.d("YSDKWebBrowserManager", "initPreLoadSW start");
        preloadStarted = true;
        // Looper.myQueue needs the calling thread to have a Looper; the handler then runs once
        // that queue has no pending messages.
        MessageQueue.IdleHandler preloadHalo = new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                try {
                    // Per setPosition, 1.0 here means 1 percent of the screen width and height.
                    preloadBrowser = getOrCreate(16,
                            YsdkCore.getInstance().getContext(), 1.0f, 1.0f);
                    preloadBrowser.load("https://preload.example/halo-sw-page/preload.html");
                    Log.d("YSDKWebBrowserManager", "initPreLoadSW executed");
                } catch (Exception e) {
                    // A failure is only printed; since preloadStarted stays true, the preload is
                    // not retried.
                    e.printStackTrace();
                }
                // Returning false removes the handler after its first run, so the preload happens
                // once.
                return false;
            }
        };
        Looper.myQueue().addIdleHandler(preloadHalo);

        Log.d("YSDKWebBrowserManager", "initPreLoadSW end");
    }

    /**
     * 移除浏览器引用 (不销毁WebView)
     */
    public static void removeBrowser(int type) {
        // Unlike destroyBrowser, the controller is not closed, so its WebView stays alive for
        // whoever still holds it.
        browsers.remove(type);
    }

    /**
     * 获取已创建的浏览器
     */
    public static BrowserController getBrowser(int type) {
        return browsers.get(type);
    }

    /**
     * 暂停所有浏览器
     */
    public static void pauseAll() {
        // Keys are read first and values re-read, so the null check covers entries removed by
        // another thread between the two steps.
        for (Integer key : browsers.keySet()) {
            BrowserController ctrl = browsers.get(key);
            if (ctrl != null) {
                ctrl.onHide();
            }
        }
    }

    /**
     * 恢复所有浏览器
     */
    public static void resumeAll() {
        for (Integer key : browsers.keySet()) {
            BrowserController ctrl = browsers.get(key);
            if (ctrl != null) {
                ctrl.onShow();
            }
        }
    }
}
