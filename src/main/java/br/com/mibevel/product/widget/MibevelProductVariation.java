/*
 * Contract for a variation picker: its selected option by name, its OrderVariation, and
 * updateList, which rebuilds the options from ProductVariationTree entries and reports whether one
 * was auto-selected. Listeners receive the picker's offset plus an option map keyed by integer
 * slot.
 */
package br.com.mibevel.product.widget;

import androidx.annotation.Nullable;

import br.com.mibevel.product.helper.ProductVariationTree;
import br.com.mibevel.provider.model.OrderVariation;

import java.util.HashMap;
import java.util.Map;

public interface MibevelProductVariation {
    String getSelected();

    void setSelected(String option);

    @Nullable
    OrderVariation getType();

    boolean updateList(
            ProductVariationTree[] productVariationTreeArr,
            boolean enabled,
            boolean invisibleOnlyOne,
            boolean mandatory,
            Map<String, String> images

    );

    interface ListenerSimple {
        void updateSelection(int variationOffset, HashMap<Integer, String> selectedOption);
    }

    interface Listener extends ListenerSimple {
    }
}
