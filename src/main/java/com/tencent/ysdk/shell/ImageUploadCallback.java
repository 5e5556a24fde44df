/*
 * Handles the upload response for a share. ret 0 starts a ShareImageTask to download the image,
 * clears the module's isFromCapture flag and reports success. Any other ret reports failure with
 * the response's errorCode and msg. In both cases the given file is marked for deletion on exit.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.share.impl.ShareRet;

import java.io.File;

class ImageUploadCallback implements ResultCallback2 {
   final ShareModule shareModule;
   final File file;
   final ShareRet.ShareType shareType;
   final String title;
   final String summary;

   ImageUploadCallback(ShareModule module, File file, ShareRet.ShareType shareType, String title, String summary) {
      this.shareModule = module;
      this.file = file;
      this.shareType = shareType;
      this.title = title;
      this.summary = summary;
   }

   @Override
   public void onResult(Object result) {
      Logger2.debug(result.toString());
      QqUploadResponse response = (QqUploadResponse) result;
      if (response.ret == 0) {
         (new ShareImageTask(this, response)).execute();
         // These run right after execute(), before the background download has finished.
         this.shareModule.isFromCapture = false;
         this.shareModule.reportShareApi(0, "0", "", "requestWX");
      } else {
         Logger2.error("share get bad response");
         ShareModule module = this.shareModule;
         StringBuilder builder = new StringBuilder();
         // Prepending "" turns the int errorCode into the String that reportShareApi takes.
         builder.append("");
         builder.append(response.errorCode);
         module.reportShareApi(-1, builder.toString(), response.msg, "requestWX");
      }

      this.file.deleteOnExit();
   }
}
