/*
 * Dialog step that collects an 11-character phone number, runs a captcha, then opens
 * SmsVerifyDialog. When the send button is pressed with 11 raw characters it opens a
 * CaptchaDialog, whose result comes back through CaptchaCallback and is posted to uiHandler, so UI
 * changes run on the main thread. On success submitSms shows SmsVerifyDialog with the same
 * listener and dismisses this dialog. On failure the send button is re-enabled and a toast may
 * appear. The editor's Done action validates the number and sets the button and error tip, and
 * dismissal nulls uiHandler so captcha results that arrive later are dropped.
 */
package com.tencent.ysdk.shell;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.libware.ui.view.AutoSeparateEditText;

public class SendPhoneSmsDialog extends BaseLoginDialog {
    /**
     * Differs from enabledColor only in its leading alpha byte, so the same blue renders faded.
     */
    private static final int disabledColor = Color.parseColor("#730080ff");
    private static final int enabledColor = Color.parseColor("#ff0080ff");
    /**
     * Bound to the main looper so captcha callbacks can post UI work from any thread; it is set to
     * null on dismiss.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper());
    private TextView sendCodeButton;
    /**
     * Passed to the base class's setInitialPhoneState at the end of initViews; the one-argument
     * constructor leaves it false.
     */
    private boolean hasInitialPhone;
    private AutoSeparateEditText phoneInput;
    private View phoneErrorTips;
    private View clearButton;

    public SendPhoneSmsDialog(GameEventCallback authCallback) {
        super(YsdkCore.getInstance().getCurrentActivity(), authCallback);
        this.hasInitialPhone = false;
    }

    public SendPhoneSmsDialog(boolean hasInitialPhone, GameEventCallback authCallback) {
        super(YsdkCore.getInstance().getCurrentActivity(), authCallback);
        this.hasInitialPhone = hasInitialPhone;
    }

    /**
     * The next dialog is shown before this one is dismissed, and it receives this dialog's
     * listener, so the auth callback carries through the step.
     */
    final void submitSms(String phone, String smsSeq) {
        DialogUtils.show(new SmsVerifyDialog(phone, smsSeq, this.listener));
        dismiss();
    }

    /**
     * Keeps the phone number read when the captcha started, so a success submits that number even
     * if the input changed meanwhile.
     */
    private static class CaptchaCallback implements CaptchaDialog.Callback {
        final SendPhoneSmsDialog dialog;
        final String phone;

        CaptchaCallback(SendPhoneSmsDialog dialog, String phone) {
            this.dialog = dialog;
            this.phone = phone;
        }

        private static class CaptchaSuccessTask implements Runnable {
            final CaptchaCallback callback;
            final String token;

            CaptchaSuccessTask(CaptchaCallback callback, String token) {
                this.callback = callback;
                this.token = token;
            }

            @Override
            public void run() {
                callback.dialog.submitSms(callback.phone, token);
            }
        }

        @Override
        public void onVerifySuccess(String smsSeq) {
            Logger2.info("YSDK.SendPhoneSmsDialog", "onCaptchaVerifySucc");
            // uiHandler is read once into a local so it cannot turn null between the check and the
            // post. A null value means the dialog was dismissed, and the result is ignored.
            Handler handler = this.dialog.uiHandler;
            if (handler != null) {
                handler.post(new CaptchaSuccessTask(this, smsSeq));
            }
        }

        @Override
        public void onVerifyFail(int ret, int errorCode, String msg) {
            Logger2.warn("YSDK.SendPhoneSmsDialog", "onCaptchaVerifyFail errorCode= " + errorCode + " ,errMsg= " + msg);
            Handler handler = this.dialog.uiHandler;
            if (handler != null) {
                handler.post(new CaptchaFailTask(this, errorCode));
            }
        }

        private static class CaptchaFailTask implements Runnable {
            final CaptchaCallback callback;
            final int errorCode;

            CaptchaFailTask(CaptchaCallback callback, int errorCode) {
                this.callback = callback;
                this.errorCode = errorCode;
            }

            @Override
            public void run() {
                // false means enabled: the button goes back to enabledColor so the user can
                // request again.
                callback.dialog.updateSendButtonState(false);
                LoginError error = LoginError.fromCode(this.errorCode);
                // Only errors that LoginError marks as retryable produce a toast; all others fail
                // without a message.
                if (error.isRetryable()) {
                    ToastHelper.show(error.formatMessage(this.errorCode));
                }
            }
        }
    }

    private void showCaptcha(String phone) {
        DialogUtils.show(new CaptchaDialog(getOwnerActivity(), new CaptchaCallback(this, phone)));
    }

