/*
 * Sends shop analytics to the Facebook App Events SDK as one ExternalApisInterface implementation.
 * The constructor sets up the SDK and an AppEventsLogger bound to the given app id. The non-empty
 * send methods then turn store actions into events, either through the fbEvent helpers or through
 * a Bundle built in place. The checkout path converts cart items into Product objects, and then
 * into up to ten per-item bundles via getProductDetailList, before logging the purchase. Every
 * non-empty send method uses eventsLogger, so they rely on the instance having been built with a
 * non-empty key.
 */
package br.com.mibevel.externalapis.apis;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import br.com.mibevel.externalapis.R;
import br.com.mibevel.externalapis.interfaces.ExternalApisInterface;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.Order;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.Seller;
import br.com.mibevel.provider.model.Sku;
import br.com.mibevel.service.MibevelApplication;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FacebookEventsApi extends ExternalApisInterface {
	private Context context;
	private final String key;
	private  AppEventsLogger eventsLogger = null;

	public FacebookEventsApi(Context context, String key) {
		this.context = context;
		this.key = key;
		// With an empty or null key no logger is created and eventsLogger stays null.
		if (!TextUtils.isEmpty(key)) {
			// The SDK is initialized only once per process, and the application id has to be set
			// before sdkInitialize so the SDK starts with this key.
			if(!FacebookSdk.isInitialized()) {
				FacebookSdk.setApplicationId(key);
				FacebookSdk.sdkInitialize(context.getApplicationContext());
			}

			eventsLogger = AppEventsLogger.newLogger(context, key);
		}

		// These two settings apply on every construction, whether or not a key was given.
		FacebookSdk.setIsDebugEnabled(true);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
	}

	/**
	 * The three overloads log an event with no parameters, one string parameter or two string
	 * parameters.
	 */
	private void fbEvent(String event) {
		eventsLogger.logEvent(event, null);
	}

	private void fbEvent(String event, String property, String value) {
		Bundle parameters = new Bundle();
		parameters.putString(property, value);
		eventsLogger.logEvent(event, parameters);
	}

	private void fbEvent(String event, String property, String value, String property2, String value2) {
		Bundle parameters = new Bundle();
		parameters.putString(property, value);
		parameters.putString(property2, value2);
		eventsLogger.logEvent(event, parameters);
	}

	@Override
	public void initialize(@NonNull Context applicationContext) {
		// Activation uses the MibevelApplication instance and this key, not the applicationContext
		// argument.
		AppEventsLogger.activateApp(MibevelApplication.getInstance(), key);
	}

	@Override
	public void dispose(@NonNull Context context) {

	}

	@Override
	public void sendOpenProduct(@NotNull Product product, @Nullable String origin) {
		// The event carries the product category label as fb_content_type, and the product name
		// under a key read from a string resource.
		fbEvent("fb_mobile_content_view", "fb_content_type", context.getString(R.string.category_product), context.getString(R.string.label_product_name), product.getProductName());
		// Called on product open
	}

	@Override
	public void sendAddProductToCart(@NotNull Product product, @NotNull Sku sku, int quantityAdded, @Nullable String origin) {
		Bundle parameters = new Bundle();

		// The value comes from the first seller of the product's first SKU, so the product needs
		// at least one of each. For example, Price 10 with quantityAdded 3 gives _valueToSum 30. A
		// price of zero or less leaves _valueToSum out.
		if (product.getSkus().get(0).getSellers().get(0).Price > 0) {
			parameters.putFloat("_valueToSum", (product.getSkus().get(0).getSellers().get(0).Price * quantityAdded));
		}

		parameters.putString("fb_content_type", context.getString(R.string.category_product));
		parameters.putString("fb_content_id", product.getRealId());
		parameters.putString("fb_currency", "BRL");
		parameters.putString("fb_description", product.getProductName());

		eventsLogger.logEvent("fb_mobile_add_to_cart", parameters);
	}

	@Override
	public void sendCheckoutFinished(@NonNull Order order) {
		Bundle parameters = new Bundle();
		parameters.putString("fb_content_type", context.getString(R.string.category_product));
		parameters.putString("fb_currency", "BRL");
		parameters.putFloat("_valueToSum", order.getTotal());
		// ids and desc are parallel arrays with one slot per cart item, in cart order.
		String ids[], desc[];
		ids = new String[order.getCart().getItems().size()];
		desc = new String[order.getCart().getItems().size()];
		for (int i = 0; i < order.getCart().getItems().size(); i++) {
            ids[i] = order.getCart().getItems().get(i).getRealId();
            desc[i] = order.getCart().getItems().get(i).getName();
        }
		parameters.putStringArray("fb_content_id", ids);
		parameters.putStringArray("fb_description", desc);

		List<Product> products = new ArrayList<>();
		Product product;

		// Each cart item is copied into a Product, because getProductDetailList reads the name,
		// id, quantity, value, brand and category from Product.
		for (CartItem item : order.getCart().getItems()) {
            product = new Product();
            product.setId(item.getId());
            product.setName(item.getName());
            product.setQuantity(item.getQuantity());
            product.setDValue(item.getPrice());
            // A null or empty brand is stored as "" so the bundle always has a brand string.
            if (item.getBrand() != null && !item.getBrand().isEmpty())
                product.setBrand(item.getBrand());
            else  product.setBrand("");
            // Categories are joined with "/", so ["Bebidas", "Vinhos"] becomes "Bebidas/Vinhos". A
            // null or empty list gives "".
            if (item.getCategories() != null && !item.getCategories().isEmpty()) {
                if (item.getCategories().size() > 0) {
                    String cats = "";
                    for (String c : item.getCategories()) {
                        if (cats == "")
                            cats = c;
                        else
                            cats += "/" + c;
                    }
                    product.setCategory(cats);
                }
            }
            else product.setCategory("");

            products.add(product);
        }

		Bundle itens[] = getProductDetailList(products, true);
		parameters.putParcelableArray("item_purchase", itens);
		// The purchase is logged with the order total as a BigDecimal, in BRL.
		eventsLogger.logPurchase(BigDecimal.valueOf(order.getTotal()), Currency.getInstance("BRL"));
	}

	@Override
	public void sendMenuClick(@NonNull String itemName) {
		// The event name comes from the menu category resource, and the clicked item name is sent
		// as "Menu Item Clicked".
		fbEvent(context.getString(R.string.category_menu), "Menu Item Clicked", itemName);
		// Called on menu click
	}

	@Override
	public void sendInstallApp() {
		fbEvent("fb_mobile_activate_app");
		// Called on app install
	}

	@Override
	public void sendRegisterSuccess(@NotNull ClientData client) {
		// Only the event name is logged; nothing from client is sent.
		fbEvent("fb_mobile_complete_registration");
	}

	@Override
	public void sendConfirmRegisterClientResult(@NonNull String email, @NonNull String fullName, @NonNull String cpf, @NonNull String result) {

	}

	@Override
	public void sendRecoverPasswordResult(@NonNull String method, @NonNull String email) {
		// Only the email is sent, under "Recover Password". The method argument is not included.
		fbEvent(context.getString(R.string.facebook_analytics_login), "Recover Password", email);
	}

	// Builds one bundle per product, for at most the first ten products
	private Bundle[] getProductDetailList(@Nullable List<? extends Product> productsOnCart, Boolean isPurchase) {

		// Ten bundles are always created and all ten are returned, so slots past the list size
		// stay empty.
		Bundle i1 = new Bundle(), i2 = new Bundle(), i3 = new Bundle(), i4 = new Bundle(), i5 = new Bundle();
		Bundle i6 = new Bundle(), i7 = new Bundle(), i8 = new Bundle(), i9 = new Bundle(), i10 = new Bundle();

		int i = 0;

		// i counts every element, including skipped ones. A null or nameless product therefore
		// leaves its own slot empty instead of shifting later products. For example, with three
		// products where the second has no name, bundles 1 and 3 are filled and 2 and 4 to 10 stay
		// empty.
		for (Product item : productsOnCart) {

			if (!(productsOnCart.get(i) == null || productsOnCart.get(i).getName() == null)) {
				// With isPurchase false only item_name is stored. Elements after the tenth still
				// advance i but match no branch.
				if (i == 0) {
					i1.putString("item_name", item.getName());
					if (isPurchase) {
						i1.putString("item_id", item.getId());
						i1.putLong("quantity", item.getQuantity());
						i1.putDouble("price", item.getDValue());
						i1.putString("currency", "BRL");
						i1.putString("item_brand", item.getBrand());
						i1.putString("item_category", item.getCategory());
					}
				} else if (i == 1) {
					i2.putString("item_name", item.getName());
					if (isPurchase) {
						i2.putString("item_id", item.getId());
						i2.putLong("quantity", item.getQuantity());
						i2.putDouble("price", item.getDValue());
						i2.putString("currency", "BRL");
						i2.putString("item_brand", item.getBrand());
						i2.putString("item_category", item.getCategory());
					}
				} else if (i == 2) {
					i3.putString("item_name", item.getName());
					if (isPurchase) {
						i3.putString("item_id", item.getId());
						i3.putLong("quantity", item.getQuantity());
						i3.putDouble("price", item.getDValue());
						i3.putString("currency", "BRL");
						i3.putString("item_brand", item.getBrand());
						i3.putString("item_category", item.getCategory());
					}
				} else if (i == 3) {
					i4.putString("item_name", item.getName());
					if (isPurchase) {
						i4.putString("item_id", item.getId());
						i4.putLong("quantity", item.getQuantity());
						i4.putDouble("price", item.getDValue());
						i4.putString("currency", "BRL");
						i4.putString("item_brand", item.getBrand());
						i4.putString("item_category", item.getCategory());
					}
				} else if (i == 4) {
					i5.putString("item_name", item.getName());
					if (isPurchase) {
						i5.putString("item_id", item.getId());
						i5.putLong("quantity", item.getQuantity());
						i5.putDouble("price", item.getDValue());
						i5.putString("currency", "BRL");
						i5.putString("item_brand", item.getBrand());
						i5.putString("item_category", item.getCategory());
					}
				} else if (i == 5) {
					i6.putString("item_name", item.getName());
					if (isPurchase) {
						i6.putString("item_id", item.getId());
						i6.putLong("quantity", item.getQuantity());
						i6.putDouble("price", item.getDValue());
						i6.putString("currency", "BRL");
						i6.putString("item_brand", item.getBrand());
						i6.putString("item_category", item.getCategory());
					}
				} else if (i == 6) {
					i7.putString("item_name", item.getName());
					if (isPurchase) {
						i7.putString("item_id", item.getId());
						i7.putLong("quantity", item.getQuantity());
						i7.putDouble("price", item.getDValue());
						i7.putString("currency", "BRL");
						i7.putString("item_brand", item.getBrand());
						i7.putString("item_category", item.getCategory());
					}
				} else if (i == 7) {
					i8.putString("item_name", item.getName());
					if (isPurchase) {
						i8.putString("item_id", item.getId());
						i8.putLong("quantity", item.getQuantity());
						i8.putDouble("price", item.getDValue());
						i8.putString("currency", "BRL");
						i8.putString("item_brand", item.getBrand());
						i8.putString("item_category", item.getCategory());
					}
				} else if (i == 8) {
					i9.putString("item_name", item.getName());
					if (isPurchase) {
						i9.putString("item_id", item.getId());
						i9.putLong("quantity", item.getQuantity());
						i9.putDouble("price", item.getDValue());
						i9.putString("currency", "BRL");
						i9.putString("item_brand", item.getBrand());
						i9.putString("item_category", item.getCategory());
					}
				} else if (i == 9) {
					i10.putString("item_name", item.getName());
					if (isPurchase) {
						i10.putString("item_id", item.getId());
						i10.putLong("quantity", item.getQuantity());
						i10.putDouble("price", item.getDValue());
						i10.putString("currency", "BRL");
						i10.putString("item_brand", item.getBrand());
						i10.putString("item_category", item.getCategory());
					}
				}
			}
			i++;
		}

		return new Bundle[]{i1, i2, i3, i4, i5, i6, i7, i8, i9, i10};
	}
}
