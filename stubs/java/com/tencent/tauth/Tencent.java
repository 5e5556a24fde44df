// Stand-in for QQ Connect (the QQ open SDK), com.tencent.tauth.Tencent: sign-in and share with QQ.
// Without any UI it signs in one test user made from the app id (openid from TestUsers, fresh
// tokens naming it, their lifetime) and, as QQ does, hands the answer back through the calling
// Activity's onActivityResult (request code 11101 for sign-in, 10103/10104 for shares), whose
// YSDKApi.onActivityResult leads to onActivityResultData. Tests may make the next answer a
// cancel or an error (cancelNext, failNext).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.ysdk.stub.TestUsers;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Unlike QQ Connect, which passes sign-in and shares to the QQ app or a web page for the user to
 * answer, this stub shows nothing and answers at once: sign-in gives one test user per app id, and
 * a share succeeds unless its params lack a link or image or a test hook set a cancel or an error.
 */
public class Tencent {
    static final int REQUEST_LOGIN = 11101;
    static final int REQUEST_QQ_SHARE = 10103;
    static final int REQUEST_QZONE_SHARE = 10104;
    private static final String KEY_RESPONSE = "key_response";
    private static final String KEY_ERROR_CODE = "key_error_code";
    private static final String KEY_ERROR_MSG = "key_error_msg";
    private static final String KEY_ERROR_DETAIL = "key_error_detail";
    /** Lifetime of a QQ access token, in seconds (90 days). */
    private static final long TOKEN_LIFETIME = 7776000L;

    private static boolean permissionGranted;
    private static boolean cancelNext;
    private static UiError failNext;
    private static Bundle lastShareParams;
    /** Listeners of requests whose answer has not come back through onActivityResultData yet. */
    private static final Map<Integer, IUiListener> pending = new HashMap<>();

    private final String appId;
    private final Context context;
    private String openId = "";
    private String accessToken = "";
    private long expiresAtMillis;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        if (TextUtils.isEmpty(appId) || context == null) {
            return null;
        }
        return new Tencent(appId, context.getApplicationContext());
    }

    /** The host's consent that the SDK may run; sign-in is refused without it. */
    public static void setIsPermissionGranted(boolean granted, String deviceModel) {
        permissionGranted = granted;
    }

    /** Test hook: the next sign-in or share is cancelled by the user. */
    public static void cancelNext() {
        cancelNext = true;
    }

    /** Test hook: the next sign-in or share fails with this error. */
    public static void failNext(UiError error) {
        failNext = error;
    }

    /** The params of the last share handed to QQ. */
    public static Bundle getLastShareParams() {
        return lastShareParams;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (activity == null || listener == null) {
            return -1;
        }
        Intent data = new Intent();
        int resultCode = takeTestAnswer(data);
        if (resultCode == Activity.RESULT_OK && !data.hasExtra(KEY_ERROR_CODE)) {
            if (!permissionGranted) {
                putError(data, new UiError(-6, "permission not granted", "setIsPermissionGranted was not called"));
            } else {
                data.putExtra(KEY_RESPONSE, signIn(scope).toString());
            }
        }
        deliver(activity, REQUEST_LOGIN, resultCode, data, listener);
        return 0;
    }

    private JSONObject signIn(String scope) {
        String user = TestUsers.openId("qq", appId);
        setOpenId(user);
        setAccessToken(TestUsers.grant("qq_atk", user), String.valueOf(TOKEN_LIFETIME));
        String pf = "desktop_m_qq-" + appId + "-android-" + context.getPackageName();
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", user);
            response.put("access_token", accessToken);
            response.put("pay_token", TestUsers.grant("qq_ptk", user));
            response.put("expires_in", String.valueOf(TOKEN_LIFETIME));
            response.put("pf", pf);
            response.put("pfkey", TestUsers.id("qq_pfkey", user, pf).toLowerCase());
            response.put("scope", scope);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return response;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String target = params == null ? null : params.getString("targetUrl");
        String image = params == null ? null : params.getString("imageUrl");
        share(activity, params, listener, REQUEST_QQ_SHARE, !TextUtils.isEmpty(target) || !TextUtils.isEmpty(image));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        ArrayList<String> images = params == null ? null : params.getStringArrayList("imageUrl");
        String target = params == null ? null : params.getString("targetUrl");
        share(activity, params, listener, REQUEST_QZONE_SHARE, !TextUtils.isEmpty(target) || (images != null && !images.isEmpty()));
    }

    private void share(Activity activity, Bundle params, IUiListener listener, int requestCode, boolean valid) {
        if (listener == null) {
            return;
        }
        if (activity == null || !valid) {
            listener.onError(new UiError(-6, "share params or activity missing", null));
            return;
        }
        lastShareParams = new Bundle(params);
        Intent data = new Intent();
        int resultCode = takeTestAnswer(data);
        if (resultCode == Activity.RESULT_OK && !data.hasExtra(KEY_ERROR_CODE)) {
            data.putExtra(KEY_RESPONSE, "{\"ret\":0}");
        }
        deliver(activity, requestCode, resultCode, data, listener);
    }

    private static int takeTestAnswer(Intent data) {
        int resultCode = cancelNext ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        if (!cancelNext && failNext != null) {
            putError(data, failNext);
        }
        cancelNext = false;
        failNext = null;
        return resultCode;
    }

    private static void putError(Intent data, UiError error) {
        data.putExtra(KEY_ERROR_CODE, error.errorCode);
        data.putExtra(KEY_ERROR_MSG, error.errorMessage);
        data.putExtra(KEY_ERROR_DETAIL, error.errorDetail);
    }

    /** As QQ's own activity finishing: the result reaches the caller's onActivityResult on the main thread. */
    private static void deliver(final Activity activity, final int requestCode, final int resultCode, final Intent data, IUiListener listener) {
        synchronized (pending) {
            pending.put(requestCode, listener);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
                    try {
                        Method m = c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                        m.setAccessible(true);
                        m.invoke(activity, requestCode, resultCode, data);
                        return;
                    } catch (NoSuchMethodException e) {
                        // look in the superclass
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        });
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        IUiListener remembered;
        synchronized (pending) {
            remembered = pending.remove(requestCode);
        }
        IUiListener l = listener != null ? listener : remembered;
        if (l == null || (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE)) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            l.onCancel();
        } else if (data == null) {
            l.onError(new UiError(-6, "no result data", null));
        } else if (data.hasExtra(KEY_ERROR_CODE)) {
            l.onError(new UiError(data.getIntExtra(KEY_ERROR_CODE, -6), data.getStringExtra(KEY_ERROR_MSG), data.getStringExtra(KEY_ERROR_DETAIL)));
        } else {
            try {
                l.onComplete(new JSONObject(data.getStringExtra(KEY_RESPONSE)));
            } catch (Exception e) {
                l.onError(new UiError(-4, "bad result data", String.valueOf(e)));
            }
        }
        return true;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId) && System.currentTimeMillis() < expiresAtMillis;
    }

    public void logout(Context context) {
        openId = "";
        accessToken = "";
        expiresAtMillis = 0;
    }

    public void setOpenId(String openId) {
        this.openId = openId == null ? "" : openId;
    }

    /** expiresIn: remaining lifetime in seconds, as text. */
    public void setAccessToken(String token, String expiresIn) {
        this.accessToken = token == null ? "" : token;
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        this.expiresAtMillis = System.currentTimeMillis() + seconds * 1000L;
    }
}
