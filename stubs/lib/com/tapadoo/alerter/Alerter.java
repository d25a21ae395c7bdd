// Stand-in for Alerter (com.tapadoo.alerter, not served): shows a plain TextView banner on the activity's decor view.
package com.tapadoo.alerter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public final class Alerter {

    private static final String TAG = "com.tapadoo.alerter.Alert";
    private static WeakReference<View> current = new WeakReference<>(null);

    private final WeakReference<Activity> activityRef;
    private CharSequence title;
    private CharSequence text;
    private long duration = 3000L;
    private int backgroundColorRes;
    private int textAppearance;
    private int iconRes;
    private boolean swipeToDismiss;
    private View.OnClickListener onClickListener;

    private Alerter(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    /** Removes every banner from the activity at once. */
    public static void clearCurrent(Activity activity) {
        if (activity == null) return;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (TAG.equals(decor.getChildAt(i).getTag())) decor.removeViewAt(i);
        }
    }

    /** Hides the banner shown last. */
    public static void hide() {
        remove(current.get());
    }

    private static void remove(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public Alerter setTitle(int titleId) {
        title = activityRef.get() == null ? null : activityRef.get().getString(titleId);
        return this;
    }

    public Alerter setText(int textId) {
        text = activityRef.get() == null ? null : activityRef.get().getString(textId);
        return this;
    }

    public Alerter setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public Alerter setDuration(long milliseconds) {
        duration = milliseconds;
        return this;
    }

    public Alerter setBackgroundColorRes(int colorResId) {
        backgroundColorRes = colorResId;
        return this;
    }

    public Alerter setTextAppearance(int textAppearance) {
        this.textAppearance = textAppearance;
        return this;
    }

    /** The banner is one TextView, styled by setTextAppearance; the title style is not kept apart. */
    public Alerter setTitleAppearance(int titleAppearance) {
        return this;
    }

    public Alerter enableSwipeToDismiss() {
        swipeToDismiss = true;
        return this;
    }

    public Alerter setIcon(int iconId) {
        iconRes = iconId;
        return this;
    }

    public Alerter setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
        return this;
    }

    public void show() {
        final Activity activity = activityRef.get();
        if (activity == null) return;
        // Banners already on the decor view stay when a new one is added, so several can stack,
        // whereas the library clears the current alert first.
        activity.runOnUiThread(() -> {
            final TextView view = new TextView(activity);
            view.setTag(TAG);
            if (textAppearance != 0) view.setTextAppearance(textAppearance);
            if (backgroundColorRes != 0) view.setBackgroundColor(activity.getColor(backgroundColorRes));
            if (iconRes != 0) view.setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0);
            int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad, pad, pad);
            view.setCompoundDrawablePadding(pad);
            view.setText(TextUtils.isEmpty(title) ? text : TextUtils.isEmpty(text) ? title : title + "\n" + text);
            if (onClickListener != null) view.setOnClickListener(onClickListener);
            if (swipeToDismiss) view.setOnTouchListener(new SwipeToDismiss());
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
            current = new WeakReference<>(view);
            // The banner is removed at once with no exit animation, while the library slides its
            // alert out.
            view.postDelayed(() -> remove(view), duration);
        });
    }

    private static final class SwipeToDismiss implements View.OnTouchListener {
        private float downX;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = event.getRawX();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                    && Math.abs(event.getRawX() - downX) > view.getWidth() / 3f) {
                remove(view);
                return true;
            }
            return false;
        }
    }
}
