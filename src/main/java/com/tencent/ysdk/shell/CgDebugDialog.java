/*
 * A full-screen debug dialog that inflates a layout and appends runtime values to the text each
 * label already holds. The values are plugin and SDK versions, okhttp/okio presence, the platform
 * key, login identifiers and channel ids. It also wires buttons that exit the process, close the
 * dialog, clear debug config, send a test game event or load okhttp. onCreate sets up the window
 * before adding content, applies fullscreen flags after it, then binds the views. Binding errors
 * are logged, never thrown.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.shell.framework.YsdkCore;

public class CgDebugDialog extends Dialog {

    /**
     * Supplies the four identifier rows. It may be null, and then those rows keep only their
     * label.
     */
    private CgDebugInfo loginInfo;

    /**
     * The owner activity is set only when the context is an Activity; otherwise getOwnerActivity
     * returns null.
     */
    public CgDebugDialog(Context context, CgDebugInfo fakeLoginInfo) {
        super(context);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        loginInfo = fakeLoginInfo;
    }

    /**
     * Each row becomes label plus value, so a label "register:" with id "abc" reads
     * "register:abc". A second call would append again. The first exception, such as a missing
     * view, skips the remaining rows and is only logged.
     */
    private void fillChannelInfo() {
        try {
            TextView sourceVersionTxtView = (TextView) findViewById
                    (ResUtil.getId("com_tencent_ysdk_source_apk_channel_id"));
            sourceVersionTxtView.setText(sourceVersionTxtView.getText() + YsdkCore.getInstance().getPluginVersion());
            TextView sourceChannelTxtView = (TextView) findViewById
                    (ResUtil.getId("com_tencent_ysdk_apk_channel_id"));
            sourceChannelTxtView.setText(sourceChannelTxtView.getText() + YsdkCore.getInstance().getHostUrl());
            TextView registerChannelTxtView = (TextView) findViewById
                    (ResUtil.getId("com_tencent_ysdk_register_channel_id"));
            registerChannelTxtView.setText(registerChannelTxtView.getText() + YSDKApi.getRegisterChannelId());

            TextView cloudRegisterChannelTxtView = (TextView) findViewById
                    (ResUtil.getId("com_tencent_ysdk_cloud_channel_id"));
            cloudRegisterChannelTxtView.setText(
                    cloudRegisterChannelTxtView.getText() + UserLoginManager.getInstance().getCloudChannelId());
        } catch (Exception e) {
            Logger2.error("YSDK_CG_LOGIN", "initChannelIdInfo fail " + e.getMessage());
        }
    }

    /**
     * Must run before setContentView, because Window.requestFeature throws once content has been
     * added.
     */
    private void setupWindow() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();

            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // The window fills the screen, so this opaque gray covers everything behind the
            // centered content.
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFAAAAAA")));
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setAttributes(attributes);
            window.setGravity(Gravity.CENTER);
        }
    }

    private void bindViews() {
        try {
            TextView pluginVersion = (TextView) findViewById(ResUtil.getId("com_tencent_ysdk_plugin_version"));
            pluginVersion.setText(
                    pluginVersion.getText().toString() + PluginManager.getInstance().getLoadedPluginVersion());

            final TextView yybUserId = (TextView) findViewById(ResUtil.getId("com_tencent_ysdk_yyb_guid"));
            final TextView deviceId = (TextView) findViewById(ResUtil.getId("com_tencent_ysdk_device_id"));
            TextView openId = (TextView) findViewById(ResUtil.getId("com_tencent_ysdk_open_id"));
            TextView extraInfo = (TextView) findViewById(ResUtil.getId("com_tencent_ysdk_extra_data"));
            final TextView version = (TextView) findViewById(ResUtil.getId("com_tencent_ysdk_version"));
            version.setText(version.getText().toString() + YsdkCore.getInstance().getVersion());

            // The check runs before the two flags are read, so the rows show its result.
            OkhttpLoader.checkOkhttp();
            final TextView okhttpState = (TextView) findViewById(ResUtil.getId("com_tencent_game_okhttp"));
            okhttpState.setText(okhttpState.getText().toString() + OkhttpLoader.okhttpExists);
            final TextView okioState = (TextView) findViewById(ResUtil.getId("com_tencent_game_okio"));
            okioState.setText(okioState.getText().toString() + OkhttpLoader.okioExists);

            final TextView platformKeyTextView
                    = (TextView) findViewById(ResUtil.getId("com_tencent_ysdk_midas_platformid"));

            platformKeyTextView.setText(platformKeyTextView.getText().toString() + PlatformIdUtil.getCloudPlatformKey());

            // Without login info, the guid, device, open id and extra rows show only their labels.
            if (null != loginInfo) {
                yybUserId.setText(yybUserId.getText().toString() + loginInfo.getGuid());
                deviceId.setText(deviceId.getText().toString() + loginInfo.getDeviceId());
                openId.setText(openId.getText().toString() + loginInfo.getOpenId());
                extraInfo.setText(extraInfo.getText().toString() + loginInfo.getExtraData());
            }

            findViewById(ResUtil.getId("com_tencent_ysdk_exit_game"))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ends the whole process at once with status 0, without dismissing the
                            // dialog.
                            System.exit(0);
                        }
                    });

            findViewById(ResUtil.getId("com_tencent_ysdk_icon_confirm_close"))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });

            findViewById(ResUtil.getId("com_tencent_ysdk_open_debug_ball"))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clears the stored debug config; the dialog stays open.
                            DebugHelper.getInstance().clearDebugConfig();
                        }
                    });

            findViewById(ResUtil.getId("com_tencent_send_msg_2_yyb"))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends a fixed test event name each time it is tapped.
                            UserLoginManager.getInstance().sendGameEvent("testGameEvent");
                        }
                    });

            findViewById(ResUtil.getId("com_tencent_dynamic_load_okhhtp"))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OkhttpLoader.prepareOkhttp();
                        }
                    });

            // Channel rows are filled last, inside their own try. A failure there leaves the rows
            // above in place, and an earlier failure skips them entirely.
            fillChannelInfo();
        } catch (Exception e) {
            Logger2.error("YSDK", e.getMessage());
        }
    }

    /**
     * Runs after content is set. It hides the status bar and zeroes the decor padding so the
     * content can reach the edges. Exceptions are ignored, so a failure leaves the plain window
     * setup in place.
     */
    private void setupFullscreen() {
        try {
            Window window = getWindow();
            if (window != null) {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;

                // layoutInDisplayCutoutMode exists only from API 28. With short-edges mode and
                // these UI flags, the layout also extends into the cutout and under the system
                // bars.
                if (Build.VERSION.SDK_INT >= 28) {
                    WindowManager.LayoutParams window1 = window.getAttributes();
                    window1.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(window1);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupWindow();

        // Inflates with the SDK core context and no parent, so the params passed to setContentView
        // decide the size: wrapped and centered.
        LayoutInflater inflater = LayoutInflater.from(YsdkCore.getInstance().getContext());
        View contentView = inflater.inflate(ResUtil.getLayout("com_tencent_ysdk_cg_debug_view"), null);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        setContentView(contentView, lp);

        setupFullscreen();

        bindViews();
    }

}
