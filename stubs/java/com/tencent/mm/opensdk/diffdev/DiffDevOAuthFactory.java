// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory and the
// IDiffDevOAuth it gives. auth draws a QR code of the signed request (a PNG, also written to a
// temp file), then, on the main thread, as if the test user scanned it and agreed: onQrcodeScanned
// and onAuthFinish with a fresh code naming the one test user of the app id (TestUsers). A test
// may make the next sign-in end otherwise (setNextResult).
package com.tencent.mm.opensdk.diffdev;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.ysdk.stub.TestUsers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class DiffDevOAuthFactory {
    private static final OAuth INSTANCE = new OAuth();
    private static OAuthErrCode nextResult;

    private DiffDevOAuthFactory() {
    }

    public static IDiffDevOAuth getDiffDevOAuth() {
        return INSTANCE;
    }

    /** Test hook: the next QR sign-in ends with this code instead of the user's consent. */
    public static void setNextResult(OAuthErrCode errCode) {
        nextResult = errCode;
    }

    private static final class OAuth implements IDiffDevOAuth {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final List<OAuthListener> listeners = new ArrayList<>();
        private int session;

        @Override
        public synchronized boolean auth(String appId, String scope, String noncestr, String timestamp, String signature, OAuthListener listener) {
            if (listener == null) {
                return false;
            }
            listeners.add(listener);
            final int current = ++session;
            final OAuthErrCode result = nextResult;
            nextResult = null;
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(scope) || TextUtils.isEmpty(noncestr)
                    || TextUtils.isEmpty(timestamp) || TextUtils.isEmpty(signature)) {
                post(current, null, OAuthErrCode.WechatAuth_Err_NormalErr, "");
                return false;
            }
            final byte[] png = drawQrCode(appId + "|" + scope + "|" + noncestr + "|" + timestamp + "|" + signature);
            String path = "";
            try {
                File file = File.createTempFile("wx_qrcode", ".png");
                FileOutputStream out = new FileOutputStream(file);
                out.write(png);
                out.close();
                path = file.getAbsolutePath();
            } catch (Exception e) {
                // the image still goes out as bytes
            }
            final String imagePath = path;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (OAuthListener l : live(current)) {
                        l.onAuthGotQrcode(imagePath, png);
                    }
                }
            });
            if (result != null && result != OAuthErrCode.WechatAuth_Err_OK) {
                post(current, null, result, "");
            } else {
                post(current, "scanned", OAuthErrCode.WechatAuth_Err_OK, TestUsers.grant("wx_code", TestUsers.openId("wx", appId)));
            }
            return true;
        }

        private void post(final int current, final String scanned, final OAuthErrCode errCode, final String code) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (OAuthListener l : live(current)) {
                        if (scanned != null) {
                            l.onQrcodeScanned();
                        }
                        l.onAuthFinish(errCode, code);
                    }
                }
            });
        }

        private synchronized List<OAuthListener> live(int current) {
            return current == session ? new ArrayList<>(listeners) : new ArrayList<OAuthListener>();
        }

        @Override
        public synchronized boolean stopAuth() {
            session++;
            return true;
        }

        @Override
        public synchronized void removeAllListeners() {
            listeners.clear();
        }

        /** A 25x25 module picture of the content's digest, 8 pixels a module. */
        private static byte[] drawQrCode(String content) {
            String bits = TestUsers.id(content) + TestUsers.id(content, "1") + TestUsers.id(content, "2")
                    + TestUsers.id(content, "3") + TestUsers.id(content, "4");
            int n = 25;
            int scale = 8;
            Bitmap bitmap = Bitmap.createBitmap(n * scale, n * scale, Bitmap.Config.ARGB_8888);
            for (int i = 0; i < n * n; i++) {
                int nibble = Character.digit(bits.charAt(i / 4), 16);
                int color = ((nibble >> (i % 4)) & 1) == 1 ? Color.BLACK : Color.WHITE;
                int x0 = (i % n) * scale;
                int y0 = (i / n) * scale;
                for (int y = y0; y < y0 + scale; y++) {
                    for (int x = x0; x < x0 + scale; x++) {
                        bitmap.setPixel(x, y, color);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            bitmap.recycle();
            return out.toByteArray();
        }
    }
}
