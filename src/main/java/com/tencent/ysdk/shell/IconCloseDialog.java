/*
 * Shows a full-screen dimmed confirmation when the user tries to close the floating icon, and
 * records the choice. Confirm reports a close, raises the per-open_id close counter and calls
 * onSuccess; cancel restores the icon's position and calls onFailure. Once three closes are
 * stored, a no-tips toggle is made visible, and if it is on when either button is pressed a flag
 * is stored that makes isIconNeeded return false. Every report carries the icon source. onCreate
 * prepares the window before setContentView and binds views after it.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.HashMap;
import java.util.Map;

public class IconCloseDialog extends Dialog
{
    /**
     * Gets onSuccess after a confirmed close and onFailure when the user keeps the icon; may be
     * null.
     */
    private Callback closeCallback;

    /**
     * Drawable ids resolved by name in the constructor, swapped by updateCheckState for the ticked
     * and unticked looks.
     */
    private int selectedIconRes;
    private int normalIconRes;
    /**
     * Text colors for the toggle label: translucent white when off, opaque white when on.
     */
    private int normalColor;
    private int selectedColor;

    private View noTipsLayout;

    private ImageView picView;

    private TextView contentView;

    /**
     * Flipped by each tap on the no-tips row and read when a button is pressed, to decide whether
     * to store the no-more-tips flag.
     */
    private boolean isNoTipsSelected = false;

    public IconCloseDialog(Context context, Callback callback)
    {
        super(context);
        if (context instanceof Activity)
        {
            setOwnerActivity((Activity) context);
        }
        closeCallback = callback;

        selectedIconRes = ResUtil.getDrawableId("com_tencent_ysdk_icon_close_check_box_selected");
        normalIconRes = ResUtil.getDrawableId("com_tencent_ysdk_icon_close_check_box_normal");
        normalColor = Color.parseColor("#a6ffffff");
        selectedColor = Color.parseColor("#ffffffff");
    }

    /**
     * Example: a closeCount of 3 gives showNoTipsBox true and chooseNoTips false; a closeCount of
     * 2 gives false and the string null, matching whether the toggle row is shown. Callers add
     * closeResult before reporting.
     */
    private Map buildReportParams(int closeCount)
    {
        Map customKeys = new HashMap();

        if (closeCount >= 3)
        {
            customKeys.put("showNoTipsBox", "true");
            customKeys.put("chooseNoTips", "false");
        }
        else
        {
            customKeys.put("showNoTipsBox", "false");
            customKeys.put("chooseNoTips", "null");
        }

        customKeys.put("icon_source", String.valueOf(IconConfig.getInstance().getIconSource()));

        return customKeys;
    }

    private void reportConfirmClose()
    {
        // The count is read before it is raised, so the report reflects the closes before this
        // one.
        int closeCount = IconPrefs.getIconCloseCount(UserApi.getInstance().getLoginRecord().open_id);

        Map customKeys = buildReportParams(closeCount);

        customKeys.put("closeResult", "close");

        // Only confirmed closes raise the counter; cancel leaves it alone. Example: a stored 2
        // becomes 3, so the next dialog shows the no-tips row.
        IconPrefs.setIconCloseCount(UserApi.getInstance().getLoginRecord().open_id, closeCount + 1);

        if (isNoTipsSelected)
        {
            //放到点击确认关闭的地方设置变量
            //下次打开不在提醒
            IconPrefs.setIconNoMoreTipsCount(UserApi.getInstance().getLoginRecord().open_id, 1);
        }
        EventReporter2.reportUserEvent("YSDK_Icon_Close_Window_Close", 0, "icon close window close", customKeys, System.currentTimeMillis(), true);
    }

    /**
     * Keeps the checkbox image and label color in step with the toggle state passed in.
     */
    private void updateCheckState(boolean isSelected)
    {
        if (isSelected)
        {
            picView.setImageResource(selectedIconRes);

            contentView.setTextColor(selectedColor);
        }
        else
        {
            picView.setImageResource(normalIconRes);

            contentView.setTextColor(normalColor);

        }
    }

    private void reportCancelClose()
    {
        try
        {
            // The whole cancel path is wrapped so that an exception is only logged and the click
            // handler still dismisses and calls the callback.
            int closeCount = IconPrefs.getIconCloseCount(UserApi.getInstance().getLoginRecord().open_id);

            Map customKeys = buildReportParams(closeCount);

            customKeys.put("closeResult", "stillUse");

            FloatIconManager.getInstance().restoreIconPosition();

            if (isNoTipsSelected)
            {
                //下次打开不在提醒
                IconPrefs.setIconNoMoreTipsCount(UserApi.getInstance().getLoginRecord().open_id, 1);
            }

            EventReporter2.reportUserEvent("YSDK_Icon_Close_Window_Close", 0, "icon close window close", customKeys, System.currentTimeMillis(), true);

        }
        catch (Exception e)
        {
            Logger2.info("YSDK.IconCloseDialog", e.getLocalizedMessage());
        }
    }

    /**
     * Runs before setContentView because Window.requestFeature must come before content is added.
     * Back or a touch outside cancels the dialog, which runs neither button handler.
     */
    private void setupWindow()
    {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();

        if (window != null)
        {

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#d9000000")));
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Needs the inflated content, so it runs after setContentView; the exposure report is sent
     * here, once per creation.
     */
    private void bindViews()
    {
        findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_confirm_close")).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                reportConfirmClose();

                // The dialog is dismissed before the callback runs, so the callback sees it
                // already closed.
                IconCloseDialog.this.dismiss();
                if (closeCallback != null)
                {
                    closeCallback.onSuccess();
                }
            }
        });

        findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_cancel_close")).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                reportCancelClose();

                IconCloseDialog.this.dismiss();

                if (closeCallback != null)
                {
                    closeCallback.onFailure();
                }
            }
        });

        picView = (ImageView) findViewById(ResUtil.getViewId("com_tencent_ysdk_close_icon"));
        contentView = (TextView) findViewById(ResUtil.getViewId("com_tencent_ysdk_close_icon_text"));
        noTipsLayout = findViewById(ResUtil.getViewId("com_tencent_ysdk_ll_close_floating_ball_not_tips"));

        noTipsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The toggle only changes local state and the look; nothing is stored until a
                // button is pressed.
                isNoTipsSelected = !isNoTipsSelected;
                updateCheckState(isNoTipsSelected);

                //不在提示
                try
                {
                    int closeCount = IconPrefs.getIconCloseCount(UserApi.getInstance().getLoginRecord().open_id);

                    Map customKeys = buildReportParams(closeCount);
                    customKeys.put("chooseNoTips", String.valueOf(isNoTipsSelected));
                }
                catch (Exception e)
                {
                    EventReporter2.reportError(null, e);
                    Logger2.logException("YSDK.IconCloseDialog", e);
                }
            }
        });

        // The row is made visible only when three or more confirmed closes are stored for this
        // open_id.
        int closeCount = IconPrefs.getIconCloseCount(UserApi.getInstance().getLoginRecord().open_id);

        if (closeCount >= 3)
        {
            noTipsLayout.setVisibility(View.VISIBLE);
        }

        //上报icon关闭弹窗曝光
        reportExposure();
    }

    //判断是否要展示icon
    public static boolean isIconNeeded()
    {
        // Either button stores 1 when the toggle is on; any other stored value keeps the icon.
        int flag = IconPrefs.getIconNoMoreTipsCount(UserApi.getInstance().getLoginRecord().open_id);
        if (flag == 1)
        {
            //当前已经选择关闭icon
            return false;
        }
        return true;
    }

    private void reportExposure()
    {
        Map reportParams = new HashMap();

        reportParams.put("icon_source", String.valueOf(IconConfig.getInstance().getIconSource()));

        EventReporter2.reportUserEvent("YSDK_Icon_Close_Window_Exposure", 0, "icon close window show", reportParams, System.currentTimeMillis(), true);
    }

    /**
     * Runs after setContentView; on API 28 and above it also lets content extend into the display
     * cutout on short edges and lays out behind the system bars.
     */
    private void setFullScreen()
    {
        // 全屏显示，并支持异形屏幕
        try
        {
            Window window = getWindow();
            if (window != null)
            {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                {
                    params = window.getAttributes();
                    params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES; // 内容可延伸到刘海区域
                    window.setAttributes(params);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
            }
        }
        catch (Exception e)
        {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setupWindow();

        // Inflated with the core's context, not the dialog's, and centered at wrap-content size
        // over the full-screen dimmed window.
        View closePopView = LayoutInflater.from(YsdkCore.getInstance().getContext()).inflate(ResUtil.getLayoutId("com_tencent_ysdk_icon_close_pop_view"), null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        setContentView(closePopView, params);
        setFullScreen();
        bindViews();
    }
}
