/*
 * load fetches and decodes the picture on TaskExecutor's background pool, then always posts back
 * to a main-looper Handler. There, either the view gets the bitmap and onLoaded runs, or onFailed
 * runs. The listener and the view are touched only on the main thread.
 */
package com.tencent.ysdk.shell;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the splash ad's picture off the main thread, sets it on the image view and tells the
 * listener on the main thread.
 */
public class SplashAdLoader {
    public interface SplashAdListener {
        void onLoaded();

        void onFailed();
    }

    public static void load(final String url, final ImageView imageView, final SplashAdListener listener) {
        // The handler is bound to the main looper, not the caller's, so load can be called from
        // any thread.
        final Handler main = new Handler(Looper.getMainLooper());
        TaskExecutor.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(url).openStream()) {
                    // decodeStream returns null for data it cannot decode, so a bad picture also
                    // ends in onFailed.
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    Logger2.debug("SplashAdLoader", "load failed " + e.getMessage());
                }
                // The bitmap is copied to a final local so the main-thread Runnable can capture
                // it.
                final Bitmap result = bitmap;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            listener.onFailed();
                        } else {
                            imageView.setImageBitmap(result);
                            listener.onLoaded();
                        }
                    }
                });
            }
        });
    }
}
