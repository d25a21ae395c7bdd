// Stand-in for PageIndicatorView (com.rd, not served): draws plain dots for a ViewPager, no animation, reads no attributes.
package com.rd;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rd.animation.type.AnimationType;

public class PageIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedColor = Color.parseColor("#ffffff");
    private int unselectedColor = Color.parseColor("#33ffffff");
    private int radiusPx = dp(6);
    private int paddingPx = dp(8);
    private AnimationType animationType = AnimationType.NONE;
    private ViewPager viewPager;
    private PagerAdapter adapter;
    private int count;
    private int selection;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            update();
        }
    };

    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selection = position;
            invalidate();
        }
    };

    private final ViewPager.OnAdapterChangeListener adapterListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(ViewPager pager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
            update();
        }
    };

    public PageIndicatorView(Context context) {
        super(context);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public int getUnselectedColor() {
        return unselectedColor;
    }

    public void setUnselectedColor(int color) {
        unselectedColor = color;
        invalidate();
    }

    /** Radius in dp. */
    public void setRadius(int radiusDp) {
        radiusPx = dp(Math.max(radiusDp, 0));
        requestLayout();
    }

    /** Space between dots in dp. */
    public void setPadding(int paddingDp) {
        paddingPx = dp(Math.max(paddingDp, 0));
        requestLayout();
    }

    public AnimationType getAnimationType() {
        return animationType;
    }

    /**
     * The value is kept only for getAnimationType and onDraw never reads it, while the library
     * animates the dots in the chosen style.
     */
    public void setAnimationType(AnimationType type) {
        animationType = type == null ? AnimationType.NONE : type;
    }

    /** Dots change on page selection only. */
    public void setInteractiveAnimation(boolean isInteractive) {
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
            viewPager.removeOnAdapterChangeListener(adapterListener);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
            pager.addOnAdapterChangeListener(adapterListener);
        }
        update();
    }

    private void update() {
        PagerAdapter newAdapter = viewPager == null ? null : viewPager.getAdapter();
        if (newAdapter != adapter) {
            if (adapter != null) adapter.unregisterDataSetObserver(dataSetObserver);
            if (newAdapter != null) newAdapter.registerDataSetObserver(dataSetObserver);
            adapter = newAdapter;
        }
        count = adapter == null ? 0 : adapter.getCount();
        selection = viewPager == null ? 0 : viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = count == 0 ? 0 : count * 2 * radiusPx + (count - 1) * paddingPx;
        width += getPaddingLeft() + getPaddingRight();
        int height = 2 * radiusPx + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int content = count == 0 ? 0 : count * 2 * radiusPx + (count - 1) * paddingPx;
        float x = getPaddingLeft() + Math.max(0, (getWidth() - getPaddingLeft() - getPaddingRight() - content) / 2f) + radiusPx;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? selectedColor : unselectedColor);
            canvas.drawCircle(x, y, radiusPx, paint);
            x += 2 * radiusPx + paddingPx;
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