    /**
     * true disables the button and shows the faded color; false enables it with the full color.
     */
    private void updateSendButtonState(boolean disabled) {
        if (disabled) {
            sendCodeButton.setTextColor(disabledColor);
            sendCodeButton.setEnabled(false);
        } else {
            sendCodeButton.setTextColor(enabledColor);
            sendCodeButton.setEnabled(true);
        }
    }

    @Override
    protected String getLayoutName() {
        return "com_tencent_ysdk_phone_send_sms";
    }

    @Override
    protected void setupListeners() {
        setButtonListener(new BaseLoginDialog.ClickListener() {
            @Override
            public void onBackClick(View view) {
                Logger2.info("YSDK.SendPhoneSmsDialog", "onBackClick");
                PhoneLoginManager.getInstance().login();
                SendPhoneSmsDialog.this.goBack();
                SendPhoneSmsDialog.this.dismiss();
            }

            @Override
            public void onCloseClick(View view) {
                Logger2.info("YSDK.SendPhoneSmsDialog", "onCloseClick");
                SendPhoneSmsDialog.this.closeDialog();
                SendPhoneSmsDialog.this.dismiss();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Clearing the handler makes both captcha callbacks drop results that arrive after
                // the dialog is gone.
                SendPhoneSmsDialog.this.uiHandler = null;
            }
        });
    }

    @Override
    protected void initViews() {
        sendCodeButton = (TextView) findViewById(ResUtil.getId("com_tencent_ysdk_send_sms_code"));
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against a click before phoneInput is assigned a few lines below.
                if (phoneInput == null) {
                    return;
                }
                String phone = SendPhoneSmsDialog.this.phoneInput.getRawText();
                // Only a raw number of exactly 11 characters starts the captcha; any other length
                // is ignored with no feedback.
                if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                    SendPhoneSmsDialog.this.showCaptcha(phone);
                }
            }
        });
        phoneInput = (AutoSeparateEditText) findViewById(ResUtil.getId("com_tencent_ysdk_phone_input_box"));
        phoneErrorTips = findViewById(ResUtil.getId("com_tencent_ysdk_phone_num_err_tips"));
        phoneInput.setFocusableInTouchMode(true);
        phoneInput.requestFocus();
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Spaces from the separated display are stripped first, so "123 4567 8901" counts
                // as 11 characters and leaves the tip as it is, while deleting one digit hides it.
                String strippedText = s.toString().replaceAll(" ", "");
                if (strippedText.length() != 11 && phoneErrorTips.getVisibility() != View.INVISIBLE) {
                    phoneErrorTips.setVisibility(View.INVISIBLE);
                }
            }
        });
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the Done action is handled; other editor actions fall through to the false
                // return.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Logger2.info("YSDK.SendPhoneSmsDialog", "onEditorAction action done");
                    String inputText = phoneInput.getText().toString();
                    if (inputText.length() == 0) {
                        clearButton.setVisibility(View.INVISIBLE);
                    } else if (clearButton.getVisibility() != View.VISIBLE) {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                    // A 10-character number disables the button, while an 11-character one is then
                    // checked with PhoneChecker.
                    if (inputText.replaceAll(" ", "").length() == 11) {
                        // A failed check disables the button, shows the tip and selects all text,
                        // so the next keystrokes replace the number.
                        if (!PhoneChecker.isChinaPhone(phoneInput.getRawText())) {
                            updateSendButtonState(true);
                            phoneErrorTips.setVisibility(View.VISIBLE);
                            phoneInput.requestFocus();
                            phoneInput.setSelection(0, phoneInput.getText().toString().length());
                        } else {
                            updateSendButtonState(false);
                        }
                    } else {
                        updateSendButtonState(true);
                    }
                }
                // Returning false leaves the action unconsumed, so the default Done handling still
                // runs.
                return false;
            }
        });
        // Assigned after the editor listener is attached; that listener uses clearButton only on a
        // later Done action, by which time it is set.
        clearButton = findViewById(ResUtil.getId("com_tencent_ysdk_phone_num_clear"));
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the text also fires onTextChanged, which hides the error tip because
                // the length 0 is not 11.
                phoneInput.setText("");
            }
        });
        // Clicks on the area container are taken and ignored.
        findViewById(ResUtil.getId("com_tencent_ysdk_phone_area_container")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        TextView textView = (TextView) findViewById(ResUtil.getId("com_tencent_ysdk_phone_area"));
        setInitialPhoneState(hasInitialPhone);
    }
}
