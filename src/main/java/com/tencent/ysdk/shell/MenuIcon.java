/*
 * Builds one side-bar tab: a padded vertical column holds a 36 dp picture above an 11 sp title,
 * with an 8 dp red dot pinned to the column's top-right corner and a small tag label on top. The
 * dot and the label start hidden. Callers show the dot through the public redPointView field, and
 * the label appears only through setTabTag.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * One tab of the float menu's side bar: picture, title, red point and the tab's tag label.
 */
public class MenuIcon extends RelativeLayout {
    public ImageView iconView;
    public TextView titleView;
    /**
     * Set at construction to the same TextView as titleView, so text written through either field
     * changes the one title.
     */
    public TextView textView;
    public View redPointView;
    private TextView tagView;

    public MenuIcon(Context context, boolean landscape) {
        super(context);
        int size = DensityUtil.dp2px(context, 36);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        iconView = new ImageView(context);
        column.addView(iconView, new LinearLayout.LayoutParams(size, size));
        titleView = new TextView(context);
        titleView.setTextSize(11);
        titleView.setGravity(Gravity.CENTER);
        column.addView(titleView, new LinearLayout.LayoutParams(-2, -2));
        textView = titleView;
        int pad = DensityUtil.dp2px(context, 6);
        column.setPadding(pad, pad, pad, pad);
        // The red point's ALIGN_RIGHT and ALIGN_TOP rules refer to the column by id, so the column
        // needs a unique id before those rules are added.
        column.setId(View.generateViewId());
        // In landscape the column is MATCH_PARENT (-1) and fills the tab's width. In portrait it
        // is WRAP_CONTENT (-2).
        addView(column, new RelativeLayout.LayoutParams(landscape ? -1 : -2, -2));

        redPointView = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        redPointView.setBackground(dot);
        int dotSize = DensityUtil.dp2px(context, 8);
        RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(dotSize, dotSize);
        // aligned to the column, not the parent, so a tab that wraps its content keeps its width
        dotParams.addRule(RelativeLayout.ALIGN_RIGHT, column.getId());
        dotParams.addRule(RelativeLayout.ALIGN_TOP, column.getId());
        addView(redPointView, dotParams);
        redPointView.setVisibility(View.GONE);

        tagView = new TextView(context);
        tagView.setTextSize(8);
        tagView.setTextColor(Color.WHITE);
        tagView.setBackgroundColor(Color.parseColor("#FF5A3C"));
        tagView.setVisibility(View.GONE);
        // Added with no placement rules, so the label sits at the tab's top-left corner over the
        // column.
        addView(tagView, new RelativeLayout.LayoutParams(-2, -2));
        setClickable(true);
    }

    public RelativeLayout getLayout() {
        return this;
    }

    /**
     * Once shown, the label stays visible, because this class has no call that hides it again;
     * only its text changes on later calls.
     */
    public void setTabTag(TabTag tag) {
        tagView.setText(tag.getTagName());
        tagView.setVisibility(View.VISIBLE);
    }
}
