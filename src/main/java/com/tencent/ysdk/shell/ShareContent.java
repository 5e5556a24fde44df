/*
 * Holds the title, text, link URL, picture URL and enabled flag for a shared link, with plain
 * getters and setters that do no checks; enabled stays false until setEnabled(true) is called.
 */
package com.tencent.ysdk.shell;

/**
 * 分享平台链接的内容
 */
public class ShareContent {

    private String title;

    private String content;

    private String url;

    private String picUrl;

    private boolean enabled;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public boolean isEnabled() {
        return enabled;
    }
}
