package br.com.mibevel.product.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import br.com.mibevel.product.R;
import br.com.mibevel.product.helper.ProductVariationTree;
import br.com.mibevel.provider.model.OrderVariation;

import java.util.Map;

/**
 * Quantity page of the sku choice: a number with minus and plus buttons. It is not a variation of
 * the product, so it has no type and no options; its selection is the quantity, at least 1.
 */
public class MibevelProductVariationQuantity extends RelativeLayout implements MibevelProductVariation {
    private EditText value;

    public MibevelProductVariationQuantity(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        View view = inflate(getContext(), R.layout.widget_product_variation_quantity, this);
        value = view.findViewById(R.id.widget_product_variation_quantity_value);
        value.setText("1");

        view.findViewById(R.id.widget_product_variation_quantity_minus).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setQuantity(getQuantity() - 1);
            }
        });
        view.findViewById(R.id.widget_product_variation_quantity_plus).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setQuantity(getQuantity() + 1);
            }
        });
    }

    /**
     * An empty or unreadable entry counts as 1.
     */
    private int getQuantity() {
        try {
            return Math.max(1, Integer.parseInt(value.getText().toString()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private void setQuantity(int quantity) {
        value.setText(String.valueOf(Math.max(1, quantity)));
        value.setSelection(value.getText().length());
    }

    @Override
    public String getSelected() {
        return String.valueOf(getQuantity());
    }

    @Override
    public void setSelected(String option) {
        value.setText(option);
    }

    @Nullable
    @Override
    public OrderVariation getType() {
        return null;
    }

    /**
     * The quantity does not depend on the tree, so there is nothing to update or pick.
     */
    @Override
    public boolean updateList(ProductVariationTree[] productVariationTreeArr,
                              boolean enabled,
                              boolean invisibleOnlyOne,
                              boolean mandatory,
                              Map<String, String> images) {
        return false;
    }
}
