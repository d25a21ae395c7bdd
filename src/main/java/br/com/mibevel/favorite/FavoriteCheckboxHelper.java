/*
 * Binds a CheckBox to whether a product is a favorite, tinting its background by the store's UI
 * format and the favorite state. set marks the box, paints it and installs a listener that reacts
 * to user toggles. Each toggle repaints at once, then asks FavoriteManager to add or remove the
 * product. If that fails, the box is put back to its previous state and a toast explains why.
 */
package br.com.mibevel.favorite;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.utils.UIFormat;
import br.com.mibevel.service.singleton.Cache;
import br.com.mibevel.service.singleton.StoreTheme;

public abstract class FavoriteCheckboxHelper {

    /**
     * With a null product the checkbox is left exactly as it was, with no listener installed or
     * replaced.
     */
    public static void init(Context context, CheckBox checkBox, Product product) {
        if (product != null) {
            boolean has = FavoriteManager.has(context, product);

            set(context, checkBox, product, has);
        }

    }

    public static void colorize(Context context, CheckBox checkBox, boolean has) {

        // The circle stays in place when the UI format is neither SQUARED nor ROUNDED. mutate
        // gives this view its own drawable state, so the color filter does not tint other users of
        // the same resource.
        Drawable background = ContextCompat.getDrawable(context, R.drawable.circle).mutate();

        if (StoreTheme.getInstance().getUIFormat() == UIFormat.SQUARED) {
            background = ContextCompat.getDrawable(context, R.drawable.flat_button).mutate();
        } else if (StoreTheme.getInstance().getUIFormat() == UIFormat.ROUNDED) {
            background = ContextCompat.getDrawable(context, R.drawable.circle).mutate();

        }

        if (has) {
            // SRC_IN keeps the drawable's shape but replaces its color with the theme's favorite
            // color.
            background.setColorFilter(StoreTheme.getInstance().getMibevelTheme().getFavoriteButtonColor().getFormattedColor(), PorterDuff.Mode.SRC_IN);
        } else {
            background.setColorFilter(ContextCompat.getColor(context, R.color.dark_gray), PorterDuff.Mode.SRC_IN);
        }
        checkBox.setBackground(background);
    }

    public static void set(Context context, CheckBox checkBox, Product product, boolean has) {
        // Detaching the listener first keeps setChecked from firing an add or remove. This is what
        // lets the failure callbacks call set again without starting a loop.
        checkBox.setOnCheckedChangeListener(null);

        checkBox.setChecked(has);

        colorize(context, checkBox, has);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean b) {

                // The color changes before the server answers, so the UI shows the new state
                // optimistically.
                colorize(context, checkBox, b);

                if (b) {
                    String from = "";
                    // The context's class name picks the source label. For example, a
                    // SearchResultActivity gives "search_result", and any class not listed gives
                    // "product_detail".
                    switch (context.getClass().getSimpleName()) {
                        case "HomeActivity":
                            from = "home";
                            break;
                        case "SearchResultActivity":
                            from = "search_result";
                            break;
                        case "FavoriteActivity":
                            from = "favorite";
                            break;
                        case "FavoriteAdapter":
                            from = "favorite";
                            break;
                        case "Favorite":
                            from = "favorite";
                            break;
                        default:
                            from = "product_detail";
                            break;
                    }

                    // This report goes out before the add's outcome is known, so it is sent even
                    // when the add later fails.
                    ExternalApis.INSTANCE.sendAddProductToList(product, null, from);
                    FavoriteManager.add(context, product, new FavoriteManager.Waiter() {
                        @Override
                        public void onSuccess(Cache.Favorites favorites) {

                        }

                        // On failure the box goes back to unchecked without re-triggering the
                        // listener. The toast prefers the error's own message and otherwise uses a
                        // string formatted with the product name.
                        @Override
                        public void onFailure(MibevelError error) {
                            set(context, checkBox, product, false);

                            if ((error != null) && (error.getMessage() != null))
                                Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(context, context.getResources().getString(R.string.label_add_favorite_error, product.getName()), Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    FavoriteManager.remove(context, product, new FavoriteManager.Waiter() {
                        @Override
                        public void onSuccess(Cache.Favorites favorites) {

                        }

                        // This mirrors the add failure: the box returns to checked, and the same
                        // message fallback picks the toast text.
                        @Override
                        public void onFailure(MibevelError error) {
                            set(context, checkBox, product, true);

                            if ((error != null) && (error.getMessage() != null))
                                Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(context, context.getResources().getString(R.string.label_remove_favorite_error, product.getName()), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }
}
