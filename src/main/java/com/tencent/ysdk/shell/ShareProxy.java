/*
 * Gives one process-wide entry point for the share API that forwards each call to the module
 * registered as "share". The module is looked up lazily on each call until a ShareService is
 * found, and then cached. While no such module is available, each call only logs a warning built
 * from its method name, and checkWXCallBack returns false.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.ysdk.module.share.IShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

public class ShareProxy implements IShareApi {


    /**
     * Null until a lookup succeeds; once set it is never replaced, so a module registered later
     * under the same name is not picked up.
     */
    private ShareService shareImpl = null;

    /**
     * volatile so that a thread reading a non-null instance outside the lock also sees the
     * constructor's writes.
     */
    private volatile static ShareProxy instance;

    /**
     * Private so instances come only from getInstance.
     */
    private ShareProxy() {

    }

    public static ShareProxy getInstance() {
        // The unlocked check skips locking once created; the second check inside the lock stops
        // two racing threads from each creating an instance.
        if (instance == null) {
            synchronized (ShareProxy.class) {
                if (instance == null) {
                    instance = new ShareProxy();
                }
            }
        }
        return instance;
    }

    /**
     * Not synchronized: two threads calling first at the same time may both look the module up and
     * both assign it.
     */
    private ShareService getShareImpl() {
        if (shareImpl != null) {
            return shareImpl;
        }

        ModuleManager manager = ModuleManager.getInstance();
        if (manager != null) {
            BaseModule module = manager.getModule("share");
            // instanceof is false for null as well, so a missing module or one of another type
            // leaves shareImpl null and the next call tries again.
            if (module instanceof ShareService) {
                shareImpl = (ShareService) module;
            }
        }
        return shareImpl;
    }


    @Override
    public void regShareCallBack(ShareCallBack cb) {
        // Each forwarding method below follows this pattern: resolve the module, delegate with the
        // same arguments, or log a warning naming the method.
        ShareService e = getShareImpl();
        if (e != null) {
            e.regShareCallBack(cb);
        } else {
            Logger2.warn("YSDK", ErrorMessages.formatPrompt("regShareCallBack"));
        }
    }

    /**
     * No argument is checked here; a null bitmap or string reaches the module as given.
     */
    @Override
    public void shareToWXFriend(Bitmap imgBitmap, String param, String param2, String doMain) {
        ShareService e = getShareImpl();
        if (e != null) {
            e.shareToWXFriend(imgBitmap, param, param2, doMain);
        } else {
            Logger2.warn("YSDK", ErrorMessages.formatPrompt("shareToWXFriend"));
        }
    }

    @Override
    public void shareToWXTimeline(Bitmap imgBitmap, String param, String param2, String doMain) {
        ShareService e = getShareImpl();
        if (e != null) {
            e.shareToWXTimeline(imgBitmap, param, param2, doMain);
        } else {
            Logger2.warn("YSDK", ErrorMessages.formatPrompt("shareToWXTimeline"));
        }
    }

    @Override
    public void shareToQQFriend(Bitmap imgBitmap, String param, String param2, String doMain) {
        ShareService e = getShareImpl();
        if (e != null) {
            e.shareToQQFriend(imgBitmap, param, param2, doMain);
        } else {
            Logger2.warn("YSDK", ErrorMessages.formatPrompt("shareToQQFriend"));
        }
    }

    @Override
    public void shareToQZone(Bitmap imgBitmap, String param, String param2, String doMain) {
        ShareService e = getShareImpl();
        if (e != null) {
            e.shareToQZone(imgBitmap, param, param2, doMain);
        } else {
            Logger2.warn("YSDK", ErrorMessages.formatPrompt("shareToQZone"));
        }
    }

    /**
     * URL shares likewise hand title, summary, jump URL, picture URL and tags straight to the
     * module.
     */
    @Override
    public void shareURLToWXFriend(String title, String summary, String jumpURL, String picURL, String tags) {
        ShareService e = getShareImpl();
        if (e != null) {
            e.shareURLToWXFriend(title, summary, jumpURL, picURL, tags);
        } else {
            Logger2.warn("YSDK", ErrorMessages.formatPrompt("shareURLToWXFriend"));
        }
    }

    @Override
    public void shareURLToWXTimeline(String title, String summary, String jumpURL, String picURL, String tags) {
        ShareService e = getShareImpl();
        if (e != null) {
            e.shareURLToWXTimeline(title, summary, jumpURL, picURL, tags);
        } else {
            Logger2.warn("YSDK", ErrorMessages.formatPrompt("shareURLToWXTimeline"));
        }
    }

    @Override
    public void shareURLToQQFriend(String title, String summary, String jumpURL, String picURL, String tags) {
        ShareService e = getShareImpl();
        if (e != null) {
            e.shareURLToQQFriend(title, summary, jumpURL, picURL, tags);
        } else {
            Logger2.warn("YSDK", ErrorMessages.formatPrompt("shareURLToQQFriend"));
        }
    }

    @Override
    public void shareURLToQZone(String title, String summary, String jumpURL, String picURL, String tags) {
        ShareService e = getShareImpl();
        if (e != null) {
            e.shareURLToQZone(title, summary, jumpURL, picURL, tags);
        } else {
            Logger2.warn("YSDK", ErrorMessages.formatPrompt("shareURLToQZone"));
        }
    }

    @Override
    public void share(Bitmap imgBitmap, String param, String param2, String doMain) {
        ShareService e = getShareImpl();
        if (e != null) {
            e.share(imgBitmap, param, param2, doMain);
        } else {
            Logger2.warn("YSDK", ErrorMessages.formatPrompt("share"));
        }
    }

    /**
     * Without a module nothing is captured; only the warning is logged.
     */
    @Override
    public void captureScreen() {
        ShareService e = getShareImpl();
        if (e != null) {
            e.captureScreen();
        } else {
            Logger2.warn("YSDK", ErrorMessages.formatPrompt("captureScreen"));
        }
    }

    /**
     * false doubles as "no module", so a caller cannot tell a rejected intent from a missing share
     * module.
     */
    @Override
    public boolean checkWXCallBack(Intent data) {
        ShareService e = getShareImpl();
        if (e != null) {
            return e.checkWXCallBack(data);
        } else {
            Logger2.warn("YSDK", ErrorMessages.formatPrompt("checkWXCallBack"));
        }
        return false;
    }

    @Override
    public void setScreenCapturer(IScreenImageCapturer capturer) {
        ShareService e = getShareImpl();
        if (e != null) {
            e.setScreenCapturer(capturer);
        } else {
            Logger2.warn("YSDK", ErrorMessages.formatPrompt("setScreenCapturer"));
        }
    }

    /**
     * Results arriving before the module exists are dropped after the warning.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ShareService e = getShareImpl();
        if (e != null) {
            e.onActivityResult(requestCode, resultCode, data);
        } else {
            Logger2.warn("YSDK", ErrorMessages.formatPrompt("onActivityResult"));
        }
    }
}
