package com.tencent.ysdk.shell;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The strip at the bottom of the screen shown while the icon is dragged; an icon dropped on it asks
 * to close.
 */
public class CloseZoneView extends FrameLayout {
    public boolean active;
    private final TextView label;
    private final int zoneHeight;

    public CloseZoneView(Context context) {
        super(context);
        label = new TextView(context);
        label.setText("拖到此处隐藏浮标");
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        zoneHeight = DensityUtil.dp2px(context, 72);
        addView(label, new FrameLayout.LayoutParams(-1, zoneHeight));
        setHighlighted(false);
    }

    /**
     * Whether the view's window (top-left gravity, placed by x and y) meets this zone, the strip of
     * zoneHeight at the bottom of the screen.
     */
    public boolean isOverlapping(View view) {
        if (view == null || getParent() == null || !(view.getLayoutParams() instanceof WindowManager.LayoutParams)) {
            return false;
        }
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        int screenHeight = DensityUtil.getScreenHeight(getContext());
        Rect zone = new Rect(0, screenHeight - zoneHeight, DensityUtil.getScreenWidth(getContext()), screenHeight);
        Rect target = new Rect(params.x, params.y, params.x + params.width, params.y + params.height);
        return Rect.intersects(zone, target);
    }

    public void setHighlighted(boolean highlighted) {
        setBackgroundColor(highlighted ? Color.parseColor("#CCE04040") : Color.parseColor("#99000000"));
    }
}
