/*
 * Sizes the image view to a fixed aspect ratio taken from the store's display setting: 405 × 620
 * for Grid and 750 × 500 otherwise. onMeasure keeps the available width or the available height,
 * whichever lets that ratio fit, and derives the other side from it.
 */
package br.com.mibevel.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import br.com.mibevel.provider.enumeration.DisplayEnum;
import br.com.mibevel.service.singleton.StoreConfig;

public class ResizableImageView extends ImageView {
    Context context;
    /**
     * Overwritten on each onMeasure, so the getters report the ratio from the last measure pass.
     */
    private int imageHeight = 620;
    private int imageWidth = 405;

    public ResizableImageView(Context context) {
        super(context);
        this.context = context;
    }
    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        if (StoreConfig.getInstance(context).getConfigurationDisplayType() == DisplayEnum.Grid){
            this.imageHeight = 620;
            this.imageWidth = 405;
        }else{
            this.imageHeight = 500;
            this.imageWidth = 750;
        }

        // A zero measured height gives a measured ratio of 0, which always selects the width
        // branch.
        final float intrinsicDrawableRatio = (imageHeight > 0) ? (imageWidth) / (float) imageHeight : 0;
        final float measuredRatio = (height > 0) ? width / (float) height : 0;

        final int finalWidth;
        final int finalHeight;

        // Keep the measured width when the image is relatively wider than the available space,
        // otherwise keep the measured height.
        final boolean useWidth = intrinsicDrawableRatio >= measuredRatio;

        // Integer math multiplies before dividing. In Grid mode with 300 × 600 available, 0.653 ≥
        // 0.5 keeps the width and gives a height of 620 * 300 / 405 = 459. In the other mode the
        // same space gives 500 * 300 / 750 = 200.
        if (useWidth) {
            finalHeight = imageHeight * width / imageWidth;
            finalWidth = width;
        } else {
            finalHeight = height;
            finalWidth = imageWidth * height / imageHeight;
        }

        setMeasuredDimension(finalWidth, finalHeight);
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }
}
