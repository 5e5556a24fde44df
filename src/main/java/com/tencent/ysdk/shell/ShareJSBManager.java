/*
 * Bridges share requests from web-page JavaScript to ShareProxy. Each share method calls
 * prepareShare, which stores the JS callback id, code and name along with the responder, reads the
 * share fields from the URI query, and registers the listener. The method then starts the proxy
 * share. When the listener fires, sendResult sends the ShareRet as JSON through the responder and
 * clears the callback fields. Only one callback is pending at a time, and a new share replaces it.
 * The public methods and sendResult synchronize on the singleton.
 */
package com.tencent.ysdk.shell;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.shell.framework.web.jsbridge.JsResponder;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareJSBManager {

    private ShareProxy shareApi;

    private ShareListener shareListener;

    private String callbackId;

    private int callbackCode;

    private String callbackName;

    private JsResponder jsBridge;

    private String thumbUrl;

    private String pageUrl;

    private String shareTitle;

    private String shareDescription;

    private String shareExtInfo;

    /**
     * Read once from SwitchConfig at construction and true by default; when false, shareApi and
     * shareListener stay null.
     */
    public boolean enabled;

    private static ShareJSBManager instance;

    /**
     * Lazily creates the single instance under the class lock.
     */
    public static synchronized ShareJSBManager getInstance() {
        if (instance == null) {
            instance = new ShareJSBManager();
        }
        return instance;
    }

    private ShareJSBManager() {
        enabled = SwitchConfig.getBoolean("YSDK_H5SHARE_SWITCH", true);
        if (enabled) {
            Logger2.debug("ShareJSBManager", "ShareJSBManager is enable");
            shareApi = ShareProxy.getInstance();
            shareListener = new ShareListener();

        } else {
            Logger2.debug("ShareJSBManager", "ShareJSBManager is closed");
        }
    }

    /**
     * Responds only if a bridge and both callback strings are present. Clearing them afterwards
     * means a second result arriving before the next share is dropped. On a JSONException the
     * partly filled object is still sent.
     */
    private synchronized void sendResult(ShareRet shareRet){
        if (jsBridge != null && !TextUtils.isEmpty(callbackId) && !TextUtils.isEmpty(callbackName)) {
            JSONObject json;
            json = new JSONObject();
            try {
                json.put("shareType", shareRet.shareType.name());
                json.put("isFromCap", shareRet.isFromCap);
                json.put("retCode", shareRet.retCode);
                json.put("extInfo", shareRet.extInfo);
                json.put("retMsg", shareRet.retMsg);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsBridge.respond(callbackId, callbackCode, callbackName, json.toString());
            callbackId = null;
            callbackCode = 0;
            callbackName = null;
        }
    }

    /**
     * Replaces any callback still pending from an earlier share, so only the latest request gets a
     * reply.
     */
    private void prepareShare(String callbackId, String callbackName, int callbackCode, Uri uri, JsResponder jsBridge){

        // When sharing is disabled nothing is stored, and the share methods below return.
        if (!isEnabled()) {
            return;
        }
        this.callbackId = callbackId;
        this.callbackCode = callbackCode;
        this.callbackName = callbackName;
        this.jsBridge = jsBridge;
        // getQueryParameter returns null for absent keys, and those nulls are passed straight to
        // the proxy.
        thumbUrl = uri.getQueryParameter("thumbURL");
        pageUrl = uri.getQueryParameter("pageURL");

        shareTitle = uri.getQueryParameter("title");

        shareDescription = uri.getQueryParameter("description");
        shareExtInfo = uri.getQueryParameter("extInfo");
        // The same listener object is registered on every share.
        shareApi.regShareCallBack(shareListener);

    }

    private boolean isEnabled(){
        if (!enabled) {
            Logger2.warn("ShareJSBManager is closed ,set Config Enable first.");
        }
        return enabled;
    }

    public synchronized void shareToQQFriend(JsResponder jsBridge, Uri uri, int callbackCode, String callbackName, String callbackId) {

        prepareShare(callbackId, callbackName, callbackCode, uri, jsBridge);
        // prepareShare cannot stop its caller, so each share method checks the flag again before
        // using shareApi.
        if (!enabled) {
            return;
        }

        shareApi.shareURLToQQFriend(shareTitle, shareDescription, pageUrl, thumbUrl, shareExtInfo);

    }

    public synchronized void shareToQZone(JsResponder jsBridge, Uri uri, int callbackCode, String callbackName, String callbackId) {

        prepareShare(callbackId, callbackName, callbackCode, uri, jsBridge);
        if (!enabled) {
            return;
        }

        shareApi.shareURLToQZone(shareTitle, shareDescription, pageUrl, thumbUrl, shareExtInfo);

    }


    public synchronized void shareToWXFriend(JsResponder jsBridge, Uri uri, int callbackCode, String callbackName, String callbackId) {

        prepareShare(callbackId, callbackName, callbackCode, uri, jsBridge);
        if (!enabled) {
            return;
        }

        shareApi.shareURLToWXFriend(shareTitle, shareDescription, pageUrl, thumbUrl, shareExtInfo);

    }


    public synchronized void shareToWXTimeline(JsResponder jsBridge, Uri uri, int callbackCode, String callbackName, String callbackId) {

        prepareShare(callbackId, callbackName, callbackCode, uri, jsBridge);
        if (!enabled) {
            return;
        }

        shareApi.shareURLToWXTimeline(shareTitle, shareDescription, pageUrl, thumbUrl, shareExtInfo);

    }


    /**
     * All three outcomes go through sendResult unchanged; the page tells them apart by retCode in
     * the JSON.
     */
    private class ShareListener implements ShareCallBack {

        @Override
        public void onCancel(ShareRet shareRet) {
            sendResult(shareRet);
        }

        @Override
        public void onError(ShareRet shareRet) {
            sendResult(shareRet);
        }

        @Override
        public void onSuccess(ShareRet shareRet) {
            sendResult(shareRet);
        }
    }
}
