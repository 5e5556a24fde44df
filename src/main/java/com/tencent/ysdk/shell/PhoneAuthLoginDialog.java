/*
 * Shows a phone-number login with the masked number and carrier from a GetMaskPhoneResponse. After
 * the agreement box is ticked it starts carrier authentication through PhoneOauthPresenter, with
 * this dialog as its ApiCallback. On success the token, operator and auth code go into a
 * PhoneVerifyLoginRequest for handleVerifySuccess and the dialog closes; on error a toast shows
 * and it stays open. The other-login button reports a switch and hands a LoginRequest to
 * PhoneLoginStrategy. initViews finds the views that setupListeners wires, so they must run in
 * that order.
 */
package com.tencent.ysdk.shell;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.libware.ui.view.UrlClickableSpan;

import java.util.HashMap;
import java.util.Map;

public class PhoneAuthLoginDialog extends BaseLoginDialog implements ApiCallback {

    private static final String TAG = "YSDK.PhoneAuthLoginDialog";

    private View closeButton;

    private TextView tipsView;

    private TextView maskPhoneText;

    private TextView statementView;

    private View loginButton;

    private View otherLoginButton;

    private ImageView checkBox;

    private TextView agreementView;

    /**
     * Starts false, so login is refused with a toast until the checkbox is tapped; each tap flips
     * it.
     */
    private boolean agreed;

    /**
     * Supplies the carrier name, carrier type and masked number, and is passed as is to the
     * presenter.
     */
    private GetMaskPhoneResponse loginParams;

    /**
     * Used only by the other-login button to send a switch login.
     */
    private AuthStrategy loginCallback;

    private String appId;

    public PhoneAuthLoginDialog(String appId, GetMaskPhoneResponse loginParams, GameEventCallback callback) {
        // The current activity of the core is the dialog's context, not a caller-supplied one.
        super(YsdkCore.getInstance().getCurrentActivity(), callback);
        this.loginParams = loginParams;
        this.appId = appId;
        this.loginCallback = new PhoneLoginStrategy();
    }

