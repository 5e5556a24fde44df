/*
 * Builds and runs a modal login dialog whose buttons come from a bitmask: 8 adds WeChat, 4 adds QQ
 * and 16 adds a phone button, with the other two shrunk to icons in a secondary row. onCreate
 * inflates the layout, then setupWindow and setupContent build the close control, app icon, login
 * views and, when links are given, a privacy row. Every login click first checks the shared
 * privacyCheckBox when privacy links exist and shakes the row instead of logging in if it is
 * unchecked. Link clicks open an outside activity or a full-screen WebView dialog.
 */
package com.tencent.ysdk.shell;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.List;
import java.util.Map;

/**
 * Login dialog offering WeChat, QQ and phone login, with an optional privacy agreement.
 */
public class LoginDialog extends Dialog {

    private static final String TAG = "YSDK." + LoginDialog.class.getSimpleName();
    /**
     * When false the close control is made INVISIBLE rather than GONE, so it keeps its layout
     * space; with back and outside touches disabled, a login is then the only way out.
     */
    private boolean closable;
    /**
     * Bitmask from LoginParams; zero or a negative value falls back to showing both the WeChat and
     * QQ buttons.
     */
    private int loginFlags = 0;

    /**
     * Maps each link caption to its URL; the captions are joined into the privacy sentence in
     * keySet order.
     */
    private Map<String, String> privacyLinks;
    /**
     * True only when privacyLinks is non-null and non-empty; it gates every access to
     * privacyCheckBox, which stays null otherwise.
     */
    private boolean hasPrivacy;
    private View privacyView;
    private ViewGroup verticalContainer;
    private ViewGroup othersContainer;
    private CheckBox privacyCheckBox;

