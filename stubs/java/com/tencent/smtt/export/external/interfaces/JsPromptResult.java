// Stand-in for the X5 web view's com.tencent.smtt.export.external.interfaces.JsPromptResult: the
// answer to a page's prompt, handed on to android.webkit.JsPromptResult.
package com.tencent.smtt.export.external.interfaces;

public class JsPromptResult extends JsResult {
    public JsPromptResult(android.webkit.JsPromptResult result) {
        super(result);
    }
}
