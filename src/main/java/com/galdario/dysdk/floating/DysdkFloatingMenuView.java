/*
 * Builds a horizontal row of tappable cells, one per entry of the shared static list
 * Dy.extraItems. refresh clears and rebuilds every cell, so it must be called again after that
 * list changes. Each cell stacks an icon drawn with the asset font above a title, over a
 * background that switches to the entry's pressed color while touched. A tap reports position,
 * title and url to the listener and then asks it to dismiss the menu.
 */
package com.galdario.dysdk.floating;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdario.dysdk.Dy;

import unnamed.ExtraEntry;

/**
 * 悬浮球展开的菜单：Dy.extraItems 横向一排，图标、标题，flag 为 "1" 时显示红点
 */
public class DysdkFloatingMenuView extends LinearLayout {

    /**
     * For each tap, onItemClick is called before dismiss.
     */
    public interface OnMenuItemClickListener {
        void onItemClick(int pos, String title, String url);

        void dismiss();
    }

    private final OnMenuItemClickListener listener;
    private final Typeface iconfont;

    public DysdkFloatingMenuView(Context context, OnMenuItemClickListener listener) {
        super(context);
        this.listener = listener;
        // The icon TextView uses this typeface, so each entry's icon string is shown as glyphs
        // from this asset font.
        iconfont = Typeface.createFromAsset(context.getAssets(), "fonts/iconfont.ttf");
        setOrientation(HORIZONTAL);
        refresh();
    }

    public void refresh() {
        removeAllViews();
        // Index i in Dy.extraItems becomes the pos passed to onItemClick; an empty list leaves the
        // row empty.
        for (int i = 0; i < Dy.extraItems.size(); i++) {
            addView(itemView(i, Dy.extraItems.get(i)));
        }
    }

    private View itemView(final int pos, final ExtraEntry entry) {
        Context context = getContext();
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(VERTICAL);
        item.setGravity(Gravity.CENTER);
        item.setPadding(dp(10), dp(6), dp(10), dp(6));
        TextView icon = new TextView(context);
        icon.setTypeface(iconfont);
        icon.setTextSize(20);
        icon.setTextColor(Color.WHITE);
        icon.setText(entry.getIcon());
        item.addView(icon);
        TextView title = new TextView(context);
        title.setTextSize(12);
        title.setTextColor(Color.WHITE);
        title.setText(entry.getTitle());
        item.addView(title);

        FrameLayout frame = new FrameLayout(context);
        StateListDrawable bg = new StateListDrawable();
        // StateListDrawable uses the first state that matches, so the pressed state has to be
        // added before the empty catch-all state or the pressed color would never show.
        bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(entry.getPressedColor()));
        bg.addState(new int[0], new ColorDrawable(entry.getBgColor()));
        frame.setBackground(bg);
        frame.addView(item);
        // Putting the literal first avoids a NullPointerException on a null flag; any value other
        // than "1" shows no dot.
        if ("1".equals(entry.getFlag())) {
            View dot = new View(context);
            GradientDrawable red = new GradientDrawable();
            red.setShape(GradientDrawable.OVAL);
            red.setColor(Color.RED);
            dot.setBackground(red);
            // The FrameLayout gravity places the 8dp dot over the top-right corner of the item.
            frame.addView(dot, new FrameLayout.LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.END));
        }
        frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(pos, entry.getTitle(), entry.getUrl());
                listener.dismiss();
            }
        });
        return frame;
    }

    /**
     * Converts dp to pixels with rounding: at density 2.75, 10dp gives 27.5 + 0.5 = 28 px.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
