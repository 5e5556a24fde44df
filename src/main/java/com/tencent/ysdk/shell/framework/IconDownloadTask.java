/*
 * Fetches and decodes the cache's icon URL on its own thread, stores the bitmap in the cache, then
 * posts an IconApplyTask to the view. A null decode or any exception leaves the cache unchanged.
 */
package com.tencent.ysdk.shell.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.net.URL;

class IconDownloadTask implements Runnable {
    final IconCache iconCache;
    final ImageView view;
    
    IconDownloadTask(IconCache iconCache, ImageView view) {
        this.iconCache = iconCache;
        this.view = view;
    }
    
    @Override
    public void run() {
        try {
            // Reads iconUrl at run time, so a setIconInfo call before this line changes what is
            // fetched.
            Bitmap bitmap = BitmapFactory.decodeStream(new URL(iconCache.iconUrl).openStream());
            if (bitmap != null) {
                iconCache.bitmap = bitmap;
                // Posting moves the setImageBitmap call onto the view's thread.
                view.post(new IconApplyTask(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
