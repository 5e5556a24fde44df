package com.tencent.ysdk.shell;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Base of the phone login dialogs: inflates the subclass's layout, wires its back and close
 * buttons (ids com_tencent_ysdk_phone_back, com_tencent_ysdk_phone_close) and tells the login's
 * listener how the dialog ended.
 */
public abstract class BaseLoginDialog extends Dialog {
    protected GameEventCallback listener;
    private ClickListener buttonListener;
    private View backButton;
    private boolean backEnabled;

    public interface ClickListener {
        void onBackClick(View view);

        void onCloseClick(View view);
    }

    protected BaseLoginDialog(Activity activity, GameEventCallback listener) {
        super(activity);
        // Lets getOwnerActivity() return the activity that opened the dialog.
        setOwnerActivity(activity);
        this.listener = listener;
        // Not cancelable: the back key does not dismiss it. The dialog ends through its back or
        // close button and the listener.
        setCancelable(false);
    }

    protected abstract String getLayoutName();

    protected abstract void initViews();

    protected abstract void setupListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is looked up by name at run time. It must be set before initViews and any
        // findViewById.
        setContentView(ResUtil.getLayoutId(getLayoutName()));
        // initViews runs before setupListeners, so the subclass's views exist when listeners are
        // attached. setButtonListener may be called in either step.
        initViews();
        setupListeners();
        // Looked up after the subclass setup. A layout without these ids simply gets no back or
        // close handling.
        backButton = findViewById(ResUtil.getId("com_tencent_ysdk_phone_back"));
        View closeButton = findViewById(ResUtil.getId("com_tencent_ysdk_phone_close"));
        if (backButton != null) {
            // setBackEnabled may have run before onCreate, when only the flag was stored. It is
            // applied here. INVISIBLE keeps the button's space in the layout.
            backButton.setVisibility(backEnabled ? View.VISIBLE : View.INVISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time, so one set after onCreate still works.
                    if (buttonListener != null) {
                        buttonListener.onBackClick(view);
                    }
                }
            });
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (buttonListener != null) {
                        buttonListener.onCloseClick(view);
                    }
                }
            });
        }
    }

    protected void setButtonListener(ClickListener listener) {
        buttonListener = listener;
    }

    protected void setBackEnabled(boolean enabled) {
        backEnabled = enabled;
        // Before onCreate there is no button yet; onCreate applies the stored flag.
        if (backButton != null) {
            backButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * A dialog opened from an earlier one (a phone number already offered) can go back to it.
     */
    protected void setInitialPhoneState(boolean hasInitialPhone) {
        setBackEnabled(hasInitialPhone);
    }

    /**
     * The verified login is handed to the listener, which checks it with the server.
     */
    protected void handleVerifySuccess(CallbackHost host) {
        if (listener != null) {
            listener.onEvent(host);
        }
    }

    /**
     * errorCode travels as "loginErrorCode" in the extra params, separately from the reported
     * status and message. The platform is always Phone.
     */
    protected void reportFailure(int status, int errorCode, String msg) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("loginErrorCode", String.valueOf(errorCode));
        LoginReporter.reportLoginResult(status, msg, com.tencent.ysdk.framework.common.ePlatform.Phone.val(), "", params);
    }

    /**
     * The user went back to restart the phone login: this flow ends without a result.
     */
    protected void goBack() {
        // Without a listener, going back, closing and cancelling do nothing beyond this dialog.
        if (listener != null) {
            listener.onDestroy();
        }
    }

    /**
     * The user closed the login UI.
     */
    protected void closeDialog() {
        if (listener != null) {
            listener.onClose();
        }
    }

    protected void notifyClosed() {
        closeDialog();
    }

    /**
     * The user left the one-click dialog.
     */
    protected void notifyLoginCancel() {
        if (listener != null) {
            listener.onReset();
        }
    }
}
