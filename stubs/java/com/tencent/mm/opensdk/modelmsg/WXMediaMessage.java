// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.modelmsg.WXMediaMessage: what a share sends.
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    /** Largest thumbnail WeChat takes, in bytes. */
    private static final int MAX_THUMB = 64 * 1024;

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    boolean checkArgs() {
        return mediaObject != null && mediaObject.checkArgs() && (thumbData == null || thumbData.length <= MAX_THUMB);
    }

    public interface IMediaObject {
        boolean checkArgs();
    }
}
