/*
 * Downloads the uploaded image in the background, then passes it to a sender chosen by share type.
 * doInBackground fetches response.url through the share module, reports whether the download
 * succeeded, and marks the original capture file for deletion on exit. onPostExecute runs on the
 * main thread and gives an existing downloaded file to the BBS sender, the WX friend sender or the
 * WX timeline sender.
 */
package com.tencent.ysdk.shell;

import android.os.AsyncTask;

import com.tencent.ysdk.module.share.impl.ShareRet;

import java.io.File;
import java.io.IOException;

class ShareImageTask extends AsyncTask {
   /**
    * Written in doInBackground and read in onPostExecute; AsyncTask makes the value set in the
    * background visible on the main thread.
    */
   File file;
   final ImageUploadCallback callback;
   final QqUploadResponse response;

   ShareImageTask(ImageUploadCallback callback, QqUploadResponse response) {
      this.callback = callback;
      this.response = response;
   }

   @Override
   protected Object doInBackground(Object[] params) {
      try {
         this.file = this.callback.shareModule.downloadToCache(this.response.url);
         this.callback.shareModule.reportShareApi(0, "0", "", "requestWX_Download_Image");
      } catch (IOException e) {
         e.printStackTrace();
         this.callback.shareModule.reportShareApi(-1, "-1", "downloadImageError", "requestWX_Download_Image");
      }

      this.callback.file.deleteOnExit();
      return null;
   }

   @Override
   protected void onPostExecute(Object result) {
      super.onPostExecute(result);
      File downloaded = this.file;
      if (downloaded != null && downloaded.exists()) {
         ImageUploadCallback owner;
         // Share types other than BBS, WXFriend and WXTimeLine send nothing.
         if (this.callback.shareType == ShareRet.ShareType.BBS) {
            WebDownloadTask bbsSender = this.callback.shareModule.bbsSender;
            File image = this.file;
            owner = this.callback;
            bbsSender.init(image, owner.title, owner.summary, "http://community.example/open/mobile/community/index.html#/edit?posttag=103&screenshot=1");
         } else if (this.callback.shareType == ShareRet.ShareType.WXFriend) {
            WxShareSender sender = this.callback.shareModule.wxSender;
            File image = this.file;
            owner = this.callback;
            sender.shareImage(image, owner.title, owner.summary);
         } else if (this.callback.shareType == ShareRet.ShareType.WXTimeLine) {
            WxShareSender sender = this.callback.shareModule.wxSender;
            File image = this.file;
            owner = this.callback;
            sender.shareImageToTimeline(image, owner.title, owner.summary);
         }
      }

   }
}
