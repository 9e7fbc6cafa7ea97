/*
 * Adds a round ImageView to the activity's content frame and shows a DysdkFloatingMenuView beside
 * it. Builder collects the settings, and build places the ball against its side at a third of the
 * screen height. Taps toggle the menu, drags move the ball when movable, and on release it snaps
 * to the nearer side. All paths share left and the pending hide on handler: showBall cancels the
 * hide and scheduleHide re-arms it when autoHide is set. destroy clears the handler and removes
 * both views.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.floating.DysdkFloatingMenuView;

/**
 * 悬浮球：加在游戏 Activity 的内容布局上，可拖动，点击展开菜单，自动隐藏时靠边缩进一半
 */
public class FloatingBall {

    private final Activity activity;
    private final ViewGroup content;
    private final ImageView ball;
    private final DysdkFloatingMenuView menu;
    private final DysdkFloatingMenuView.OnMenuItemClickListener listener;
    private final boolean movable;
    private final boolean autoHide;
    private final int size;
    /**
     * True when the ball rests on the left; set from mode and then from the side where each drag
     * is released.
     */
    private boolean left;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // Pushes half the ball past the edge: for a 150 px ball on the left, x becomes -75.
            ball.setX(left ? -size / 2f : parentWidth() - size / 2f);
            ball.setAlpha(0.5f);
        }
    };

    private FloatingBall(Builder builder, DysdkFloatingMenuView.OnMenuItemClickListener listener) {
        activity = builder.activity;
        this.listener = listener;
        movable = builder.movable;
        autoHide = builder.autoHide;
        left = builder.mode == 1;
        // 50 dp in pixels; with density 3 that is 150 px.
        size = (int) (50 * activity.getResources().getDisplayMetrics().density);
        content = activity.findViewById(android.R.id.content);

        menu = new DysdkFloatingMenuView(activity, new DysdkFloatingMenuView.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int pos, String title, String url) {
                FloatingBall.this.listener.onItemClick(pos, title, url);
            }

            @Override
            public void dismiss() {
                closeMenu();
            }
        });
        menu.setBackground(builder.backgroundDrawable);

        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(builder.backgroundColor);
        ball = new ImageView(activity);
        ball.setBackground(round);
        ball.setImageBitmap(builder.logo);
        // Padding of a tenth of size on each side, 15 px for a 150 px ball, keeps the logo inside
        // the circle.
        ball.setPadding(size / 10, size / 10, size / 10, size / 10);
        ball.setOnTouchListener(new BallTouchListener());
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu's parent tells whether it is open, since openMenu adds it and closeMenu
                // removes it.
                if (menu.getParent() != null) closeMenu();
                else openMenu();
            }
        });
        content.addView(ball, new FrameLayout.LayoutParams(size, size));
        ball.setX(left ? 0 : parentWidth() - size);
        ball.setY(activity.getResources().getDisplayMetrics().heightPixels / 3f);

        // The first hide is armed at once, so an autoHide ball tucks in 3 s after it appears.
        scheduleHide();
    }

    public void setItemFlag(String title, String flag) {
        for (ExtraEntry entry : Dy.extraItems) {
            if (entry.getTitle().equals(title)) entry.setFlag(flag);
        }
        // Every entry in Dy.extraItems whose title matches exactly gets the flag, and the refresh
        // makes it show.
        menu.refresh();
    }

    public void destroy() {
        // A null token removes every callback and message posted on this handler, including the
        // hide task.
        handler.removeCallbacksAndMessages(null);
        content.removeView(menu);
        content.removeView(ball);
    }

    private void openMenu() {
        showBall();
        menu.refresh();
        // An UNSPECIFIED measure gives the menu's natural width, which is needed to place it
        // before it is added.
        menu.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Example: frame width 1080, size 150 and a 400 px menu on the right give x = 1080 - 150 -
        // 400 = 530, ending at the ball's left edge.
        menu.setX(left ? size : parentWidth() - size - menu.getMeasuredWidth());
        menu.setY(ball.getY());
        content.addView(menu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void closeMenu() {
        if (menu.getParent() != null) {
            content.removeView(menu);
            // The listener hears dismiss only when the menu was really open.
            listener.dismiss();
        }
        scheduleHide();
    }

    private void showBall() {
        handler.removeCallbacks(hideRunnable);
        ball.setX(left ? 0 : parentWidth() - size);
        ball.setAlpha(1f);
    }

    private void scheduleHide() {
        if (!autoHide) return;
        handler.removeCallbacks(hideRunnable);
        // Fires 3000 ms after the last call; removing first keeps only one hide pending.
        handler.postDelayed(hideRunnable, 3000);
    }

    private int parentWidth() {
        int w = content.getWidth();
        // Before layout the frame width is 0, so the display width stands in.
        return w > 0 ? w : activity.getResources().getDisplayMetrics().widthPixels;
    }

    private class BallTouchListener implements View.OnTouchListener {
        private float downX, downY, startX, startY;
        private boolean dragged;

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Any touch brings the ball out of hiding and cancels the pending hide.
                    showBall();
                    downX = e.getRawX();
                    downY = e.getRawY();
                    startX = v.getX();
                    startY = v.getY();
                    dragged = false;
                    // Consuming DOWN is what keeps MOVE and UP events coming to this listener.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = e.getRawX() - downX;
                    float dy = e.getRawY() - downY;
                    // Moves shorter than the touch slop still count as a tap, and a ball that is
                    // not movable never drags.
                    if (!movable || (!dragged && Math.hypot(dx, dy) < ViewConfiguration.get(activity).getScaledTouchSlop()))
                        return true;
                    // The first real drag closes an open menu.
                    if (!dragged) closeMenu();
                    dragged = true;
                    // Clamps x to [0, width - size]: startX 900 plus dx 300 with width 1080 and
                    // size 150 gives min(1200, 930) = 930.
                    v.setX(Math.max(0, Math.min(startX + dx, parentWidth() - size)));
                    v.setY(Math.max(0, Math.min(startY + dy, content.getHeight() - size)));
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragged) {
                        // Snaps by the ball's centre: x 425 plus 75 gives 500, which is left of
                        // 540 on a 1080 frame, so left becomes true.
                        left = v.getX() + size / 2f < parentWidth() / 2f;
                        v.setX(left ? 0 : parentWidth() - size);
                        scheduleHide();
                    } else {
                        // The click listener runs only through this call, since this listener
                        // consumes every touch.
                        v.performClick();
                    }
                    return true;
            }
            return false;
        }
    }

    public static class Builder {
        private Activity activity;
        private Bitmap logo;
        private boolean movable;
        private int backgroundColor;
        private Drawable backgroundDrawable;
        private int mode;
        private boolean autoHide;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setLogo(Bitmap logo) {
            this.logo = logo;
            return this;
        }

        public Builder setMovable(boolean movable) {
            this.movable = movable;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setBackgroundDrawable(Drawable backgroundDrawable) {
            this.backgroundDrawable = backgroundDrawable;
            return this;
        }

        /**
         * 1: 悬浮球从左边出现，其他值从右边
         */
        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setAutoHide(boolean autoHide) {
            this.autoHide = autoHide;
            return this;
        }

        /**
         * Creates the ball and adds it to the activity at once, so setActivity must be called
         * first; unset fields keep false, 0 or null.
         */
        public FloatingBall build(DysdkFloatingMenuView.OnMenuItemClickListener listener) {
            return new FloatingBall(this, listener);
        }
    }
}
