// Stand-in for the X5 web view's com.tencent.smtt.export.external.interfaces.ConsoleMessage: a page's
// console line, handed on from android.webkit.ConsoleMessage.
package com.tencent.smtt.export.external.interfaces;

public class ConsoleMessage {
    private final android.webkit.ConsoleMessage m;

    public ConsoleMessage(android.webkit.ConsoleMessage message) {
        this.m = message;
    }

    public String message() {
        return m.message();
    }
}
