/*
 * SharePicRequest carries its whole payload in the body, built once in the constructor, while the
 * query string is built later in getApiName from the current login record. onConnected marks the
 * body as a URL-encoded form. The server's JSON or an error code is turned into a QqUploadResponse
 * and handed to the callback.
 */
package com.tencent.ysdk.shell;

import android.util.Base64;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Uploads a share picture (POST /share/upload_pic, the PNG Base64-encoded in the "pic" form field)
 * for the signed-in user; the callback gets a QqUploadResponse, also when the upload fails.
 */
class SharePicRequest extends RequestBase {
    private final ShareRet.ShareType shareType;
    private final boolean isFromCapture;
    private final ResultCallback2 callback;

    SharePicRequest(File file, ShareRet.ShareType shareType, boolean isFromCapture, ResultCallback2 callback) {
        super("/share/upload_pic");
        this.shareType = shareType;
        this.isFromCapture = isFromCapture;
        this.callback = callback;
        try {
            // NO_WRAP keeps the Base64 text on one line, and URL encoding then escapes its '+',
            // '/' and '=' so the form value survives decoding. If the file cannot be read, the
            // body stays empty and the request is still sent.
            mBody = ("pic=" + UrlEncoder.encode(Base64.encodeToString(readFile(file), Base64.NO_WRAP))).getBytes("UTF-8");
        } catch (Exception e) {
            Logger2.error("YSDK_SHARE", "read share picture failed " + e);
            mBody = new byte[0];
        }
    }

    /**
     * The array is sized from file.length() before the file is opened.
     */
    private static byte[] readFile(File file) throws Exception {
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int off = 0;
            int n;
            // A single read may return fewer bytes than asked for, so the loop keeps going until
            // the array is full or the stream gives nothing more.
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
        } finally {
            in.close();
        }
        return data;
    }

    @Override
    public void onConnected(HttpURLConnection conn) {
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    protected String getApiName() {
        UserLoginRet ret = UserApi.getInstance().getLoginRecord();
        StringBuilder params = new StringBuilder();
        params.append("&share_type=").append(shareType.name());
        params.append("&is_capture=").append(isFromCapture ? 1 : 0);
        params.append("&access_token=").append(UrlEncoder.encode(ret.getAccessToken()));
        try {
            // If the common parameters throw, the URL keeps only share_type, is_capture and
            // access_token.
            params.append(buildParams(ePlatform.getEnum(ret.platform), ret.open_id));
        } catch (Exception e) {
            Logger2.warn("YSDK_SHARE", "获取URL通用参数异常");
        }
        // Each part starts with '&', so the URL reads like "...upload_pic?&share_type=...".
        return getUrl() + "?" + params;
    }

    @Override
    protected void onJsonResult(int ret, JsonResponse json) {
        QqUploadResponse response = new QqUploadResponse();
        response.ret = ret;
        response.url = json.optString("url");
        // When the server sends no errorCode, the HTTP-level ret is used, so the two fields can
        // agree.
        response.errorCode = json.optInt("errorCode", ret);
        response.msg = json.optString("msg");
        callback.onResult(response);
    }

    @Override
    protected void onErrorResult(int code, String msg) {
        // On the error path, url stays unset and the code fills both ret and errorCode.
        QqUploadResponse response = new QqUploadResponse();
        response.ret = code;
        response.errorCode = code;
        response.msg = msg;
        callback.onResult(response);
    }
}