    /**
     * Null-tolerant, since privacyView is only inflated when hasPrivacy is set.
     */
    private void shakeView(View view) {
        if (view != null) {
            // Keyframes swing 15, 10 and 4 units either side and end at 0, so the view settles
            // where it began after 350 ms.
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0f, 15f, -15f, 10f, -10f, 4f, -4f, 0f);
            animator.setDuration(350);
            animator.start();
        }
    }

    /**
     * Called by every login click handler when privacy links exist but the box is unchecked; no
     * login call is made in that case.
     */
    private void showPrivacyHint() {
        shakeView(privacyView);
        Toast.makeText(getContext(), "请同意并勾选用户隐私协议", Toast.LENGTH_SHORT).show();
    }

    /**
     * These three are only created in setupWebDialog, which runs only when hasPrivacy is true;
     * showWebPage is reached only from privacy link spans, so they exist whenever it is called.
     */
    private Dialog webDialog;
    private WebView webView;
    private ImageView closeButton;

    /**
     * Only copies settings here; no view exists until onCreate, so the setup methods depend on the
     * content view already being set.
     */
    public LoginDialog(Context context, LoginParams loginParams) {
        super(context);
        Logger.log(TAG, "create");

        if (context instanceof Activity) {
            this.setOwnerActivity((Activity) context);
        }

        loginFlags = loginParams.getLoginFlags();
        closable = loginParams.isClosable();
        privacyLinks = loginParams.getPrivacyLinks();
        // An empty map is treated like null, so no privacy row or checkbox is built.
        if (privacyLinks != null && privacyLinks.size() > 0) {
            this.hasPrivacy = true;
        }
    }

    /**
     * Passes the icon and background as resource names; the phone button passes an empty icon
     * name.
     */
    private View createLoginItem(String icon, String background, String text) {
        com.tencent.ysdk.shell.libware.ui.view.LoginButtonView item = new com.tencent.ysdk.shell.libware.ui.view.LoginButtonView(getContext());
        item.updateIcon(icon);
        item.updateText(text);
        item.updateBackground(background);
        return item;
    }

    /**
     * Adds full-width buttons to the vertical container and hides the secondary icon row, which
     * this layout does not use.
     */
    private void addLoginButtons(int loginFlags) {
        othersContainer.setVisibility(View.GONE);
        // One params object is shared by both buttons, giving each the same 8 dp top margin.
        ViewGroup.MarginLayoutParams params =
                new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtil.dp2px(getContext(), 8.0F);
        // Bit 8 is WeChat and bit 4 is QQ; with 12 both are added, WeChat first, so WeChat sits
        // above QQ.
        if ((loginFlags & 8) == 8) { // wx login
            View item =
                    createLoginItem("com_tencent_ysdk_login_dialog_icon_wechat",
                            "com_tencent_ysdk_login_dialog_btn_wx_bg", "微信登录");
            item.setFocusable(true);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The && short-circuit keeps privacyCheckBox from being read when it was never
                    // found.
                    if (hasPrivacy && !privacyCheckBox.isChecked()) {
                        showPrivacyHint();
                    } else {
                        login(ePlatform.WX);
                    }
                }
            });
            verticalContainer.addView(item, params);
        }
        if ((loginFlags & 4) == 4) { // QQ
            View item =
                    createLoginItem("com_tencent_ysdk_login_dialog_icon_qq",
                            "com_tencent_ysdk_login_dialog_btn_qq_bg", "QQ登录");
            item.setFocusable(true);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasPrivacy && !privacyCheckBox.isChecked()) {
                        showPrivacyHint();
                    } else {
                        login(ePlatform.QQ);
                    }
                }
            });
            verticalContainer.addView(item, params);
        }
    }

    /**
     * Releases the loading manager before starting the platform login; the phone path calls
     * YSDKApi.login directly and skips this release.
     */
    private void login(ePlatform platform) {
        LoadingManager.getInstance().release();
        YSDKApi.login(platform);
    }

    /**
     * Left empty so the back key cannot close the dialog; with setCancelable(false) the close
     * control is the only exit.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Requires setupWebDialog to have run first, otherwise webView and webDialog are null.
     */
    private void showWebPage(String url) {
        webView.loadUrl(url);
        webDialog.show();
    }

    /**
     * Layouts are inflated with the YsdkCore context, not the dialog context, so resource ids come
     * from ResUtil lookups.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(TAG, "onCreate");

        View layout =
                LayoutInflater.from(YsdkCore.getInstance().getContext()).inflate(ResUtil.getLayoutId("com_tencent_ysdk_login_ui_v2"),
                        null);

        // requestFeature has to come before setContentView, because Android throws once content
        // has been added.
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setGravity(Gravity.CENTER);
        }
        setContentView(layout);

        // Inflated here so setupContent can attach it later through addPrivacyView.
        if (hasPrivacy) {
            privacyView =
                    LayoutInflater.from(YsdkCore.getInstance().getContext()).inflate(ResUtil.getLayoutId("com_tencent_ysdk_privacy"),
                            null);
        }
        setupWindow();
        setupContent();
    }

    /**
     * True only if every bit of flag is set in flags, for example hasFlag(20, 16) and hasFlag(20,
     * 4) are true while hasFlag(20, 8) is false.
     */
    private boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }

    private void loadAppIcon() {
        try {
            ImageView imageView = (ImageView) findViewById(ResUtil.getId("com_tencent_ysdk_login_dialog_icon"));
            Context context = YsdkCore.getInstance().getContext();
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            Drawable icon = info.loadIcon(pm);
            imageView.setImageDrawable(icon);
        } catch (Exception e) {
            // 图片读取失败的话 不设置即可
        }
    }

    /**
     * Chooses between two layouts: with bit 16 the phone button is the main action and WeChat and
     * QQ become icons in the others row, otherwise addLoginButtons shows full buttons.
     */
    private void setupLoginViews() {

        verticalContainer = findViewById(ResUtil.getId("com_tencent_ysdk_login_dialog_vertical_container"));
        othersContainer = findViewById(ResUtil.getId("com_tencent_ysdk_login_dialog_others"));

        // Zero or negative flags are treated as 8 | 4 = 12, showing WeChat and QQ.
        if (loginFlags <= 0) {
            addLoginButtons(8 | 4);
            return;
        }
        // Example: flags 20 (16 | 4) gives a phone button and a QQ icon, with no WeChat control.
        if (hasFlag(loginFlags, 16)) {
            View item =
                    createLoginItem("", "com_tencent_ysdk_login_dialog_btn_qq_bg",
                            "手机号码登录");
            item.setFocusable(true);

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasPrivacy && !privacyCheckBox.isChecked()) {
                        showPrivacyHint();
                    } else {
                        YSDKApi.login(ePlatform.Phone);
                        // Hides the window content rather than dismissing, so the dialog object
                        // and its state remain.
                        getWindow().getDecorView().setVisibility(View.INVISIBLE);
                    }
                }
            });

            verticalContainer.addView(item);
            // The others row is only made visible here when a QQ or WeChat icon will be shown in
            // it.
            if (hasFlag(loginFlags, 4)) {
                othersContainer.setVisibility(View.VISIBLE);
                View qq = findViewById(ResUtil.getId("com_tencent_ysdk_login_dialog_others_login_icon_qq"));
                qq.setFocusable(true);
                qq.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (hasPrivacy && !privacyCheckBox.isChecked()) {
                            showPrivacyHint();
                        } else {
                            login(ePlatform.QQ);
                        }
                    }
                });
                qq.setVisibility(View.VISIBLE);
            }

            if (hasFlag(loginFlags, 8)) {
                othersContainer.setVisibility(View.VISIBLE);
                View wechat = findViewById(ResUtil.getId("com_tencent_ysdk_login_dialog_others_login_icon_wechat"));
                wechat.setFocusable(true);
                wechat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (hasPrivacy && !privacyCheckBox.isChecked()) {
                            showPrivacyHint();
                        } else {
                            login(ePlatform.WX);
                        }
                    }
                });
                wechat.setVisibility(View.VISIBLE);
            }
            return;
        }
        addLoginButtons(loginFlags);
    }

    /**
     * Order matters: addPrivacyView must attach the row before the checkbox and text views can be
     * found with findViewById, and setupWebDialog must run before any link span can call
     * showWebPage.
     */
    private void setupPrivacy() {
        if (hasPrivacy) {
            addPrivacyView();
            setupPrivacyText();
            adjustMargins();
            setupWebDialog();
        }
    }

    /**
     * The dialog cannot be cancelled by back or outside touch; the window is transparent and full
     * screen so the inflated layout draws its own card.
     */
    private void setupWindow() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            ViewGroup.LayoutParams layoutParams =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setLayout(layoutParams.width, layoutParams.height);
            window.setGravity(Gravity.CENTER);

            // Set as an application panel window type rather than the default dialog type.
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        }
    }

    /**
     * Builds a separate full-screen dialog holding a WebView with JavaScript and DOM storage
     * turned on, used for privacy links that no single outside activity handles.
     */
    private void setupWebDialog() {
        webDialog = new Dialog(getContext(), android.R.style.Theme_NoTitleBar_Fullscreen); // 全屏主题
        webDialog.setContentView(LayoutInflater.from(YsdkCore.getInstance().getContext()).inflate(ResUtil.getLayoutId("com_tencent_ysdk_login_dialog_webview"), null));

        // 初始化WebView
        webView = webDialog.findViewById(ResUtil.getId("com_tencent_ysdk_login_dialog_webview"));

        closeButton = webDialog.findViewById(ResUtil.getId("com_tencent_ysdk_login_dialog_close_button"));
        // Dismissing only hides the web dialog; the WebView and its loaded page remain for the
        // next showWebPage call.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webDialog.dismiss();
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // 设置WebViewClient处理页面加载
        webView.setWebViewClient(new WebViewClient() {
            // A navigation to the one URL compared here closes the web dialog and is not loaded;
            // any other URL falls back to the default WebViewClient handling.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 判断是否是你的返回按钮链接
                if (url.equals("https://your-return-button-url.com")) {
                    // 关闭WebView
                    webDialog.dismiss();
                    return true; // 不加载该链接
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * Runs after setContentView, since each step looks up views in the dialog's layout.
     */
    private void setupContent() {
        View closeView = findViewById(ResUtil.getId("com_tencent_ysdk_login_dialog_close"));

        // INVISIBLE keeps the close control's space in the layout, so the card layout matches
        // whether or not it is closable.
        closeView.setVisibility(closable ? View.VISIBLE : View.INVISIBLE);
        closeView.setFocusable(true);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.log(TAG, "close button click");
                // Reports a cancelled login (ret 1, flag 10002) through UserApi before dismissing,
                // so the caller is told even though no platform login ran.
                UserLoginRet ret = new UserLoginRet();
                ret.ret = 1;
                ret.flag = 10002;
                ret.msg = "user cancel login";
                UserApi.getInstance().notifyLoginAsync(ret);
                dismiss();
            }
        });

        loadAppIcon();

        setupLoginViews();

        setupPrivacy();
    }

    /**
     * With bit 16 the privacy row goes under the secondary icons, otherwise under the full-width
     * buttons.
     */
    private void addPrivacyView() {
        ViewGroup.MarginLayoutParams params =
                new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup loginContainer;
        if (hasFlag(loginFlags, 16)) {
            loginContainer = othersContainer;
        } else {
            loginContainer = verticalContainer;
        }
        loginContainer.addView(privacyView, params);

        // Looked up on the dialog, so it is only found after privacyView has been attached to one
        // of its containers.
        privacyCheckBox =
                findViewById(ResUtil.getId("com_tencent_ysdk_login_check_privacy"));

        privacyCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log(TAG, "privacyBox onClick!");
            }
        });
    }

    /**
     * Sets the button column's margins to 16 top and 12 bottom and clears the content's bottom
     * margin to make room for the privacy row; the casts assume those parent layout types.
     */
    private void adjustMargins() {
        LinearLayout linearLayout =
                findViewById(ResUtil.getId("com_tencent_ysdk_login_dialog_vertical_container"));
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
        params.topMargin = 16;
        params.bottomMargin = 12;
        linearLayout.setLayoutParams(params);

        RelativeLayout relativeLayout =
                findViewById(ResUtil.getId("com_tencent_ysdk_login_dialog_containt"));
        LinearLayout.LayoutParams relativeParams =
                (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
        relativeParams.bottomMargin = 0;
        relativeLayout.setLayoutParams(relativeParams);
    }

    /**
     * Builds one sentence from a two-character prefix followed by each caption, and makes each
     * caption a coloured clickable span.
     */
    private void setupPrivacyText() {
        // The prefix is two characters long, which is why the first span starts at offset 2.
        String text = "同意";
        for (String key : privacyLinks.keySet()) {
            text += key;
        }

        SpannableString spannableString = new SpannableString(text);

        // Example: captions of 4 and 6 characters give a 12-character text with spans [2,6) and
        // [6,12); both loops walk keySet in the same order, so offsets match while the map is
        // unchanged.
        int start = 2;
        for (String key : privacyLinks.keySet()) {
            int end = start + key.length();
            String url = privacyLinks.get(key);
            // Each span captures its own url, so each caption opens its own link.
            spannableString.setSpan(new android.text.style.ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    PackageManager packageManager = getContext().getPackageManager();
                    List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    // Opens the outside activity only when exactly one activity resolves the
                    // intent; with none or several, the link opens in the dialog's own WebView.
                    boolean isIntentSafe = (activities.size() == 1);
                    // 判断跳转链接是否是浏览器打开
                    if (isIntentSafe) {
                        getContext().startActivity(intent);
                    } else {
                        showWebPage(url); // 使用自己的WebView打开链接
                    }

                }
            }, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0080ff")), start,
                    end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Spans are contiguous, with the next caption starting where this one ended.
            start = end;
        }

        TextView textView =
                findViewById(ResUtil.getId("com_tencent_ysdk_login_privacy_text"));
        // LinkMovementMethod is needed for the ClickableSpans to get taps; without it the links
        // show but do nothing.
        if (textView != null) {
            textView.setText(spannableString);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

}
