/*
 * Converts dp to pixels, reads screen and window sizes, detects the navigation bar and fetches
 * images over the network. The size methods read either the default display's metrics or the
 * Activity's decor view, so their results differ before layout and when system bars take space.
 * The navigation bar height takes two steps: hasNavigationBar must pass before the platform dimen
 * is read, and any exception along the way is reported and turns into 0. Image loading either
 * hands setImageFromUrl to TaskExecutor and posts the bitmap back to the view, or, in
 * loadImageFromUrl, downloads on the caller's thread and answers through ImageCallback.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

/** @Description: dp和像素互相转换 */
public class DensityUtil {

    /** 根据Density来转成px */
    public static int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive values: 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28.0, so 28 px instead of the truncated 27.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 获取屏幕高度
     *
     * @param context 上下文
     * @return 屏幕高度
     */
    public static int getScreenHeight(Context context) {
        // 获取屏幕分辨率宽高
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        // getMetrics reports the area available to the app, which can exclude system decorations
        // such as the navigation bar. It follows the current orientation, so width and height swap
        // on rotation.
        display.getMetrics(dm);

        return dm.heightPixels;
    }

    /**
     * 获取屏幕宽度
     *
     * @param context 上下文
     * @return 屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        // 获取屏幕分辨率宽高
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        display.getMetrics(dm);

        return dm.widthPixels;
    }
    
    /** 获得布局的宽度 */
    public static int getDecorViewWidth(Activity activity) {
        if (activity != null) {
            // The decor view reports 0 until it has been laid out, so an early call gets the same
            // 0 as a null activity.
            int width = activity.getWindow().getDecorView().getWidth();
            return width;
        }
        return 0;
    }

    /** 获得布局的高度 */
    public static int getDecorViewHeight(Activity activity) {
        if (activity != null) {
            int height = activity.getWindow().getDecorView().getHeight();
            return height;
        }
        return 0;
   }

    /**
     * 获取当前导航栏高度
     *
     * @return 导航栏高度
     */
    public static int getNavigationBarHeight(Activity activity) {
        int height = 0;
        try {
            // 获取虚拟按键的高度
            if (hasNavigationBar(activity)) {
                height = getNavigationBarDimen(activity);
            }
        } catch (Exception e) {
            // This includes the Resources.NotFoundException that getResourceEntryName throws for
            // view ids the resources do not know; any failure leaves the height at 0.
            EventReporter2.reportError(null, e);
        }
        return height;
    }
    
    /**
     * 获取底部虚拟按键的高度
     *
     * @return 高度
     */
    private static int getNavigationBarDimen(Activity activity) {
        // Looks up the framework's own dimen by name at runtime; when the name does not resolve,
        // getIdentifier returns 0 and this method returns 0 too.
        int resourceId =
                activity.getResources()
                        .getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return activity.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
    
    /**
     * 判断虚拟按键是否存在
     *
     * @return true 已开启
     */
    private static boolean hasNavigationBar(Activity activity) {
        boolean hasNavigationBar = false;
        // getRealMetrics exists only from API 17, so older devices are reported as having no bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return hasNavigationBar;
        }
        WindowManager wm = activity.getWindowManager();

        DisplayMetrics metrics = new DisplayMetrics();
        Display defaultDisplay = wm.getDefaultDisplay();
        defaultDisplay.getRealMetrics(metrics);
        int width_1 = metrics.widthPixels;

        DisplayMetrics metrics02 = new DisplayMetrics();
        defaultDisplay.getMetrics(metrics02);
        int width_2 = metrics02.widthPixels;
        // Real width minus usable width is positive when something sits beside the app area. For
        // example, a real width of 2340 and a usable width of 2214 give 126. A bar along the
        // bottom leaves the widths equal, so this is 0.
        int widthPixels = width_1 - width_2;

        ViewGroup vg = (ViewGroup) activity.getWindow().getDecorView();
        int childCount = vg.getChildCount();
        // Scans only the direct children of the decor view for one whose resource entry name is
        // navigationBarBackground; the first match stops the scan.
        for (int i = 0; i < childCount; i++) {
            View child = vg.getChildAt(i);
            if (child != null) {
                int id = child.getId();
                if (id != View.NO_ID) {
                    String resourceEntryName = activity.getResources().getResourceEntryName(id);
                    if ("navigationBarBackground".equals(resourceEntryName)) {
                        hasNavigationBar = true;
                        break;
                    }
                }
            }
        }
        // Both conditions must hold, so a bar background with equal widths still returns false and
        // getNavigationBarHeight reports 0.
        if (hasNavigationBar && widthPixels > 0) {
            return true;
        }
        return false;
    }

    /**
     * 异步加载图片并设置到ImageView
     * 
     * @param imageView 目标ImageView
     * @param url 图片URL
     */
    public static void loadImageAsync(final ImageView imageView, final String url) {
        // A null or empty URL returns before any task is queued, so the view keeps its current
        // image.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        
        // 使用TaskExecutor执行异步任务
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                setImageFromUrl(imageView, url);
            }
        });
    }
    
    /**
     * 从URL获取图片并设置到ImageView
     * 
     * @param imageView 目标ImageView
     * @param url 图片URL
     */
    private static void setImageFromUrl(final ImageView imageView, final String url) {
        try {
            // 从网络获取图片数据
            java.net.URL imageUrl = new java.net.URL(url);
            // The network read happens on the executor thread. A malformed URL, an I/O failure or
            // undecodable data ends in the catch, and the view is left unchanged.
            Bitmap bitmap = BitmapFactory.decodeStream(imageUrl.openStream());
            
            if (bitmap != null && !bitmap.isRecycled()) {
                // 在UI线程设置图片
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 从URL获取图片并返回Bitmap
     * 
     * @param url 图片URL
     * @param callback 回调接口
     */
    public static void loadImageFromUrl(final String url, final ImageCallback callback) {
        // Runs on the calling thread and blocks until the stream is decoded or fails.
        try {
            java.net.URL imageUrl = new java.net.URL(url);
            Bitmap bitmap = BitmapFactory.decodeStream(imageUrl.openStream());
            
            // A null bitmap from decodeStream routes to onFailure, as do exceptions. An exception
            // thrown inside onSuccess also lands in the catch and triggers onFailure after it.
            if (bitmap != null && !bitmap.isRecycled()) {
                if (callback != null) {
                    callback.onSuccess(bitmap);
                }
            } else {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (callback != null) {
                callback.onFailure();
            }
        }
    }
    
    /**
     * 图片加载回调接口
     */
    public interface ImageCallback {
        void onSuccess(Bitmap bitmap);
        void onFailure();
    }
}
