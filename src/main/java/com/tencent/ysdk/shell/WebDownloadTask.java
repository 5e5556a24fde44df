/*
 * Holds a file, key and URL for a share download together with its listener. It registers itself
 * with the browser of an H5 page so that page can read these values back through the getters.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.shell.framework.web.browser.BrowserController;

import java.io.File;

public class WebDownloadTask {

    private File file;
    private String key;
    private String url;
    private ShareModule.BbsShareListener callback;

    public WebDownloadTask(ShareModule.BbsShareListener callback) {
        this.callback = callback;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The fields are stored before the page is loaded, so they remain set even when loadH5Page
     * returns null and no browser registration happens.
     */
    public void init(File file,String key, String url, String pageTag) {
        this.file = file;
        this.key = key;
        this.url = url;
        BrowserController browser = FloatIconManager.getInstance().loadH5Page(pageTag);
        if(browser == null)return;
        browser.registerShareManager(this);
    }

    public ShareModule.BbsShareListener getCallback() {
        return callback;
    }

    public String getKey() {
        return key;
    }

    public File getFile() {
        return file;
    }
}