    /**
     * Only the text after prefixStr is linked and colored. Example: prefix 详见 has 2 characters and
     * 详见《手机账号声明》 has 10, so characters 2 to 10, the bracketed title, become the clickable blue
     * span.
     */
    private void showAgreementLink(TextView textView, String prefixStr, String showStr, String linkUrl) {
        UrlClickableSpan spanRun = new UrlClickableSpan(linkUrl);
        SpannableString spannableString = new SpannableString(showStr);
        spannableString.setSpan(spanRun, prefixStr.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0080ff")), prefixStr.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void fillAgreementText() {
        // The carrier type picks the agreement title and URL; the prefix 阅读并同意 has 5 characters,
        // so only the title after it is clickable.
        AgreementType type = AgreementType.fromType(loginParams.getCarrierType());
        String prefix = "阅读并同意";
        String content = String.format(prefix + "%1$s", type.getAgreementTitle());
        showAgreementLink(agreementView, prefix, content, type.getAgreementUrl());
    }

    private void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhoneAuthLoginDialog.this.notifyLoginCancel();
                PhoneAuthLoginDialog.this.dismiss();
            }
        });
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                agreed = !agreed;
                ImageView targetView = null;
                String resName;
                // Both branches use the same view; only the drawable name depends on the new
                // state.
                if (!agreed) {
                    targetView = checkBox;
                    resName = "com_tencent_ysdk_phone_login_checkbox_normal_v2";
                } else {
                    targetView = checkBox;
                    resName = "com_tencent_ysdk_phone_login_checkbox_selected_v2";
                }
                targetView.setImageResource(ResUtil.getDrawableId(resName));
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!agreed) {
                    ToastHelper.show("请阅读并同意相关条款");
                    return;
                }
                // The loading state is released before a new presenter starts; the result comes
                // back through onSuccess or onError because this dialog is the callback.
                LoadingManager.getInstance().release();
                PhoneOauthPresenter presenter = new PhoneOauthPresenter(PhoneAuthLoginDialog.this);
                presenter.startOauth(appId, loginParams);
            }
        });

        otherLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch report carries 9001 as both error codes, with the offer id, login
                // type 9 and the phone platform string.
                Map<String, String> customKeys = new HashMap<>();
                customKeys.put("offerid", YsdkCore.getInstance().getOfferId());
                customKeys.put("loginType", "9");
                customKeys.put("loginPlatform", ePlatform.Phone.pfStr());
                customKeys.put("loginErrorCode", String.valueOf(9001));
                customKeys.put("loginResponseErrorCode", String.valueOf(9001));
                LoginReporter.reportLoginEvent(9001, "swith ohter phone num", ePlatform.Phone.val(), "", customKeys);
                // The step report, the switch request and the dismiss are posted to the UI thread;
                // the request is flagged as a switch and dispatched with the dialog's listener
                // before the dialog closes.
                DialogUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoginReporter.reportLoginStep(0 ,"10", ePlatform.Phone);

                        LoginRequest retInfo = new LoginRequest();
                        retInfo.setFromSwitch(true);
                        retInfo.setType(1);
                        loginCallback.dispatchLogin(retInfo, listener);
                        dismiss();
                    }
                });
            }

        });

        // Both statement calls use the prefix 详见, so only the bracketed title is clickable.
        String title = "详见";
        String statementStr = "详见《手机账号声明》";
        String statementUrl = "https://e.189.cn/sdk/agreement/show.do?order=2&type=main&appKey=&hidetop=true&returnUrl=";
        showAgreementLink(statementView, title, statementStr, statementUrl);
        statementStr = "详见《手机账号声明》";
        statementUrl = "https://act.example/agreement/index_index.html?page=index&ovscroll=0";
        showAgreementLink(statementView, title, statementStr, statementUrl);
        fillAgreementText();
    }

    private void initViewInner() {
        // A view that fails to resolve leaves its field null; bindListeners would then throw, and
        // setupListeners catches that.
        try {
            closeButton = findViewById(ResUtil.getViewId("com_tencent_ysdk_phone_auth_login_close"));
            tipsView = (TextView) findViewById(ResUtil.getViewId("com_tencent_ysdk_phone_auth_login_tips"));
            tipsView.setText(String.format("认证服务由%1$s提供", loginParams.getCarrierName()));

            maskPhoneText = (TextView) findViewById(ResUtil.getViewId("com_tencent_ysdk_mask_phone"));
            maskPhoneText.setText(loginParams.getMaskMobile());

            statementView = (TextView) findViewById(ResUtil.getViewId("com_tencent_ysdk_phone_auth_login_statement"));
            loginButton = findViewById(ResUtil.getViewId("com_tencent_ysdk_phone_auth_login"));
            otherLoginButton = findViewById(ResUtil.getViewId("com_tencent_ysdk_phone_auth_login_others"));
            checkBox = (ImageView) findViewById(ResUtil.getViewId("com_tencent_ysdk_phone_login_checkbox"));
            agreementView = (TextView) findViewById(ResUtil.getViewId("com_tencent_ysdk_hyperlinks_textview"));

        } catch (Exception e) {
            Logger2.error(TAG, "initViewInner fail " + e.getMessage());
        }
    }

    @Override
    protected String getLayoutName() {
        return "com_tencent_ysdk_phone_auth_login_v2";
    }

    /**
     * The message comes from LoginError.fromCode(ret) formatted with flag; the dialog is not
     * dismissed, so the user can try again.
     */
    @Override
    public void onError(int ret, int flag, String msg) {
        Logger2.info(TAG, "onOauthFail ret= " + ret + " , flag= " + flag + " , errMsg= " + msg);
        LoadingManager.getInstance().release();
        LoginError error = LoginError.fromCode(ret);
        Logger2.info(TAG, "onOauthFail error= " + error.formatMessage(flag));
        ToastHelper.show(error.formatMessage(flag));
        LoadingManager.getInstance().hideLoading();
    }

    @Override
    public void onSuccess(final ApiResult result) {
        Logger2.info(TAG, "onOauthSucc");
        LoadingManager.getInstance().hideLoading();
        LoadingManager.getInstance().release();

        PhoneVerifyLoginRequest.PhoneVerifyLoginRequestBuilder builder = new PhoneVerifyLoginRequest.PhoneVerifyLoginRequestBuilder();
        PhoneVerifyLoginRequest request = builder.setSilent(false).setToken(result.getToken()).setAppId(PhoneAppConfig.getInstance().getAppId()).setOperator(result.getOperator()).setLoginType("9").setAuthCode(result.getAuthCode()).build();
        handleVerifySuccess(request);
        dismiss();
    }

    @Override
    protected void initViews() {
        initViewInner();
    }

    /**
     * A failure while wiring is logged, and the dialog stays shown with the listeners set before
     * the failure.
     */
    @Override
    protected void setupListeners() {
        try {
            bindListeners();
        } catch (Exception e) {
            Logger2.error(TAG, "initEventSafely fail " + e.getMessage());
        }
    }

}
