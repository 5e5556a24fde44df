/*
 * Runs the SMS code step of phone login: after creation it posts a request to send a code to the
 * phone and starts the retry countdown, then verifies automatically once six characters are typed.
 * Send replies arrive through onResult (success, keeping the seq and message id) and onProgress
 * (failure); verify replies arrive through onSuccess and onError. The verifying flag, set when a
 * check starts and cleared on error or retry, keeps one code from being submitted twice, and UI
 * updates from callbacks are posted to the main looper through uiHandler.
 */
package com.tencent.ysdk.shell;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.libware.ui.view.CountdownButton;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SmsVerifyDialog extends BaseLoginDialog implements com.tencent.ysdk.shell.OauthListener, com.tencent.ysdk.shell.ResultListener {

    private String sendSource;
    private String phone;
    private SendSmsCodePresenter smsSender;
    private StringQuadCallback verifier;
    private TextView tipsView;
    private TextView errorTipsView;
    private EditText codeInput;
    private CountdownButton retryButton;
    private Handler uiHandler;
    private AtomicBoolean verifying = new AtomicBoolean(false);  // 验证中标记（原子操作防止重复提交）
    /**
     * Reply to the last successful send; verifySmsCode needs its seq and message id, so
     * verification cannot start before a send has succeeded.
     */
    private SendSmsVerifyCodeResponse sendResult;

    public SmsVerifyDialog(String phone, String source, GameEventCallback callback) {
        super(YsdkCore.getInstance().getCurrentActivity(), callback);
        this.phone = phone;
        this.sendSource = source;
        uiHandler = new Handler(Looper.getMainLooper());
        verifier = new VerifySmsCodePresenterImpl(this);
        smsSender = new SendPhoneSmsCodePresenterImpl(this);

        // Stopping the countdown on dismiss keeps the button from ticking after the dialog is
        // gone; the listener then unregisters itself.
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (retryButton != null) {  // 停止倒计时按钮的计时
                    retryButton.stopCountdown();
                }
                SmsVerifyDialog.this.setOnDismissListener(null);
            }
        });
    }

    @Override
    protected String getLayoutName() {
        return "com_tencent_ysdk_phone_verify";
    }

    @Override
    public void onProgress(int cmd, int ret, int errCode) {
        // Treated as a send failure: the UI update is posted to the main thread, and the event
        // reports the triple as one string, e.g. cmd 1, ret 2, errCode 3 becomes "1_2_3".
        handleSendSmsResult(ret, errCode);  // 处理发送失败结果

        Map params = new HashMap();
        params.put("request_status", String.valueOf(0));
        params.put("error_code", cmd + "_" + ret + "_" + errCode);
        reportEvent("YSDK_User_SendSMS_Result", -1, "send sms fail", params);
    }


    @Override
    public void onSuccess(CallbackHost host) {
        Logger2.info("YSDK.SmsVerifyDialog", "verify succ");
        handleVerifySuccess(host);  // 处理验证成功回调
        this.dismiss();
    }

    @Override
    public void onResult(SendSmsVerifyCodeResponse resp) {
        Logger2.info("YSDK.SmsVerifyDialog", "send succ");
        sendResult = resp;
        LoadingManager.getInstance().hideLoading();

        Map params = new HashMap();
        params.put("request_status", String.valueOf(0));
        reportEvent("YSDK_User_SendSMS_Result", 0, "send sms succ", params);
    }

    @Override
    public void onError(int status, int errorCode, String message) {
        Logger2.info("YSDK.SmsVerifyDialog", "verify fail ret= " + status + " ,flag= " + errorCode + " ,msg= " + message);
        // Clearing the flag lets the next six-character input trigger a new verification.
        verifying.set(false);
        reportFailure(status, errorCode, message);
        // Hands the verify error code to the send-failure display as its status, with -1 as the
        // error code, via resetCodeInput and onSendSmsFailure.
        resetCodeInput(errorCode);
    }

    @Override  // 设置监听器
    protected void setupListeners() {
        // 返回键与关闭键的点击监听
        this.setButtonListener(new BaseLoginDialog.ClickListener() {
            @Override
            public void onBackClick(View view) {
                Logger2.info("YSDK.SmsVerifyDialog", "onBackClick");
                // Back returns to the phone-number dialog with the same listener, then closes this
                // one; close instead dismisses and notifies that the flow was closed.
                DialogUtils.show(new SendPhoneSmsDialog(listener));
                SmsVerifyDialog.this.dismiss();
            }

            @Override
            public void onCloseClick(View view) {
                Logger2.info("YSDK.SmsVerifyDialog", "onCloseClick");
                SmsVerifyDialog.this.dismiss();
                SmsVerifyDialog.this.notifyClosed();
            }
        });
    }

    @Override
    protected void initViews() {
        retryButton = (CountdownButton) findViewById(ResUtil.getResId("com_tencent_ysdk_retry_send_sms"));  // 重试按钮
        retryButton.setListener(new CountdownButton.CountdownListener() {
            @Override
            public void onCountdownClick(View view) {
                Logger2.info("YSDK.SmsVerifyDialog", "onClickWhenCountdown");
            }

            @Override
            public void onClick(View view) {
                // Retry reopens input and clears the verifying flag before asking for a new code,
                // undoing the disabled state left by a verify or phone-number error.
                codeInput.setEnabled(true);
                verifying.set(false);
                requestSmsCode();
            }
        });

        tipsView = (TextView) findViewById(ResUtil.getResId("com_tencent_ysdk_sms_tips"));
        codeInput = (EditText) findViewById(ResUtil.getResId("com_tencent_ysdk_sms_verify_code"));
        errorTipsView = (TextView) findViewById(ResUtil.getResId("com_tencent_ysdk_sms_code_err_tips"));

        codeInput.setFocusableInTouchMode(true);
        codeInput.requestFocus();
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Exactly six characters starts one verification, with input disabled until a
                // reply; any other length hides a visible error tip, so editing clears the old
                // message.
                if (text.length() == 6) {
                    if (!verifying.get()) {
                        verifying.set(true);
                        codeInput.setEnabled(false);
                        verifySmsCode(text.toString());
                    }
                } else if (errorTipsView != null && errorTipsView.getVisibility() == View.VISIBLE) {
                    errorTipsView.setVisibility(View.INVISIBLE);
                }
            }
        });

        setBackEnabled(true);  // 允许返回操作
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posting defers the send until onCreate has returned and runs it on the main thread.
        scheduleSmsRequest();  // 调度发送短信请求
    }

    private void onSendSmsFailure(int status) {
        handleSendSmsFail(status, -1);  // 调用带error code的重载方法（默认-1）
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Once the handler is cleared, a later runOnUiThread call throws inside its try and only
        // logs, so callbacks arriving after detach change no views.
        if (uiHandler != null) {
            uiHandler = null;
        }
    }

    // 处理发送短信失败，按错误类型更新提示
    private void handleSendSmsFail(int status, int errorCode) {
        try {
            Logger2.info("YSDK.SmsVerifyDialog", "handleSendSmsFail status= " + status + " ,errorCode= " + errorCode);
            // Each branch picks what the two text views show: busy shows its message and hides the
            // error tip, a wrong phone number shows the error and disables input, and every other
            // error restores the sent tip with the error below; busy and phone errors also reset
            // the retry button.
            LoginError loginError = LoginError.fromCode(status);
            if (loginError == LoginError.VERIFY_CODE_BUSY) {
                tipsView.setText(loginError.getMessage());
                errorTipsView.setVisibility(View.INVISIBLE);
                retryButton.reset();
            } else if (loginError == LoginError.PHONE_NUM_ERROR) {
                tipsView.setText(loginError.getMessage());
                errorTipsView.setVisibility(View.VISIBLE);
                errorTipsView.setText(loginError.getMessage());
                retryButton.reset();
                codeInput.setEnabled(false);
            } else {
                tipsView.setText("验证码已发送至：" + phone);
                errorTipsView.setVisibility(View.VISIBLE);
                errorTipsView.setText(loginError.getMessage());
            }
            // Retryable errors also raise a toast built from the error code; any exception while
            // updating views is logged rather than thrown.
            if (loginError.isRetryable()) {
                ToastHelper.show(loginError.formatMessage(errorCode));
            }
        } catch (Exception e) {
            Logger2.error("YSDK.SmsVerifyDialog", "handleSendSmsFail exception " + e.getMessage());
        }
    }

    // 在主线程执行UI操作
    private void runOnUiThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        try {
            uiHandler.post(runnable);
        } catch (Exception e) {
            Logger2.error("YSDK.SmsVerifyDialog", "runOnUiThread fail " + e.getMessage());
        }
    }

    private void verifySmsCode(String code) {
        Logger2.info("YSDK.SmsVerifyDialog", "verifySmsCode");
        // Without a send reply there is no seq or message id, so a fixed failure status is shown
        // through the send-failure path instead of calling the verifier.
        if (sendResult == null) {
            handleSendSmsResult(104011, 104011);  // 特殊错误码104011
            return;
        }
        LoadingManager.getInstance().release();
        errorTipsView.setVisibility(View.INVISIBLE);
        verifier.onResult(phone, code, sendResult.getSmsSeq(), sendResult.getMessageId());
    }

    // 上报事件（通过UserApi获取登录记录）
    private void reportEvent(String eventName, int status, String message, Map params) {
        UserLoginRet record = UserApi.getInstance().getLoginRecord();
        // Platform and open id come from the current login record; params may be null, as the
        // request event passes.
        EventReporter2.reportEventWithTarget(eventName, status, message, record.platform, record.open_id, params, System.currentTimeMillis(), true, ReportType.Default, "");
    }

    // 重置验证码输入框（全选内容并聚焦）
    private void resetCodeInput(final int errorCode) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LoadingManager.getInstance().hideLoading();
                codeInput.setEnabled(true);
                codeInput.requestFocus();
                // Selecting the whole code lets the user's next typing replace it, and re-enabling
                // input undoes the lock set when six characters arrived.
                codeInput.setSelection(0, codeInput.getText().toString().length());
                onSendSmsFailure(errorCode);
            }
        });
    }

    private void handleSendSmsResult(final int status, final int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingManager.getInstance().hideLoading();
                Logger2.info("YSDK.SmsVerifyDialog", "sendSms status " + status + " ,errorCode= " + errorCode);
                handleSendSmsFail(status, errorCode);
            }
        });
    }

    // 请求短信验证码
    private void requestSmsCode() {
        LoadingManager.getInstance().release();
        errorTipsView.setVisibility(View.INVISIBLE);
        tipsView.setText("验证码已发送至：" + phone);
        // The tip is set before the send request goes out, and the request event is then reported
        // with status 0.
        smsSender.onEvent(phone, sendSource);
        reportEvent("YSDK_User_SendSMS_Request", 0, "phone send sms", null);
    }


    // 调度发送短信请求（投递到主线程执行）
    private void scheduleSmsRequest() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestSmsCode();  // 请求发送短信
                retryButton.startCountdown();  // 开始倒计时
            }
        });

    }
}
