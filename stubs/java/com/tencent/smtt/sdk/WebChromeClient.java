// Stand-in for the X5 web view's com.tencent.smtt.sdk.WebChromeClient: the page's console, dialogs
// and file chooser, given by WebView from the system view's android.webkit.WebChromeClient calls.
// Defaults as Android's (not handled).
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;

/**
 * Only these four callbacks exist here. X5's others, such as onReceivedTitle, are never called.
 */
public class WebChromeClient {
    public boolean onConsoleMessage(ConsoleMessage message) {
        return false;
    }

    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return false;
    }

    public boolean onShowFileChooser(WebView view, ValueCallback<android.net.Uri[]> filePathCallback, FileChooserParams params) {
        return false;
    }

    /** What the page's file input asks for, from android.webkit.WebChromeClient.FileChooserParams. */
    public static class FileChooserParams {
        private final android.webkit.WebChromeClient.FileChooserParams p;

        public FileChooserParams(android.webkit.WebChromeClient.FileChooserParams params) {
            this.p = params;
        }

        public String[] getAcceptTypes() {
            return p.getAcceptTypes();
        }
    }
}
