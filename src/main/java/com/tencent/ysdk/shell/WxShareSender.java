/*
 * Builds WX share requests for an image file or a web page and sends them through the given
 * IWXAPI, either to a chat session or to the timeline. Image shares decode the file as RGB_565,
 * attach the full bitmap and a PNG thumbnail scaled down by an integer factor, then recycle both
 * bitmaps. Web page shares use the caller's thumbnail bytes unchanged. Each request's transaction
 * id is WXShare followed by the current millisecond time.
 */
package com.tencent.ysdk.shell;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class WxShareSender {
	private IWXAPI wxApi;
	
	public WxShareSender(IWXAPI wxApi){
		this.wxApi = wxApi;
	}
	
	/**
	 * Returns null when the file cannot be decoded, and the image share methods then return
	 * without sending anything.
	 */
	private Bitmap decodeBitmap(File file){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
	
	/**
	 * Recycles the bitmap it is given once it is compressed; PNG ignores the quality value 100.
	 */
	private byte[] compressToPngBytes(Bitmap bitmap)
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		bitmap.recycle();

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	public void shareImage(File file, String title, String description) {
		Bitmap bmp = decodeBitmap(file);
		if (bmp == null) {
			return;
		}
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int thumbWidth = width;
		int thumbHeight = height;
		final int THUMB_BASE = 150;
		
		// The factor is the longer side divided by 150, and it applies only when it is at least 2.
		// For example, 1000x600 gives factor 6 and a 166x100 thumbnail, while 250x200 gives factor
		// 1 and stays at full size; a square image takes the height branch.
		if (width > height) {
			int scale = width / THUMB_BASE;
			if (scale > 1) {
				thumbWidth = width / scale;
				thumbHeight = height / scale;
			}
		} else {
			int scale = height / THUMB_BASE;
			if (scale > 1) {
				thumbWidth = width / scale;
				thumbHeight = height / scale;
			}
		}
		
		WXImageObject imageObj = new WXImageObject(bmp);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imageObj;
		msg.title = title;
		msg.description = description;
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumbWidth, thumbHeight, true);
		msg.thumbData = compressToPngBytes(thumbBmp);
		
		// compressToPngBytes has already recycled thumbBmp, so the isRecycled checks keep either
		// bitmap from being recycled twice.
		if (!bmp.isRecycled()) {
			bmp.recycle();
		}
		
		if (!thumbBmp.isRecycled()) {
			thumbBmp.recycle();
		}

		SendMessageToWX.Req sReq = new SendMessageToWX.Req();
		// Two shares in the same millisecond get the same transaction id.
		sReq.transaction = "WXShare" + System.currentTimeMillis();
		sReq.message = msg;
		// WXSceneSession targets a chat. shareImageToTimeline differs only in using
		// WXSceneTimeline and in the order it recycles the bitmaps.
		sReq.scene = SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(sReq);
	}
	
	/**
	 * data becomes the thumbnail as given, with no size check or compression here.
	 */
	public void shareWebpage(byte[] data, String url, String title, String desc) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		
		msg.title = title;
		msg.description = desc;
		msg.thumbData = data;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "WXShare" + System.currentTimeMillis();
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
	}

	public void shareImageToTimeline(File file, String title, String description) {
		Bitmap bmp = decodeBitmap(file);
		if (bmp == null) {
			return;
		}
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int thumbWidth = width;
		int thumbHeight = height;
		final int THUMB_BASE = 150;
		
		if (width > height) {
			int scale = width / THUMB_BASE;
			if (scale > 1) {
				thumbWidth = width / scale;
				thumbHeight = height / scale;
			}
		} else {
			int scale = height / THUMB_BASE;
			if (scale > 1) {
				thumbWidth = width / scale;
				thumbHeight = height / scale;
			}
		}
		
		WXImageObject imageObj = new WXImageObject(bmp);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imageObj;
		msg.title = title;
		msg.description = description;
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumbWidth, thumbHeight, true);
		msg.thumbData = compressToPngBytes(thumbBmp);
		
		if (!thumbBmp.isRecycled()) {
			thumbBmp.recycle();
		}
		
		if (!bmp.isRecycled()) {
			bmp.recycle();
		}

		SendMessageToWX.Req sReq = new SendMessageToWX.Req();
		sReq.transaction = "WXShare" + System.currentTimeMillis();
		sReq.message = msg;
		sReq.scene = SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(sReq);
	}
	
	/**
	 * Same as shareWebpage, except that the request targets the timeline scene.
	 */
	public void shareWebpageToTimeline(byte[] data, String url, String title, String desc){
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		
		msg.title = title;
		msg.description = desc;
		msg.thumbData = data;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "WXShare" + System.currentTimeMillis();
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}
}
