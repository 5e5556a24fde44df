/*
 * Receives SelfUpdateProgressDialog events: the decline button, the update button, and
 * cancellation.
 */
package com.tencent.ysdk.shell.framework.selfupdate;

public interface UpdateDialogListener {
    void onDeclined();

    void onUpdateRequested();

    void onCancel();
}
