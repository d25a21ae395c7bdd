/*
 * Paints a filled circle with a ring around it behind the text of a TextView. draw squares the
 * view and paints both circles before the text. It uses the colors and stroke width stored by the
 * setters, so a change shows at the next draw.
 */
package br.com.mibevel.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.ColorRes;

public class CircularTextView extends TextView {

    int strokeColor;
    int solidColor;
    private float strokeWidth;

    public CircularTextView(Context context) {
        super(context);
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The side of the square is the larger of width and height, e.g. 120x80 gives diameter 120 and
     * radius 60. The stroke-colored circle is painted at full radius first, then the solid circle
     * inset by strokeWidth covers it, leaving a ring; super.draw comes last so the text sits on
     * top.
     */
    @Override
    public void draw(Canvas canvas) {

        Paint circlePaint = new Paint();
        circlePaint.setColor(solidColor);
        circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        Paint strokePaint = new Paint();
        strokePaint.setColor(strokeColor);
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        int h = this.getHeight();
        int w = this.getWidth();

        int diameter = ((h > w) ? h : w);
        int radius = diameter / 2;

        this.setHeight(diameter);
        this.setWidth(diameter);

        canvas.drawCircle(radius, radius, radius , strokePaint);
        canvas.drawCircle(radius, radius, radius - strokeWidth , circlePaint);

        super.draw(canvas);
    }

    /**
     * Converts dp to pixels by screen density, e.g. 2 at density 3.0 gives 6.
     */
    public void setStrokeWidth(int dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        this.strokeWidth = dp * scale;
    }

    public void setStrokeColor(String color) {
        strokeColor = Color.parseColor(color);
    }

    public void setSolidColor(String color) {
        solidColor = Color.parseColor(color);
    }
    public void setSolidColor(@ColorRes int color) {
        solidColor = getResources().getColor(color);
    }
}
