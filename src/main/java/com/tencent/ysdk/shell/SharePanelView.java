/*
 * Shows a full-screen share panel as a sub-panel window over the current activity, with a
 * screenshot preview and five share targets. show2 adds or updates the view in the WindowManager,
 * then sizes the target icons and loads the logo for the bbs target. It downloads that logo once
 * and caches the bitmap. Clicking a target calls the matching ShareListener method, shows a toast
 * and dismisses the panel. Clicking the backdrop only dismisses it, and with no listener set,
 * clicks do nothing. The showing flag stops show2 from adding the view twice.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ysdk.shell.framework.YsdkCore;

import java.io.InputStream;
import java.net.URL;

public class SharePanelView extends RelativeLayout implements View.OnClickListener {
   private LinearLayout container;
   private TextView bbsView;
   private TextView wxView;
   private TextView wxTimeLineView;
   private TextView qqView;
   private TextView qzoneView;
   /**
    * Set by show2 and cleared by dismiss.
    */
   private boolean showing = false;
   /**
    * Fetched lazily from whichever activity is current on first use, then reused.
    */
   private WindowManager windowManager;
   private SharePanelView.ShareListener listener;
   private Context context;
   /**
    * Cached across shows once downloaded; it is written from the download thread.
    */
   private Bitmap logoBitmap;

   public SharePanelView(Context context) {
      super(context);
      this.context = context;
      this.initViews();
      this.bindClicks();
   }

   private WindowManager getWindowManager() {
      if (this.windowManager == null) {
         this.windowManager = (WindowManager) YsdkCore.getInstance().getCurrentActivity().getSystemService(
                 Context.WINDOW_SERVICE
         );
      }

      return this.windowManager;
   }

   /**
    * The root view listens too, so taps outside the targets reach onClick with the panel itself as
    * the view.
    */
   private void bindClicks() {
      this.bbsView.setOnClickListener(this);
      this.wxView.setOnClickListener(this);
      this.wxTimeLineView.setOnClickListener(this);
      this.qqView.setOnClickListener(this);
      this.qzoneView.setOnClickListener(this);
      this.setOnClickListener(this);
   }

   /**
    * Inflates the landscape layout into this view and resolves ids by name; it must run before
    * bindClicks, which uses these fields.
    */
   private void initViews() {
      int sharePanelLayoutId = ResUtil.getLayout("com_tencent_ysdk_share_panel_view_land");
      LayoutInflater.from(context).inflate(sharePanelLayoutId, this);
      this.container = (LinearLayout)this.findViewById(ResUtil.getId("com_tencent_ysdk_container"));
      this.bbsView = (TextView)this.findViewById(ResUtil.getId("com_tencent_ysdk_bbs"));
      this.wxView = (TextView)this.findViewById(ResUtil.getId("com_tencent_ysdk_wx"));
      this.wxTimeLineView = (TextView)this.findViewById(ResUtil.getId("com_tencent_ysdk_wx_time_line"));
      this.qqView = (TextView)this.findViewById(ResUtil.getId("com_tencent_ysdk_qq"));
      this.qzoneView = (TextView)this.findViewById(ResUtil.getId("com_tencent_ysdk_qzone"));
   }

   /**
    * Applies a cached logo directly. Otherwise it starts a download thread, so each show2 before a
    * successful download starts another fetch.
    */
   private void loadLogo() {
      if (this.bbsView != null) {
         if (this.logoBitmap != null) {


            Drawable drawable = new BitmapDrawable(this.logoBitmap);
            // The logo is bounded to a 54dp square, converted to pixels by DensityUtil.dp2px.
            int wh = DensityUtil.dp2px(this.bbsView.getContext(), 54.0F);
            drawable.setBounds(new Rect(0, 0, wh, wh));
            this.bbsView.setCompoundDrawables((Drawable)null, drawable, (Drawable)null, (Drawable)null);
         } else {

            // Download the app's logo in the background, then set it on the UI thread
            Runnable task = new Runnable() {
               @Override
               public void run() {
                  try {
                     String appid =  YsdkCore.getInstance().getQqAppId();
                     StringBuilder sb = new StringBuilder();
                     sb.append("https://share-icons.example/iconshare/query_icon_logo/");
                     sb.append("?appid=");
                     sb.append(appid);

                     // This network read blocks, which is why it runs on its own thread.
                     InputStream is = new URL(sb.toString()).openStream();
                     Bitmap bitmap = BitmapFactory.decodeStream(is);
                     if (bitmap != null) {
                        SharePanelView.this.logoBitmap = bitmap;
                        // Posting to the view moves the drawable change onto the UI thread.
                        SharePanelView.this.bbsView.post(new Runnable() {
                           @Override
                           public void run() {
                              Drawable drawable = new BitmapDrawable(SharePanelView.this.logoBitmap);
                              int wh = DensityUtil.dp2px(SharePanelView.this.bbsView.getContext(), 54.0F);
                              drawable.setBounds(new Rect(0, 0, wh, wh));
                              SharePanelView.this.bbsView.setCompoundDrawables((Drawable)null, drawable, (Drawable)null, (Drawable)null);
                           }
                        });
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

               }
            };
            Thread loadIconThread = new Thread(task);
            loadIconThread.start();
         }

      }
   }

   /**
    * Resizes each target's top drawable (index 1) to 54dp. A target with no top drawable throws
    * inside the try, so targets after it keep their original size.
    */
   private void fitIcons() {
      try {
         int sizeDp = 54;
         int size = DensityUtil.dp2px(this.getContext(), sizeDp);
         Rect bounds = new Rect(0, 0, size, size);

         Drawable drawable = this.bbsView.getCompoundDrawables()[1];
         drawable.setBounds(bounds);
         this.bbsView.setCompoundDrawables((Drawable)null, drawable, (Drawable)null, (Drawable)null);

         Drawable drawable2 = this.wxView.getCompoundDrawables()[1];
         drawable2.setBounds(bounds);
         this.wxView.setCompoundDrawables((Drawable)null, drawable2, (Drawable)null, (Drawable)null);

         Drawable drawable3 = this.wxTimeLineView.getCompoundDrawables()[1];
         drawable3.setBounds(bounds);
         this.wxTimeLineView.setCompoundDrawables((Drawable)null, drawable3, (Drawable)null, (Drawable)null);

         Drawable drawable4 = this.qqView.getCompoundDrawables()[1];
         drawable4.setBounds(bounds);
         this.qqView.setCompoundDrawables((Drawable)null, drawable4, (Drawable)null, (Drawable)null);

         Drawable drawable5 = this.qzoneView.getCompoundDrawables()[1];
         drawable5.setBounds(bounds);
         this.qzoneView.setCompoundDrawables((Drawable)null, drawable5, (Drawable)null, (Drawable)null);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private void showSharingToast() {
      String text = "正在分享...";
      Toast.makeText(this.context, text, Toast.LENGTH_LONG).show();
   }

   /**
    * Shrinks the preview by 1.5 in portrait (orientation 1) and by 2.5 otherwise. For example,
    * 1080x1920 in portrait becomes 720x1280, and 1920x1080 in landscape becomes 768x432. Null or
    * recycled bitmaps are ignored.
    */
   public void setScreenshot(Bitmap bitmap) {
      try {
         ImageView snapshot = (ImageView)this.findViewById(ResUtil.getId("com_tencent_ysdk_screenshot"));
         if (bitmap != null && !bitmap.isRecycled()) {
            snapshot.setImageBitmap(bitmap);
            int h = bitmap.getHeight();
            int w = bitmap.getWidth();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)snapshot.getLayoutParams();
            int newHeight = 0;
            double scale = 2.5D;

            if (this.context.getResources().getConfiguration().orientation == 1) {
               scale = 1.5D;
               newHeight = (int)((double)h / scale);
            } else {
               scale = 2.5D;
               newHeight = (int)((double)h / scale);
            }

            params.height = newHeight;
            params.width = (int)((double)w / scale);
            snapshot.setLayoutParams(params);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void setListener(SharePanelView.ShareListener listener) {
      this.listener = listener;
   }

   public void setBbsVisible(boolean show) {
      if (!show) {
         this.bbsView.setVisibility(View.GONE);
      } else {
         this.bbsView.setVisibility(View.VISIBLE);
      }

   }

   /**
    * removeView expects the panel to be attached, so call this only while it is shown.
    */
   public void dismiss() {
      this.windowManager = getWindowManager();
      this.windowManager.removeView(this);
      this.showing = false;
   }

   public void show2() {
      if (this.showing) {
         return;
      }

      this.windowManager = getWindowManager();
      // Fills the parent window with a translucent format, so the area around the content shows
      // what is underneath.
      WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
      params.width = WindowManager.LayoutParams.MATCH_PARENT;
      params.height = WindowManager.LayoutParams.MATCH_PARENT;
      params.format = PixelFormat.TRANSLUCENT;
      // With no parent the view is not attached yet, so it is added; otherwise only its layout is
      // updated.
      if (this.getParent() == null) {
         this.windowManager.addView(this, params);
      } else {
         this.windowManager.updateViewLayout(this, params);
      }

      this.fitIcons();
      this.loadLogo();
      RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams)this.container.getLayoutParams();
      this.container.setLayoutParams(containerParams);
      this.setVisibility(View.VISIBLE);
      // Focus and clickability let the root take taps and keys while shown.
      this.setFocusable(true);
      this.setFocusableInTouchMode(true);
      this.requestFocus();
      this.setClickable(true);
      this.showing = true;
   }

   @Override
   public void onClick(View view) {
      if (this.listener == null) {
         return;
      }

      if (view == this.bbsView) {
         this.listener.onBbsClicked();
      } else if (view == this.wxView) {
         this.listener.onWxClicked();
      } else if (view == this.wxTimeLineView) {
         this.listener.onWxTimeLineClicked();
      } else if (view == this.qqView) {
         this.listener.onQqClicked();
      } else if (view == this.qzoneView) {
         this.listener.onQzoneClicked();
      }

      // Only real target clicks show the sharing toast; a backdrop tap skips it.
      if (view != this) {
         this.showSharingToast();
      }

      this.dismiss();
   }

   public interface ShareListener {
      void onBbsClicked();

      void onWxClicked();

      void onWxTimeLineClicked();

      void onQqClicked();

      void onQzoneClicked();
   }
}
