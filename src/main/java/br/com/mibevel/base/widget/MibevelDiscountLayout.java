/*
 * Shows a discount badge whose shape and text format depend on the theme's discount flag type.
 * init inflates a layout holding one label per shape, picks the label matching the flag type and
 * its format string, and applies the theme's text color. setDiscount then formats the percentage
 * into that label and tints its background, or hides the label when the discount does not qualify.
 * Every theme lookup uses a mocked theme in edit mode.
 */
package br.com.mibevel.base.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import br.com.mibevel.base.R;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.MibevelTheme;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.service.singleton.StoreTheme;

public class MibevelDiscountLayout extends RelativeLayout {

    /**
     * Kept from the constructor and used for inflation, string lookup and the StoreConfig
     * singleton.
     */
    private Context context;
    private TextView discountLabel;
    private String discountStringFormat;

    public MibevelDiscountLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public MibevelDiscountLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        View view = inflate(context, R.layout.widget_discount_layout, this);
        // Stays 0 if the theme lookup throws. It then matches whichever flag type has ordinal 0,
        // or the fallback branch if none does.
        int discountFlag = 0;

        try {
            discountFlag = this.isInEditMode() ? StoreTheme.getMockedTheme().getDiscountFlagType(): StoreTheme.getInstance(this.getContext()).getMibevelTheme().getDiscountFlagType();
        } catch (Exception ignored) {
        }

        // The int flag is compared with enum ordinals, so the stored value is the position of the
        // type in DiscountFlagListType.
        if (discountFlag == MibevelTheme.DiscountFlagListType.Square.ordinal()) {
            discountLabel = view.findViewById(R.id.widget_discount_Square);
            discountStringFormat = context.getString(R.string.multiline_discount_label);
        } else if (discountFlag == MibevelTheme.DiscountFlagListType.DoublePointedHorizontal.ordinal()) {
            discountLabel = view.findViewById(R.id.widget_discount_DoublePointedHorizontal);
            discountStringFormat = context.getString(R.string.singleline_discount_label_without_off);
        } else if(discountFlag == MibevelTheme.DiscountFlagListType.Circular.ordinal()) {
            discountLabel = view.findViewById(R.id.widget_discount_circle);
            discountStringFormat = context.getString(R.string.multiline_discount_label);
        } else if(discountFlag == MibevelTheme.DiscountFlagListType.CutedHorizontal.ordinal()) {
            discountLabel = view.findViewById(R.id.widget_discount_CutedHorizontal);
            discountStringFormat = context.getString(R.string.singleline_discount_label);
        } else if (discountFlag == MibevelTheme.DiscountFlagListType.SinglePointedHorizontal.ordinal()) {
            discountLabel = view.findViewById(R.id.widget_discount_SinglePointedHorizontal);
            discountStringFormat = context.getString(R.string.singleline_discount_label_without_off);
        } else if(discountFlag == MibevelTheme.DiscountFlagListType.Ticket.ordinal()) {
            discountLabel = view.findViewById(R.id.widget_discount_Ticket);
            discountStringFormat = context.getString(R.string.singleline_discount_label_only);
        } else if(discountFlag == MibevelTheme.DiscountFlagListType.Triangular.ordinal()) {
            discountLabel = view.findViewById(R.id.widget_discount_Triangular);
            discountStringFormat = context.getString(R.string.singleline_discount_label_without_off);
            // A negative rotation turns the triangular label 45 degrees counterclockwise.
            discountLabel.setRotation(-45f);
        } else {
            // Any unrecognised flag value gets the circle label and the multiline format, the same
            // as Circular.
            discountLabel = view.findViewById(R.id.widget_discount_circle);
            discountStringFormat = context.getString(R.string.multiline_discount_label);
        }

        int color = this.isInEditMode() ? StoreTheme.getMockedTheme().getDiscountFlagTextColor().getFormattedColor() : StoreTheme.getInstance(this.getContext()).getMibevelTheme().getDiscountFlagTextColor().getFormattedColor();

        // A color of 0, which is fully transparent, is treated as not set, and the label keeps the
        // color from its layout.
        if (color != 0) {
            discountLabel.setTextColor(color);
        }
    }

    public void setDiscount(int discountPercentage) {
        // The container always becomes visible; when the discount does not qualify, only the label
        // is hidden.
        setVisibility(View.VISIBLE);
        // The discount must be positive, at least the configured minimum, and the discount flag
        // must be enabled. For example, with a minimum of 10, a value of 5 hides the label and 15
        // shows it.
        if (discountPercentage > 0 && discountPercentage >= StoreConfig.getInstance(context).getConfigurationInteger(ConfigurationEnum.minimunDiscount) && StoreConfig.getInstance(context).getConfigurationBoolean(ConfigurationEnum.hasDiscountFlag)) {
            // The format string chosen in init receives the percentage as its only argument.
            String formatted = String.format(discountStringFormat, discountPercentage);

            discountLabel.setText(formatted);
            discountLabel.setVisibility(View.VISIBLE);

            Drawable originalDrawable = discountLabel.getBackground();
            // Wrapping and then mutating gives this label its own drawable state, so the tint does
            // not change other views that share the same background resource.
            Drawable wrappedDrawable = DrawableCompat.wrap(originalDrawable);
            int color;

            if(this.isInEditMode()){
                color = StoreTheme.getMockedTheme().getDiscountFlagColor().getFormattedColor();
            } else {
                color = StoreTheme.getInstance(getContext()).getMibevelTheme().getDiscountFlagColor().getFormattedColor();
            }

            wrappedDrawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            discountLabel.setBackground(wrappedDrawable);
        } else {
            discountLabel.setVisibility(View.GONE);
        }
    }
}
