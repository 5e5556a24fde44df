/*
 * Shares an image or a link to QQ, Qzone, WeChat or a BBS channel, either from a panel or from
 * direct calls, and tracks the one share in progress in the shareRet field. Image shares are saved
 * as PNG files in the app cache and uploaded through HttpRequestDispatcher before QQ or WeChat
 * receive them. Link shares go straight to the QQ sender, or download a thumbnail first for
 * WeChat. Replies from QQ (through onActivityResult), from WeChat (through checkWXCallBack) and
 * from the BBS task all write into shareRet and then pass through the internal shareCallBack,
 * which forwards them to the game's callback and sends a report event. init must run first; with
 * the share switch off, the senders and helpers stay null.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.share.impl.ShareRet.ShareType;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ShareModule extends BaseModule implements ShareService {

	private Tencent tencent;
	private IWXAPI wxApi;
	private QqShareListener qqListener;
	private QqShareSender qqSender;
	/**
	 * Callback the game registers through regShareCallBack; it may stay null, and then results are
	 * only logged and reported.
	 */
	private ShareCallBack callBack;
	WxShareSender wxSender;
	WebDownloadTask bbsSender;
	/**
	 * Internal wrapper built in initShare that every channel listener calls; it forwards to
	 * callBack and then sends a report event. It stays null if the share switch is off.
	 */
	ShareCallBack shareCallBack;
	private ScreenCaptureHolder screenCapturer;
	/**
	 * Result of the share currently in flight; each shareTo… method replaces it, and every
	 * listener writes retCode and retMsg into this same object, so a reply that arrives after a
	 * new share has started is recorded against the new one.
	 */
	ShareRet shareRet;
	/**
	 * Created by the first showSharePanel call and reused after that.
	 */
	private SharePanelView sharePanel;
	/**
	 * True while the current image came from captureScreen; it is copied into each new shareRet as
	 * isFromCap and sent with the upload request, then cleared by share() and after a QQ upload
	 * reply.
	 */
	boolean isFromCapture = false;

	public ShareModule() {
		moduleName = "share";
	}

	@Override
	public void init() {
		super.init();
		// With the switch off, none of the senders, the capturer holder or shareCallBack are
		// created, so setScreenCapturer and captureScreen return early and handleWxResponse drops
		// WeChat replies.
		if (SwitchConfig.getBoolean("YSDK_SHARE_SWITCH", true)) {
			initShare();
		} else {
			Logger2.warn("YSDK_SHARE", "Share Module is closed");
		}
	}

	/***************************************************************************
	 ******************************************* Common Methods
	 ***************************************************************************/
	private void initShare() {
		// The QQ and WeChat API objects come from shared holders. qqListener is kept in a field so
		// onActivityResult can hand QQ results back to the same listener the sender uses.
		tencent = (Tencent) TencentHolder.getInstance().getTencent();
		wxApi = (IWXAPI) WxApiHolder.getInstance().getWxApi();
		qqListener = new QqShareListener();
		qqSender = new QqShareSender(tencent, qqListener);
		wxSender = new WxShareSender(wxApi);
		bbsSender = new WebDownloadTask(new BbsShareListener());
		screenCapturer = new ScreenCaptureHolder();
		// Every channel result passes through here, the game's callback first and reporting
		// second, so a reporting failure cannot stop delivery to the game.
		shareCallBack = new ShareCallBack() {

			@Override
			public void onCancel(ShareRet ret) {
				if (callBack != null) {
					callBack.onCancel(ret);
				} else {
					Logger2.error("YSDK_SHARE", "Share Call Back not reg!");
				}

				// Link shares are reported through ShareReporter together with the url. Image
				// shares build a panel-callback event from the shareRet field rather than from the
				// ret argument.
				if (ShareReporter.isUrlShare(ret)) {
					ShareReporter.reportShareStatus(-1, ret.url, ret.shareType, String.valueOf(ret.retCode), ret.retMsg);
				} else {
					// Any exception raised while building the event, such as a null field, is
					// caught and printed, so it never reaches the channel listener that called in.
					try {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("shareChannel", shareRet.shareType.name());
						map.put("isScreenCap", String.valueOf(shareRet.isFromCap));
						map.put("extInfo", shareRet.extInfo);
						map.put("shareResult", "CANCEL");
						EventReporter.reportEventForUser("YSDK_Icon_SHARE_PANEL_CALLBACK", 0, "click", map);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onError(ShareRet ret) {
				if (callBack != null) {
					callBack.onError(ret);
				} else {
					Logger2.error("YSDK_SHARE", "Share Call Back not reg!");
				}

				if (ShareReporter.isUrlShare(ret)) {
					ShareReporter.reportShareStatus(-1, ret.url, ret.shareType, String.valueOf(ret.retCode), ret.retMsg);
				} else {
					try {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("shareChannel", shareRet.shareType.name());
						map.put("isScreenCap", String.valueOf(shareRet.isFromCap));
						map.put("extInfo", shareRet.extInfo);
						map.put("shareResult", "Error code:" + shareRet.retCode + " Error msg:" + shareRet.retMsg);
						EventReporter.reportEventForUser("YSDK_Icon_SHARE_PANEL_CALLBACK", 0, "click", map);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onSuccess(ShareRet ret) {
				Logger2.debug("YSDK_SHARE", ret.toString());
				if (callBack != null) {
					callBack.onSuccess(ret);
				} else {
					Logger2.error("YSDK_SHARE", "Share Call Back not reg!");
				}

				if (ShareReporter.isUrlShare(ret)) {
					ShareReporter.reportShareStatus(0, ret.url, ret.shareType, String.valueOf(ret.retCode), ret.retMsg);
				} else {
					try {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("shareChannel", shareRet.shareType.name());
						map.put("shareResult", "SUCCESS");
						map.put("isScreenCap", String.valueOf(shareRet.isFromCap));
						map.put("extInfo", shareRet.extInfo);
						EventReporter.reportEventForUser("YSDK_Icon_SHARE_PANEL_CALLBACK", 0, "click", map);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	/**
	 * Sends the click event for the channel held in shareRet, so shareRet must already be set for
	 * the current share.
	 */
	private void reportShareClick() {
		// 调用分享上报分享点击事件
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("shareChannel", shareRet.shareType.name());
		map.put("isScreenCap", String.valueOf(shareRet.isFromCap));
		map.put("extInfo", shareRet.extInfo);
		EventReporter.reportEventForUser("YSDK_Icon_SHARE_CLICK", 0, "click", map);
	}

	/**
	 * Sends QQ and Qzone to shareImageToQq and every other image type to shareImageToWx; both save
	 * and upload asynchronously. The bitmap is saved again here only to produce the return value.
	 */
	private File buildShareImage(Bitmap shareImg, String title, String summary) {
		ShareType shareType = shareRet.shareType;
		if (shareType == ShareType.QQFriend || shareType == ShareType.QZone) {
			shareImageToQq(shareImg, title, summary, shareType);
		} else {
			shareImageToWx(shareImg, title, summary, shareType);
		}
		// 截图之后保存图片到文件
		File imgFile = saveBitmapToFile(shareImg);
		// 调用分享上报修改接口调用状态
		reportShareApi(0, "0", "", "build Image");
		return imgFile;
	}

	/**
	 * Saves the bitmap and uploads it with SharePicRequest; once the server replies, the returned
	 * url is sent to QQ or Qzone according to shareType.
	 */
	private void shareImageToQq(Bitmap shareImg, final String title, final String summary, final ShareType shareType) {
		final File file = saveBitmapToFile(shareImg);
		ResultCallback2 call = new ResultCallback2() {
			@Override
			public void onResult(Object content) {
				Logger2.debug(content.toString());
				QqUploadResponse qqUiResult = (QqUploadResponse) content;
				// A ret of 0 means the upload worked and qqUiResult.url holds the stored image.
				// Any other value reports its errorCode and msg, and nothing is sent to QQ.
				if (qqUiResult.ret == 0) {
					reportShareApi(0, "0", "", "request QQ success");
					if (shareType == ShareType.QQFriend) {
						qqSender.shareToQQ(qqUiResult.url, title, summary);
					} else if (shareType == ShareType.QZone) {
						qqSender.shareToQzone(qqUiResult.url, title, summary);
					}
					reportShareApi(0, "0", "", "requestQQ");
				} else {
					Logger2.error("share get bad response");
					reportShareApi(-1, String.valueOf(qqUiResult.errorCode), qqUiResult.msg, "requestQQ");
				}
				// deleteOnExit removes the file only when the process ends, so the cached PNG
				// stays until then. The capture flag is cleared for the next share.
				file.deleteOnExit();
				isFromCapture = false;
			}
		};
		SharePicRequest request = new SharePicRequest(file, shareRet.shareType, isFromCapture, call);
		HttpRequestDispatcher.getInstance().enqueue(request);
	}

	/**
	 * Only the four URL types are handled; any other shareType makes this a no-op.
	 */
	private void dispatchUrlShare(final String url_img, final String url, final String title, final String summary) {
		ShareType shareType = shareRet.shareType;
		if (shareType == ShareType.QQFriendURL || shareType == ShareType.QZoneURL) {
			shareUrlToQq(url_img, url, title, summary, shareType);
		} else if (shareType == ShareType.WXFriendURL || shareType == ShareType.WXTimeLineURL) {
			shareUrlImageToWx(url_img, url, title, summary, shareType);
		}
	}

	/**
	 * QQ receives the image url as it is, while the WeChat path downloads the image bytes first.
	 */
	private void shareUrlToQq(String url_img, String url, String title, String summary, ShareType shareType) {
		if (shareType == ShareType.QQFriendURL) {
			qqSender.shareToQQ(url_img, url, title, summary);
		} else if (shareType == ShareType.QZoneURL) {
			qqSender.shareToQzone(url_img, url, title, summary);
		}
	}

	/**
	 * Maps a WeChat errCode to a ShareRet code and message: 0 becomes SUCCESS and goes to
	 * onSuccess, -2 becomes user cancel and goes to onCancel, and -1, -3, -4, -5 or any other
	 * value go to onError. For example, errCode -3 sets ERR_WX_ERR_SENT_FAILED.
	 */
	private void handleWxResponse(int errCode) {
		// shareCallBack is null only when init skipped initShare; in that case the reply is
		// dropped.
		if (shareCallBack == null) {
			return;
		}
		switch (errCode) {
		case -4:
			shareRet.retCode = ShareRet.ERR_WX_ERR_AUTH_DENIED;
			shareRet.retMsg = "认证失败";
			shareCallBack.onError(shareRet);
			break;
		case -1:
			shareRet.retCode = ShareRet.ERR_WX_ERR_ERR_COMM;
			shareRet.retMsg = "一般未知错误";
			shareCallBack.onError(shareRet);
			break;
		case -3:
			shareRet.retCode = ShareRet.ERR_WX_ERR_SENT_FAILED;
			shareRet.retMsg = "发送失败";
			shareCallBack.onError(shareRet);
			break;
		case -5:
			shareRet.retCode = ShareRet.ERR_WX_ERR_UNSUPPORT;
			shareRet.retMsg = "微信不支持";
			shareCallBack.onError(shareRet);
			break;
		case -2:
			shareRet.retCode = ShareRet.ERR_WX_ERR_USER_CANCEL;
			shareRet.retMsg = "用户取消";
			shareCallBack.onCancel(shareRet);
			break;
		case 0:
			shareRet.retCode = ShareRet.SUCCESS;
			shareRet.retMsg = "分享成功";
			shareCallBack.onSuccess(shareRet);
			break;
		default:
			shareRet.retCode = ShareRet.ERR_WX_ERR_UNKNOWN;
			shareRet.retMsg = "未知错误";
			shareCallBack.onError(shareRet);
			break;
		}
	}

	/**
	 * The upload result is handled by ImageUploadCallback, which is given this module, the saved
	 * file, the share type and the texts.
	 */
	private void shareImageToWx(Bitmap shareimg, String title, String summary, ShareType shareType) {
		final File file = saveBitmapToFile(shareimg);
		ImageUploadCallback c = new ImageUploadCallback(this, file, shareType, title, summary);
		SharePicRequest request = new SharePicRequest(file, shareRet.shareType, isFromCapture, c);
		HttpRequestDispatcher.getInstance().enqueue(request);
	}

	/**
	 * Downloads the thumbnail from the id url off the main thread. Back on the main thread, it
	 * passes the bytes and the page url to the WeChat sender for either a friend share or a
	 * timeline share.
	 */
	private void shareUrlImageToWx(final String id, final String url, final String title, final String summary,
			final ShareType shareType) {
		new AsyncTask() {

			// Kept as a field of the task because doInBackground returns null; onPostExecute reads
			// the bytes from here.
			byte[] bytes;

			@Override
			protected File doInBackground(Object[] params) {
				try {
					bytes = downloadBytes(id);
					reportShareApi(0, "0", "", "requestWX_Download_Image");
				} catch (IOException e) {
					e.printStackTrace();
					reportShareApi(-1, "-1", "downloadImageError", "requestWX_Download_Image");
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object o) {
				super.onPostExecute(o);
				// If the download threw, bytes stays null and nothing is sent to WeChat; only the
				// failure report from doInBackground remains.
				if (bytes != null) {
					if (shareType == ShareType.WXFriendURL) {
						wxSender.shareWebpage(bytes, url, title, summary);
					} else if (shareType == ShareType.WXTimeLineURL) {
						wxSender.shareWebpageToTimeline(bytes, url, title, summary);
					}
				}
			}
		}.execute();
	}

	/**
	 * Keeps a value of up to 20 characters after trimming whole and cuts a longer one to its first
	 * 19, and only if every one is a word character; anything else becomes "". For example, a
	 * 25-letter value keeps its first 19 letters, while "a-b" becomes "".
	 */
	private String sanitizeExtInfo(String extInfo) {

		if (TextUtils.isEmpty(extInfo)) {
			return "";
		}
		String ext = extInfo.trim();
		if (ext.length() > 20) {
			ext = ext.substring(0, (20 - 1));
		}
		if (ext.matches("\\w+")) {
			return ext;
		} else {
			return "";
		}
	}

	/**
	 * Returns a file in the app cache named by UrlHasher.hash(url) and downloads only when no such
	 * file exists. An existing file of any size is returned as it is, so repeat calls for the same
	 * url reuse the first download.
	 */
	final File downloadToCache(String url) throws IOException {

		String key = UrlHasher.hash(url);
		Context context = YsdkCore.getInstance().getAppContext();
		File cacheDir = context.getCacheDir();
		File url_img = new File(cacheDir.toString(), key);
		if (!url_img.exists()) {
			url_img.createNewFile();
		} else {
			return url_img;
		}
		// The response is copied in 1024-byte chunks until read returns -1.
		InputStream inputStream = new URL(url).openConnection().getInputStream();
		byte[] buffer = new byte[1024];
		int bufferLength = 0;
		OutputStream outputStream = new FileOutputStream(url_img);
		while ((bufferLength = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, bufferLength);
		}
		outputStream.close();
		inputStream.close();
		return url_img;
	}

	/**
	 * Reads the whole response into memory, 1024 bytes at a time, and returns it as one array. An
	 * IOException passes to the caller, as in the WeChat URL task.
	 */
	private byte[] downloadBytes(String file_url) throws IOException {
		InputStream inputStream = new URL(file_url).openConnection().getInputStream();
		byte[] data = new byte[1024];
		int temp = 0;
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		while ((temp = inputStream.read(data)) != -1) {
			outputStream.write(data, 0, temp);
		}
		byte[] result = outputStream.toByteArray();
		outputStream.close();
		inputStream.close();
		return result;

	}

	/***************************************************************************
	 ******************************************* YsdkCallMethod
	 ***************************************************************************/

	@Override
	public void regShareCallBack(ShareCallBack callBack) {
		// Replaces any earlier callback; passing null leaves results only logged and reported.
		this.callBack = callBack;
	}

	@Override
	public void setScreenCapturer(IScreenImageCapturer capturer) {
		// screenCapturer is null only when init skipped initShare.
		if (screenCapturer == null) {
			Logger2.warn("YSDK_SHARE", "Share Module is closed");
			return;
		}
		screenCapturer.setCapturer(capturer);
	}

	/***************************************************************************
	 ******************************************* 微信相关回调 WxApi
	 ***************************************************************************/

	@Override
	public boolean checkWXCallBack(Intent paramIntent) {
		// Returns true only for a WeChat reply whose transaction starts with "WXShare" while a
		// share is tracked; any other intent returns false. A missing wx_errCode defaults to -1,
		// which handleWxResponse turns into ERR_WX_ERR_ERR_COMM.
		Logger2.debug("YSDK_SHARE", "onResp");
		if (paramIntent == null) {
			return false;
		}
		String transaction = paramIntent.getStringExtra("wx_transaction");
		if (TextUtils.isEmpty(transaction) || !transaction.startsWith("WXShare")) {
			return false;
		}
		if (shareRet == null) {
			return false;
		}
		int errCode = paramIntent.getIntExtra("wx_errCode", -1);
		handleWxResponse(errCode);
		return true;
	}

	/***************************************************************************
	 ******************************************* QQ相关 Listener
	 ***************************************************************************/

	class QqShareListener implements IUiListener {
		/**
		 * This listener is given both to qqSender and to Tencent.onActivityResultData. Each
		 * outcome method fills shareRet and forwards it to shareCallBack.
		 */
		@Override
		public void onCancel() {
			Logger2.debug("YSDK_SHARE", "QQ分享回调Cancel");
			shareRet.retCode = ShareRet.ERR_QQ_ERR_USER_CANCEL;
			shareRet.retMsg = "用户取消";
			if (shareCallBack != null) {
				shareCallBack.onCancel(shareRet);
			}

		}

		@Override
		public void onComplete(Object response) {
			Logger2.debug("YSDK_SHARE", "QQ分享回调OK ");
			if (shareRet != null) {
				shareRet.retCode = ShareRet.SUCCESS;
				shareRet.retMsg = "分享成功";
				if (shareCallBack != null) {
					shareCallBack.onSuccess(shareRet);
				}
			}
		}

		@Override
		public void onError(UiError error) {
			Logger2.debug("YSDK_SHARE", "QQ分享回调Err");
			shareRet.retCode = ShareRet.ERR_QQ_ERR_COMM;
			// The parts are joined without separators; for example, message "fail", code 3 and
			// detail "d" give "QQErrMsg:failQQErrCode:3QQErrCode:d".
			shareRet.retMsg = "QQErrMsg:" + error.errorMessage + "QQErrCode:" + error.errorCode + "QQErrCode:" + error.errorDetail;
			if (shareCallBack != null) {
				shareCallBack.onError(shareRet);
			}
		}

		@Override
		public void onWarning(int code) {
			// Warnings are only logged; shareRet and the callbacks are left untouched.
			Logger2.debug("YSDK_SHARE", "QQLoginCallback onWarning " + code);
		}
	}

	/***************************************************************************
	 ******************************************* 安卓相关 分享面板
	 ***************************************************************************/

	@Override
	public void onActivityResult(int requestCode, int resutlCode, Intent data) {
		// Only these two request codes are passed to the Tencent SDK, which reads the result and
		// calls qqListener; every other code is ignored here.
		if (requestCode == 10103 || requestCode == 10104) {
			Tencent.onActivityResultData(requestCode, resutlCode, data, qqListener);
		}
	}

	/**
	 * Reports one step of the share API as YSDK_Icon_SHARE_API: resultStatus is 0 or -1, modify
	 * names the step (such as "build Image" or "requestQQ"), and code and msg carry the error. It
	 * reads shareRet, so it must follow a shareTo… call.
	 */
	protected void reportShareApi(int resultStatus, String code, String msg, String modify) {
		// 调用分享上报修改接口调用状态
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("shareChannel", shareRet.shareType.name());
		map.put("isScreenCap", String.valueOf(shareRet.isFromCap));
		map.put("extInfo", shareRet.extInfo);
		map.put("errCode", code);
		map.put("errMsg", msg);
		EventReporter.reportEventForUser("YSDK_Icon_SHARE_API", resultStatus, modify, map);
	}

	@Override
	public void captureScreen() {
		// Without a capturer holder, which happens when the share switch is off, no capture is
		// tried.
		if (screenCapturer == null) {
			Logger2.error("YSDK_SHARE", "未注册分享截屏功能，请参考Wiki以及YSDK Demo处理截屏&分享模块");
			return;
		}
		// capture() runs on a background thread, and any exception it throws yields a null bitmap.
		// The panel is then opened on the main thread in onPostExecute.
		AsyncTask task = new AsyncTask() {
			@Override
			protected Bitmap doInBackground(Object[] params) {
				Bitmap bb = null;
				try {
					bb = screenCapturer.capture();
				} catch (Exception e) {
					e.printStackTrace();
					Logger2.error("YSDK_SHARE", "获取屏幕Bitmap异常");
				}
				return bb;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (null != result && result instanceof Bitmap) {
					Bitmap bbb = (Bitmap) result;
					EventReporter.reportEventForUser("YSDK_Icon_CAPTURE_CLICK", 0, "click", null);
					// Marks the share as a capture, so the panel shows the BBS button and the
					// channel methods record isFromCap as true.
					isFromCapture = true;
					showSharePanel(bbb, PackageUtils2.getAppLabel(YsdkCore.getInstance().getAppContext()), "游戏截图", isFromCapture, "SDKcaptureImg");
				} else {
					Logger2.error("YSDK_SHARE", "截屏功能异常，未能截取屏幕图像，请参考Wiki以及YSDK Demo处理截屏&分享模块");
				}
			}
		};
		task.execute();
	}

	/**
	 * Writes the bitmap as a full-quality PNG to the app cache, named from the current time to the
	 * second: "game", 14 digits, then ".png". A second save within the same second gets the same
	 * name and overwrites the file. Errors are printed and the File is still returned, possibly
	 * empty or absent.
	 */
	public File saveBitmapToFile(Bitmap bitmap) {
		long nowTime = System.currentTimeMillis();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date(nowTime);
		String imgName = String.format("game%s.png", formatter.format(date));
		Context context = YsdkCore.getInstance().getAppContext();
		File cacheDir = context.getCacheDir();
		File file = new File(cacheDir.toString(), imgName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	/**
	 * Wraps buildShareImage so any exception is reported as "Native Error" and becomes a null
	 * return instead of reaching the panel or the caller.
	 */
	File shareImageSafely(Bitmap shareImg, String title, String summary, String extInfo) {
		File f = null;
		try {
			f = buildShareImage(shareImg, title, summary);
		} catch (Exception e) {
			e.printStackTrace();
			reportShareApi(-1, "-1", "Native Error", "build Image");
		}
		return f;
	}

	/**
	 * Reports the panel opening, then reuses one SharePanelView and replaces its listener on each
	 * call, so every button shares the latest screenshot, texts and extInfo. showBBS controls the
	 * BBS button: captureScreen passes true and share() passes false.
	 */
	public void showSharePanel(final Bitmap screenshot, final String title, final String summary, boolean showBBS,
			final String extInfo) {
		Logger2.debug("YSDK_SHARE", "show share panel");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("isScreenCap", String.valueOf(showBBS));
		map.put("extInfo", extInfo);
		EventReporter.reportEventForUser("YSDK_Icon_SHARE_PANEL_OPEN", 0, "open", map);
		if (sharePanel == null) {
			sharePanel = new SharePanelView(YsdkCore.getInstance().getContext());
		}
		sharePanel.setBbsVisible(showBBS);
		sharePanel.setScreenshot(screenshot);
		sharePanel.setListener(new SharePanelView.ShareListener() {
			@Override
			public void onBbsClicked() {
				shareToBbs(screenshot, title, summary, extInfo);
			}

			@Override
			public void onQqClicked() {
				shareToQQFriend(screenshot, title, summary, extInfo);
			}

			@Override
			public void onQzoneClicked() {
				shareToQZone(screenshot, title, summary, extInfo);
			}

			@Override
			public void onWxClicked() {
				shareToWXFriend(screenshot, title, summary, extInfo);
			}

			@Override
			public void onWxTimeLineClicked() {
				shareToWXTimeline(screenshot, title, summary, extInfo);
			}
		});
		sharePanel.show2();
	}

	@Override
	public void share(final Bitmap shareImg, final String title, final String summary, String extInfo) {
		// An image supplied by the game is not a capture, so the flag is cleared before the panel
		// opens. extInfo is sanitized here; sanitizing it again in the channel methods leaves an
		// already valid value unchanged.
		isFromCapture = false;
		showSharePanel(shareImg, title, summary, isFromCapture, sanitizeExtInfo(extInfo));
	}

	public void shareToBbs(final Bitmap shareImg, final String title, final String summary, final String extInfo) {
		String sanitized = sanitizeExtInfo(extInfo);
		// Each image channel method starts a new share: a fresh shareRet with the type and capture
		// flag, then the upload path, then the click report.
		shareRet = new ShareRet();
		shareRet.extInfo = sanitized;
		shareRet.shareType = ShareType.BBS;
		shareRet.isFromCap = isFromCapture;
		shareImageSafely(shareImg, title, summary, sanitized);
		// 调用分享上报分享点击事件
		reportShareClick();
	}

	/**
	 * Given to the BBS WebDownloadTask; success, cancel and error fill shareRet with BBS codes and
	 * forward it to shareCallBack. For example, error("5", "timeout") sets retMsg to
	 * "BBSErrMsg:timeout QQErrCode:5".
	 */
	public class BbsShareListener {
		public void success() {
			shareRet.retCode = ShareRet.SUCCESS;
			shareRet.retMsg = "分享成功";
			if (shareCallBack != null) {
				shareCallBack.onSuccess(shareRet);
			}
		}

		public void cancel() {
			shareRet.retCode = ShareRet.ERR_BBS_USER_CANCEL;
			shareRet.retMsg = "用户取消";
			if (shareCallBack != null) {
				shareCallBack.onCancel(shareRet);
			}
		}

		public void error(String qqErrCode, String bbsErrMsg) {
			shareRet.retCode = ShareRet.ERR_BBS_ERR_COMM;
			shareRet.retMsg = "BBSErrMsg:" + bbsErrMsg + " QQErrCode:" + qqErrCode;
			if (shareCallBack != null) {
				shareCallBack.onError(shareRet);
			}
		}

	}

	/***************************************************************************
	 ******************************************* 安卓相关 分享
	 ***************************************************************************/

	@Override
	public void shareToQQFriend(Bitmap shareImg, String title, String summary, String extInfo) {
		// shareRet must be set before shareImageSafely, because buildShareImage reads the type
		// from it to choose the QQ path.
		shareRet = new ShareRet();
		shareRet.extInfo = extInfo;
		shareRet.shareType = ShareType.QQFriend;
		shareRet.isFromCap = isFromCapture;
		shareImageSafely(shareImg, title, summary, extInfo);
		// 调用分享上报分享点击事件
		reportShareClick();
	}

	@Override
	public void shareToQZone(Bitmap shareImg, String title, String summary, String extInfo) {
		String sanitized = sanitizeExtInfo(extInfo);
		shareRet = new ShareRet();
		shareRet.extInfo = sanitized;
		shareRet.shareType = ShareType.QZone;
		shareRet.isFromCap = isFromCapture;
		// Here the click event is sent before the build and upload report events rather than after
		// them.
		reportShareClick();
		shareImageSafely(shareImg, title, summary, sanitized);
	}

	@Override
	public void shareToWXFriend(Bitmap shareImg, String title, String summary, String extInfo) {
		String sanitized = sanitizeExtInfo(extInfo);
		shareRet = new ShareRet();
		shareRet.extInfo = sanitized;
		shareRet.shareType = ShareType.WXFriend;
		shareRet.isFromCap = isFromCapture;
		shareImageSafely(shareImg, title, summary, sanitized);
		// 调用分享上报分享点击事件
		reportShareClick();
	}

	@Override
	public void shareToWXTimeline(Bitmap shareImg, String title, String summary, String extInfo) {
		String sanitized = sanitizeExtInfo(extInfo);
		shareRet = new ShareRet();
		shareRet.extInfo = sanitized;
		shareRet.shareType = ShareType.WXTimeLine;
		shareRet.isFromCap = isFromCapture;
		shareImageSafely(shareImg, title, summary, sanitized);
		// 调用分享上报分享点击事件
		reportShareClick();
	}

	@Override
	public void shareURLToQQFriend(String title, String summary, String url, String url_img, String extInfo) {
		// URL shares are never captures. Keeping the url in shareRet lets the result callback
		// report it together with the url.
		shareRet = new ShareRet();
		shareRet.extInfo = extInfo;
		shareRet.shareType = ShareType.QQFriendURL;
		shareRet.isFromCap = false;
		shareRet.url = url;
		dispatchUrlShare(url_img, url, title, summary);
		// The channel click is reported right after dispatch; on the WeChat paths, this happens
		// before the thumbnail download finishes.
		ShareReporter.reportShareChannelClick(0, url, shareRet.shareType, "0", "");
	}

	@Override
	public void shareURLToQZone(String title, String summary, String url, String url_img, String extInfo) {
		String sanitized = sanitizeExtInfo(extInfo);
		shareRet = new ShareRet();
		shareRet.extInfo = sanitized;
		shareRet.shareType = ShareType.QZoneURL;
		shareRet.isFromCap = false;
		shareRet.url = url;
		dispatchUrlShare(url_img, url, title, summary);
		ShareReporter.reportShareChannelClick(0, url, shareRet.shareType, "0", "");
	}

	@Override
	public void shareURLToWXFriend(String title, String summary, String url, String url_img, String extInfo) {
		String sanitized = sanitizeExtInfo(extInfo);
		shareRet = new ShareRet();
		shareRet.extInfo = sanitized;
		shareRet.shareType = ShareType.WXFriendURL;
		shareRet.isFromCap = false;
		shareRet.url = url;
		dispatchUrlShare(url_img, url, title, summary);
		ShareReporter.reportShareChannelClick(0, url, shareRet.shareType, "0", "");
	}

	@Override
	public void shareURLToWXTimeline(String title, String summary, String url, String url_img, String extInfo) {
		String sanitized = sanitizeExtInfo(extInfo);
		shareRet = new ShareRet();
		shareRet.extInfo = sanitized;
		shareRet.shareType = ShareType.WXTimeLineURL;
		shareRet.isFromCap = false;
		shareRet.url = url;
		dispatchUrlShare(url_img, url, title, summary);
		ShareReporter.reportShareChannelClick(0, url, shareRet.shareType, "0", "");
	}
}
