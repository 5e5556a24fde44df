/*
 * Static, process-wide holder for the sandbox flag and payment strings; all strings start empty
 * and the flag starts false. None of the shown methods turns the sandbox flag back off once
 * enableSandbox has run.
 */
package com.tencent.ysdk.shell;

public class SandboxConfig {

    private static boolean isSandbox;

    private static String offerId = "";

    private static String payKey = "";

    private static String payToken = "";

    private static String payId = "";

    private static String midasKey = "";

    public static boolean isSandboxEnabled() {
        return isSandbox;
    }

    public static void enableSandbox() {
        isSandbox = true;
    }

    public static String getMidasKey() {
        return midasKey;
    }

    public static void setMidasKey(String midasKey) {
        // Logs only that the call happened, while setOfferId also logs the value.
        Logger2.info("sandbox", "setMidasKey");
        SandboxConfig.midasKey = midasKey;
    }

    public static void setDebugMode(boolean debugMode) {
        // empty body
    }

    public static String getOfferId() {
        return offerId;
    }

    public static void setOfferId(String offerId) {
        Logger2.info("sandbox", "setOfferId: " + offerId);
        SandboxConfig.offerId = offerId;
    }

    public static String getPackageName() {
        return payKey;
    }

    public static void setPayKey(String payKey) {
        SandboxConfig.payKey = payKey;
    }

    public static String getPayToken() {
        return payToken;
    }

    public static void setPayToken(String payToken) {
        SandboxConfig.payToken = payToken;
    }

    public static String getPayId() {
        return payId;
    }

    public static void setPayId(String payId) {
        SandboxConfig.payId = payId;
    }
}
