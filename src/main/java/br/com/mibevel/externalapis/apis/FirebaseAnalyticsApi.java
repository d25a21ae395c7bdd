/*
 * Reports user actions such as banner clicks, product views, cart changes, checkout steps, logins
 * and searches to Firebase Analytics, turning each interface callback into an event name plus a
 * Bundle of parameters. Most methods build a bundle and hand it to the faEvent helpers, which
 * lower-case the name, swap spaces for underscores and let normalizeBundle add the marketing
 * source, medium and campaign held by ExternalApis.INSTANCE before logging. The login, sign-up,
 * payment, search and shortcut methods call the FirebaseAnalytics handle directly, so their events
 * skip both of those steps. Event names and many parameter keys come from string resources through
 * the Context given to the constructor. Product lists go through getProductDetailList, which packs
 * items into a fixed array of ten bundles.
 */
package br.com.mibevel.externalapis.apis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.externalapis.R;
import br.com.mibevel.externalapis.interfaces.ExternalApisInterface;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.Order;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.Seller;
import br.com.mibevel.provider.model.Sku;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The only instance state is the Context and the FirebaseAnalytics handle, both set in the
 * constructor and never reassigned, so the send methods do not depend on one another or on the
 * order in which they are called.
 */
public class FirebaseAnalyticsApi extends ExternalApisInterface {

  /**
   * Compared against the step name in sendChangeCheckoutStep; that method logs nothing for any
   * other step name.
   */
  private static String STEPCHECKOUTCLIENTDATA = "checkout_client";

  /**
   * Used on nearly every call to turn R.string ids into event names and parameter keys, so those
   * names follow the app's resources rather than literals in this class.
   */
  private Context context;
  private FirebaseAnalytics fa;

  /**
   * Fetches the FirebaseAnalytics handle once; every later event goes through this same instance,
   * whether it is logged through faEvent or directly with fa.logEvent.
   */
  @SuppressLint("MissingPermission")
  public FirebaseAnalyticsApi(Context context) {
    this.context = context;
    this.fa = FirebaseAnalytics.getInstance(context);
  }

  /**
   * A parameterless event still goes through the bundle overload, so normalizeBundle can attach
   * the marketing fields; the logged bundle is empty only when all three UTM values are null.
   */
  private void faEvent(String name) {
    faEvent(name, (Bundle) null);
  }

  /**
   * The action, action-plus-label and action-label-quantity overloads fill the fixed keys action,
   * label and quantity and then defer to the bundle overload, so every event they log is named and
   * enriched the same way.
   */
  private void faEvent(@NonNull String name, @NonNull String action) {
    Bundle bundle = new Bundle();
    bundle.putString("action", action);
    faEvent(name, bundle);
  }

  private void faEvent(@NonNull String name, @NonNull String action, @NonNull String value) {
    Bundle bundle = new Bundle();
    bundle.putString("action", action);
    bundle.putString("label", value);
    faEvent(name, bundle);
  }

  /**
   * The int counts passed by callers are widened to long here. For example,
   * sendIncreaseProductQuantity("123", 2) logs the resource action text, label "123" and quantity
   * 2.
   */
  private void faEvent(@NonNull String name, @NonNull String action, @NonNull String value, long quantity) {
    Bundle bundle = new Bundle();
    bundle.putString("action", action);
    bundle.putString("label", value);
    bundle.putLong("quantity", quantity);
    faEvent(name, bundle);
  }

  /**
   * Normalizes the event name before logging; a resource value such as "Banner Click" becomes
   * "banner_click". Every space is replaced, so "a  b" becomes "a__b".
   */
  private void faEvent(@NonNull String name, @Nullable Bundle bundle) {
    fa.logEvent(name.replaceAll(" ", "_").toLowerCase(), normalizeBundle(bundle));
  }

  /**
   * Always returns a bundle: a null input is replaced by a new one, so parameterless events can
   * still carry the campaign fields.
   */
  @Nullable
  private Bundle normalizeBundle(@Nullable Bundle data) {
    if (data == null)
      data = new Bundle();

    // get the marketing params
    String utmSource = ExternalApis.INSTANCE.getUtmSource();
    String utmMedium = ExternalApis.INSTANCE.getUtmMedium();
    String utmCampaign = ExternalApis.INSTANCE.getUtmCampaign();

    // set the normalized params
    if (utmSource != null)
      data.putString("source", utmSource);

    if (utmMedium != null)
      data.putString("medium", utmMedium);

    if (utmCampaign != null)
      data.putString("campaign", utmCampaign);

    // return the bundle
    return data;
  }

  /**
   * Puts the click action text under the resource action key and the banner name under the label
   * key, then logs under the banner category name.
   */
  @Override
  public void sendClickBanner(@NonNull String bannerName) {
    Bundle data = new Bundle();
    data.putString(context.getString(R.string.action_name), context.getString(R.string.action_click_name));
    data.putString(context.getString(R.string.action_name_label), bannerName);

    faEvent(context.getString(R.string.category_banner), data);
  }

  /**
   * Only the search terms are sent, under the API-query key from resources.
   */
  @Override
  public void sendCategoryClick(@NotNull String terms, @org.jetbrains.annotations.Nullable String categoryName) {
    Bundle data = new Bundle();
    data.putString(context.getString(R.string.action_api_query_name), terms);

    // add event
    faEvent(context.getString(R.string.category_category_name), data);
  }

  /**
   * Category and brand are added only when non-empty, but origin is added for any non-null option,
   * including an empty string.
   */
  @Override
  public void sendOpenProduct(@NotNull Product product, @org.jetbrains.annotations.Nullable String option) {
    Bundle data = new Bundle();
    data.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getProductName());
    data.putString(FirebaseAnalytics.Param.ITEM_ID, product.getRealId());

    if (product.getCategory() != null && !product.getCategory().isEmpty())
      data.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, product.getCategory());

    if (product.getBrand() != null && !product.getBrand().isEmpty())
      data.putString(FirebaseAnalytics.Param.ITEM_BRAND, product.getBrand());
    if (option != null) {
      data.putString("origin", option);
    }

    faEvent(FirebaseAnalytics.Event.VIEW_ITEM, data);
  }

  /**
   * The price comes from the first seller in the SKU's seller list. With sellers priced 10.5 and
   * 12.0 the event carries PRICE 10.5; with no sellers the PRICE key is left out.
   */
  @Override
  public void sendAddProductToCart(@NotNull Product p, @NotNull Sku s, int quantity, String option) {
    Bundle data = new Bundle();
    data.putString(FirebaseAnalytics.Param.ITEM_NAME, p.getProductName());
    data.putString(FirebaseAnalytics.Param.ITEM_ID, p.getRealId());
    data.putLong(FirebaseAnalytics.Param.QUANTITY, quantity);

    if (s.getSellers() != null && s.getSellers().size() > 0) {
      data.putDouble(FirebaseAnalytics.Param.PRICE, ((Seller) s.getSellers().get(0)).Price);
    }

    // Currency is fixed to BRL whether or not a price was found.
    data.putString(FirebaseAnalytics.Param.CURRENCY, "BRL");

    if (p.getCategory() != null && !p.getCategory().isEmpty())
      data.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, p.getCategory());

    if (p.getBrand() != null && !p.getBrand().isEmpty())
      data.putString(FirebaseAnalytics.Param.ITEM_BRAND, p.getBrand());

    // Unlike sendOpenProduct, an empty option is treated like null here, so origin is written only
    // when it has text.
    if (option != null && !option.isEmpty())
      data.putString("origin", option);

    faEvent(FirebaseAnalytics.Event.ADD_TO_CART, data);
  }

  /**
   * Zero counts as missing for both price and quantity: productValue 0f with quantity 0 yields
   * neither PRICE nor QUANTITY, while CURRENCY BRL is still set.
   */
  @Override
  public void sendAddProductToCart(@org.jetbrains.annotations.Nullable String productName, @org.jetbrains.annotations.Nullable String productId, float productValue, @org.jetbrains.annotations.Nullable String category, @org.jetbrains.annotations.Nullable String brand, int quantity, @org.jetbrains.annotations.Nullable String option) {
    Bundle data = new Bundle();
    if (productName != null) {
      data.putString(FirebaseAnalytics.Param.ITEM_NAME, productName);
    }
    if (productId != null) {
      data.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
    }
    if (productValue != 0.0f) {
      // The float is widened to double, so 19.9f is stored as 19.899999618530273, the exact value
      // of that float.
      data.putDouble(FirebaseAnalytics.Param.PRICE, productValue);
    }
    if (category != null) {
      data.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
    }
    if (brand != null) {
      data.putString(FirebaseAnalytics.Param.ITEM_BRAND, brand);
    }
    if (quantity != 0) {
      data.putLong(FirebaseAnalytics.Param.QUANTITY, quantity);
    }
    if (option != null) {
      data.putString("origin", option);
    }
    data.putString(FirebaseAnalytics.Param.CURRENCY, "BRL");
    faEvent(FirebaseAnalytics.Event.ADD_TO_CART, data);
  }

  /**
   * Sends id, name, non-empty category and brand, and any non-null origin under the standard
   * wishlist event.
   */
  @Override
  public void sendAddProductToList(@NotNull Product product, @org.jetbrains.annotations.Nullable Sku sku, @org.jetbrains.annotations.Nullable String option) {
    Bundle data = new Bundle();
    data.putString(FirebaseAnalytics.Param.ITEM_ID, product.getRealId());
    data.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getProductName());

    if (product.getCategory() != null && !product.getCategory().isEmpty())
      data.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, product.getCategory());

    if (product.getBrand() != null && !product.getBrand().isEmpty())
      data.putString(FirebaseAnalytics.Param.ITEM_BRAND, product.getBrand());

    if (option != null)
      data.putString("origin", option);

    faEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, data);
  }

  /**
   * Logs the standard share event with the product's name and id, plus category and brand when
   * they are non-empty.
   */
  @Override
  public void sendShareProduct(@NonNull Product product, @NonNull String option) {
    Bundle data = new Bundle();
    data.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getProductName());
    data.putString(FirebaseAnalytics.Param.ITEM_ID, product.getRealId());

    if (product.getCategory() != null && !product.getCategory().isEmpty())
      data.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, product.getCategory());

    if (product.getBrand() != null && !product.getBrand().isEmpty())
      data.putString(FirebaseAnalytics.Param.ITEM_BRAND, product.getBrand());

    faEvent(FirebaseAnalytics.Event.SHARE, data);
  }

  /**
   * Category-list, clean-cart, gift-removal and similar one-line methods send only the resource
   * action text under the action key, named by a resource category.
   */
  @Override
  public void sendShowCategoryList() {
    faEvent(context.getString(R.string.category_redirect_firebase), context.getString(R.string.action_click_name));
  }

  @Override
  public void sendCleanCart() {
    faEvent(context.getString(R.string.category_product), context.getString(R.string.action_remove_all));
  }

  /**
   * With a cart list, each item is copied into a Product that carries only its name, so the detail
   * list holds bare item names for at most the first ten items. Without a list, productId is
   * written under the item-name parameter.
   */
  @Override
  public void sendRemoveProductFromCart(@org.jetbrains.annotations.Nullable String productId, @NotNull String productName, @org.jetbrains.annotations.Nullable List<? extends CartItem> cart) {
    Bundle data = new Bundle();
    if (cart != null) {
      List<Product> cartItem = new ArrayList<>();
      Product product;
      for (CartItem item: cart){
        product = new Product();
        product.setName(item.getName());
        cartItem.add(product);
      }
        // Details are off, so each slot bundle holds at most ITEM_NAME.
        Bundle[] bundle = getProductDetailList(cartItem, false);
        data.putParcelableArray(context.getString(R.string.view_items), bundle);

    } else {
      data.putString(FirebaseAnalytics.Param.ITEM_NAME, productId);
    }
    if (productName != null) {
      // The product name goes under the resource action key, not under ITEM_NAME.
      data.putString(context.getString(R.string.action_action), productName);
    }
    faEvent(FirebaseAnalytics.Event.REMOVE_FROM_CART, data);
  }

  /**
   * Sends an empty label and the cart size as quantity; cartSize 3 logs quantity 3 under the
   * product category with the remove-multiple action.
   */
  @Override
  public void sendRemoveProductsFromCart(long cartSize) {
    faEvent(context.getString(R.string.category_product), context.getString(R.string.action_remove_multiple), "", cartSize);
  }

  /**
   * Copies cart items as name-only products, as sendRemoveProductFromCart does, and logs them
   * under a resource event name rather than a standard Firebase event.
   */
  @Override
  public void sendViewCart(@NotNull List<? extends CartItem> cartItems, float totalValue) {
    Bundle data = new Bundle();

    if (cartItems != null) {
      List<Product> cartItem = new ArrayList<>();
      Product product;
      for (CartItem item: cartItems){
        product = new Product();
        product.setName(item.getName());
        cartItem.add(product);
      }
      Bundle[] bundle = getProductDetailList(cartItem, false);
      data.putParcelableArray(context.getString(R.string.view_items), bundle);
    }

    // set the total value if exist
    if (totalValue > 0)
      data.putFloat(FirebaseAnalytics.Param.VALUE, totalValue);

    // add event
    faEvent(context.getString(R.string.action_view_cart), data);
  }

  /**
   * Nothing is logged when productId is null; otherwise the id becomes the label and quantity the
   * count.
   */
  @Override
  public void sendIncreaseProductQuantity(@org.jetbrains.annotations.Nullable String productId, int quantity) {
    if (productId != null) {
      faEvent(context.getString(R.string.category_product), context.getString(R.string.action_increase_quantity), productId, quantity);
    }
  }

  /**
   * Mirrors sendIncreaseProductQuantity with the decrease action text.
   */
  @Override
  public void sendDecreaseProductQuantity(@org.jetbrains.annotations.Nullable String productId, int quantity) {
    if (productId != null) {
      faEvent(context.getString(R.string.category_product), context.getString(R.string.action_decrease_quantity), productId, quantity);
    }
  }

  /**
   * Sends the cart total as a float VALUE with currency BRL under the standard begin-checkout
   * event.
   */
  @Override
  public void sendStartCheckout(@NonNull Cart cart) {
    // create the bundle
    Bundle data = new Bundle();
    data.putFloat(FirebaseAnalytics.Param.VALUE, cart.getTotal());
    data.putString(FirebaseAnalytics.Param.CURRENCY, "BRL");

    // add the event
    faEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, data);
  }

  /**
   * Each of the title and value is written only when non-null, under the resource description and
   * id keys.
   */
  @Override
  public void sendCalculateFreight(@org.jetbrains.annotations.Nullable String optionTitle, @org.jetbrains.annotations.Nullable String optionValue) {
    Bundle data = new Bundle();
    if (optionTitle != null) {
      data.putString(context.getString(R.string.action_description_name), optionTitle);
    }
    if (optionValue != null) {
      data.putString(context.getString(R.string.action_id_name), optionValue);
    }

    faEvent(context.getString(R.string.action_shipping_name), data);
  }

  /**
   * The coupon code becomes the label under the resource add action.
   */
  @Override
  public void sendAddCoupon(@NonNull String couponCode) {
    faEvent(context.getString(R.string.action_coupon_name), context.getString(R.string.action_add), couponCode);
  }

  /**
   * The package name is always sent, while id and price are sent only when non-null.
   */
  @Override
  public void sendInsertPackageForGift(@NotNull String packageName, @org.jetbrains.annotations.Nullable String packageValue, @org.jetbrains.annotations.Nullable Float packagePrice) {
    Bundle data = new Bundle();
    data.putString(context.getString(R.string.action_name_name), packageName);

    if (packageValue != null) {
      data.putString(context.getString(R.string.action_id_name), packageValue);
    }

    if (packagePrice != null) {
      data.putFloat(context.getString(R.string.action_price_name), packagePrice);
    }

    // Writes the same action and label keys the faEvent overloads use, so this event reads like
    // the action-and-label ones while also carrying the extra package fields.
    data.putString("action", context.getString(R.string.action_insert));
    data.putString("label", packageName);
    faEvent(context.getString(R.string.action_offering_name), data);
  }

  /**
   * Writes all four SKU fields unconditionally under resource keys and logs under the gift event
   * name.
   */
  @Override
  public void sendInsertGift(@org.jetbrains.annotations.Nullable String skuId, @org.jetbrains.annotations.Nullable String sellerId, @org.jetbrains.annotations.Nullable String skuPName, @org.jetbrains.annotations.Nullable String skuName) {
    Bundle data = new Bundle();
    data.putString(context.getString(R.string.action_sku_id), skuId);
    data.putString(context.getString(R.string.action_seller_id), sellerId);
    data.putString(context.getString(R.string.action_product_name), skuPName);
    data.putString(context.getString(R.string.action_sku_name), skuName);

    faEvent(context.getString(R.string.category_gift_name_event), data);
  }

  /**
   * Records the insert action text and the employee name as label under the salesperson event.
   */
  @Override
  public void addEmployee(@NonNull String employeeName) {
    Bundle data = new Bundle();
    data.putString(context.getString(R.string.action_name), context.getString(R.string.action_insert_name));
    data.putString(context.getString(R.string.action_name_label), employeeName);

    faEvent(context.getString(R.string.action_salesperson_name), data);
  }

  /**
   * A TRUE flag logs the coupon event with the coupon name as label. Null or false takes the gift
   * branch, which writes each non-null SKU field.
   */
  @Override
  public void sendAddGiftCard(@org.jetbrains.annotations.Nullable String skuId, @org.jetbrains.annotations.Nullable String sellerId, @org.jetbrains.annotations.Nullable String skuPName, @org.jetbrains.annotations.Nullable String skuName, @org.jetbrains.annotations.Nullable Boolean certificateOrCoupon, @org.jetbrains.annotations.Nullable String couponName) {
    Bundle data = new Bundle();
    if (Boolean.TRUE.equals(certificateOrCoupon)) {
      data.putString(context.getString(R.string.action_name), context.getString(R.string.action_insert_name));
      data.putString(context.getString(R.string.action_name_label), couponName);


      faEvent(context.getString(R.string.action_coupon_name), data);

    } else {
      if (skuId != null) {
        data.putString(context.getString(R.string.action_sku_id), skuId);
      }

      if (sellerId != null) {
        data.putString(context.getString(R.string.action_seller_id), sellerId);
      }

      if (skuPName != null) {
        data.putString(context.getString(R.string.action_product_name), skuPName);
      }

      if (skuName != null) {
        data.putString(context.getString(R.string.action_sku_name), skuName);
      }

      faEvent(context.getString(R.string.action_gift_name), data);
    }
  }

  /**
   * The code is added under the resource code key only when non-null.
   */
  @Override
  public void addGiftCardCheckout(@org.jetbrains.annotations.Nullable String value) {
    Bundle data = new Bundle();
    if (value != null) {
      data.putString(context.getString(R.string.action_code_name), value);
    }

    faEvent(context.getString(R.string.action_gift_card_name), data);
  }

  @Override
  public void sendRemoveGiftCard() {
    faEvent(context.getString(R.string.action_gift_name), context.getString(R.string.action_remove));
  }

  /**
   * Only the client-data step produces an event; any other stepName returns without logging.
   */
  @Override
  public void sendChangeCheckoutStep(@NonNull String stepName) {
      if (STEPCHECKOUTCLIENTDATA.equals(stepName)) {
          Bundle data = new Bundle();
          data.putString(context.getString(R.string.action_name), context.getString(R.string.action_step_add_personal_data));

          // add event
          faEvent(context.getString(R.string.action_step_checkout_client_name), data);
      }
  }

  /**
   * Logged directly as add_payment_info, so it gets no UTM fields and no name normalization. The
   * method name is lower-cased, so "Pix" is sent as "pix".
   */
  @Override
  public void sendSetPaymentMethod(@NotNull String paymentMethod, @org.jetbrains.annotations.Nullable Float paymentValue, @org.jetbrains.annotations.Nullable Integer paymentMethodId, @org.jetbrains.annotations.Nullable Integer installmentNumber) {
    Bundle bundle = new Bundle();
    bundle.putString(context.getString(R.string.action_name_name), paymentMethod.toLowerCase());

    if (paymentValue != null) {
      // The Float is widened to double before storing.
      bundle.putDouble(FirebaseAnalytics.Param.VALUE, paymentValue);
    }
    if (paymentMethodId != null) {
      bundle.putInt(context.getString(R.string.action_method_id), paymentMethodId);
    }
    if (installmentNumber != null) {
      bundle.putInt(context.getString(R.string.action_installment), installmentNumber);
    }

    fa.logEvent("add_payment_info", bundle);
  }

  /**
   * Logs the same add_payment_info event directly with only the chosen option under ITEM_NAME.
   */
  @Override
  public void sendChangePaymentMethod(@NonNull String option) {
    Bundle data = new Bundle();
    data.putString(FirebaseAnalytics.Param.ITEM_NAME, option);

    fa.logEvent("add_payment_info", data);
  }

  /**
   * Sends the order total as double VALUE, currency BRL and the order id under the resource
   * transaction key, plus full detail bundles for each cart item.
   */
  @Override
  public void sendCheckoutFinished(@NonNull Order order) {
    // order bundle
    Bundle data = new Bundle();
    data.putDouble(FirebaseAnalytics.Param.VALUE, order.getTotal());
    data.putString(FirebaseAnalytics.Param.CURRENCY, "BRL");
    data.putString(context.getString(R.string.action_transaction_id_name), order.getOrderId());

    // Each cart item is copied into a Product carrying id, name, quantity, price, brand and
    // category, because getProductDetailList reads those fields when details are on.
    List<Product> cartProducts = new ArrayList<>();
    Product product;
    for (CartItem item : order.getCart().getItems()) {
      product = new Product();
      product.setId(item.getId());
      product.setName(item.getName());
      product.setQuantity(item.getQuantity());
      product.setDValue(item.getPrice());

      // A missing or empty brand becomes "", so every filled detail bundle carries a string brand.
      if (item.getBrand() != null && !item.getBrand().isEmpty())
        product.setBrand(item.getBrand());
      else
        product.setBrand("");

      // Categories are joined with "/": ["Bebidas", "Vinhos", "Tintos"] becomes
      // "Bebidas/Vinhos/Tintos", and a single category stays as it is. A null or empty list
      // becomes "".
      if (item.getCategories() != null && !item.getCategories().isEmpty()) {
        if (item.getCategories().size() > 0) {
          String categoryName = "";
          for (String category : item.getCategories()) {
            if (categoryName == "")
              categoryName = category;
            else
              categoryName = categoryName + "/" + category;
          }
          product.setCategory(categoryName);
        }
      } else
        product.setCategory("");

      cartProducts.add(product);
    }

    // Details are on here, so each filled slot carries id, quantity, price, currency, brand and
    // category as well as the name.
    Bundle[] bundle = getProductDetailList(cartProducts, true);
    data.putParcelableArray(context.getString(R.string.view_items), bundle);

    // add event
    faEvent(context.getString(R.string.action_ecommerce_purchase), data);
  }

  /**
   * The label is the given option, or the resource change text when option is null.
   */
  @Override
  public void sendRecoverPassword(@org.jetbrains.annotations.Nullable String option) {
    Bundle data = new Bundle();
    data.putString(context.getString(R.string.action_name), context.getString(R.string.action_click_name));

    if (option != null) {
      data.putString(context.getString(R.string.action_name_label), option);

    } else {
      data.putString(context.getString(R.string.action_name_label), context.getString(R.string.action_change_name));

    }

    faEvent(context.getString(R.string.action_change_password_name), data);
  }

  /**
   * The menu text becomes the label alongside the click action.
   */
  @Override
  public void sendMenuClick(@NonNull String menuText) {
    // add event
    faEvent(context.getString(R.string.category_menu), context.getString(R.string.action_click_name), menuText);
  }

  @Override
  public void sendCopyBankSlipOfOrder() {
    faEvent(context.getString(R.string.action_view_bank_slip_name), context.getString(R.string.action_copy_name));
  }

  /**
   * The rate-now and rate-later methods share one event name and differ only in the action text.
   */
  @Override
  public void sendAppEvaluateNow() {
    faEvent(context.getString(R.string.action_app_rating), context.getString(R.string.action_app_rate_now));
  }

  @Override
  public void sendAppEvaluateInFuture() {
    faEvent(context.getString(R.string.action_app_rating), context.getString(R.string.action_app_rate_later));
  }

  /**
   * Sends the terms under the standard view-search-results event through faEvent, so UTM fields
   * are attached.
   */
  @Override
  public void sendSearchReturn(@NonNull String terms) {
    Bundle data = new Bundle();
    data.putString(FirebaseAnalytics.Param.SEARCH_TERM, terms);

    faEvent(FirebaseAnalytics.Event.VIEW_SEARCH_RESULTS, data);
  }

  /**
   * The email, Facebook, PIN and Google login methods each log "login" directly with a fixed
   * method string, so these events carry no marketing fields.
   */
  @Override
  public void sendLoginWithEmailSuccess(@NonNull String userId) {
    // set the bundle
    Bundle params = new Bundle();
    params.putString(FirebaseAnalytics.Param.METHOD, "email");

    // add the event
    fa.logEvent("login", params);
  }

  /**
   * Logs the standard search event directly, with no UTM fields; a null terms value sends an empty
   * parameter set.
   */
  @Override
  public void sendTermsSearch(@org.jetbrains.annotations.Nullable String terms) {
    Bundle view_search_result_params = new Bundle();
    if (terms != null) {
      view_search_result_params.putString(FirebaseAnalytics.Param.SEARCH_TERM, terms);
    }
    fa.logEvent(FirebaseAnalytics.Event.SEARCH, view_search_result_params);
  }

  /**
   * Content type is always "shortcut". The event is named "wishlist_shortcut" only when option
   * equals that exact string, and "shortcut" for every other value, including null.
   */
  @Override
  public void sendShortcuts(@org.jetbrains.annotations.Nullable String option, @org.jetbrains.annotations.Nullable String option2, @org.jetbrains.annotations.Nullable String screenName) {
    Bundle data = new Bundle();
    data.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "shortcut");

    if (option2 != null) {
      data.putString("origin", option2);
    }

    if (screenName != null) {
      data.putString("screen_name", screenName);
    }
    if ("wishlist_shortcut".equals(option)) {
      fa.logEvent("wishlist_shortcut", data);
    } else {
      fa.logEvent("shortcut", data);
    }
  }

  @Override
  public void sendLoginWithFacebookSuccess(@NonNull String userId) {
    // set the bundle
    Bundle params = new Bundle();
    params.putString(FirebaseAnalytics.Param.METHOD, "facebook");

    // add the event
    fa.logEvent("login", params);
  }

  @Override
  public void sendLoginWithPinSuccess(@NonNull String userId) {
    // set the bundle
    Bundle params = new Bundle();
    params.putString(FirebaseAnalytics.Param.METHOD, "pin");

    // add the event
    fa.logEvent("login", params);
  }

  @Override
  public void sendLoginWithGoogleSuccess(@NonNull String userId) {
    // set the bundle
    Bundle params = new Bundle();
    params.putString(FirebaseAnalytics.Param.METHOD, "google");

    // add the event
    fa.logEvent("login", params);
  }

  /**
   * Logs sign_up directly with "email" under a resource key rather than the standard method
   * parameter.
   */
  @Override
  public void sendRegisterSuccess(@NonNull ClientData user) {
    // set the bundle
    Bundle params = new Bundle();
    params.putString(context.getString(R.string.action_sign_up_name), "email");
    fa.logEvent("sign_up", params);
  }

  /**
   * The postal code becomes the label under the sales-channel lookup event with the resource click
   * action.
   */
  @Override
  public void sendSalesChannelByRegionSearchPostalCode(@org.jetbrains.annotations.Nullable String postalCode) {
    faEvent(context.getString(R.string.action_sc_consulta_cep_name), context.getString(R.string.action_click), postalCode);
  }

  /**
   * The three remaining sales-channel methods send only the click action under their own resource
   * event names.
   */
  @Override
  public void sendSalesChannelByRegionEnterWithPostalCode() {
    faEvent(context.getString(R.string.action_sc_entrar_com_cep_name), context.getString(R.string.action_click));
  }

  @Override
  public void sendSalesChannelByRegionEnterWithoutPostalCode() {
    faEvent(context.getString(R.string.action_sc_entrar_sem_cep_name), context.getString(R.string.action_click));
  }

  @Override
  public void sendSalesChannelByRegionSearchOtherPostalCode(@org.jetbrains.annotations.Nullable String postalCode) {
    faEvent(context.getString(R.string.action_sc_consultar_outro_cep_name), context.getString(R.string.action_click), postalCode);

  }

  @Override
  public void sendSalesChannelChange() {
    faEvent(context.getString(R.string.action_sc_trocar_name), context.getString(R.string.action_click));

  }

  /**
   * Brand id, name and origin are each written only when non-null.
   */
  @Override
  public void searchResultByBrand(@org.jetbrains.annotations.Nullable String brandId, @org.jetbrains.annotations.Nullable String brandName, @org.jetbrains.annotations.Nullable String brandOrigin) {
    Bundle data = new Bundle();

    if (brandId != null) {
      data.putString(context.getString(R.string.action_brand_id_name), brandId);
    }

    if (brandName != null) {
      data.putString(context.getString(R.string.action_brand_name), brandName);
    }

    if (brandOrigin != null) {
      data.putString(context.getString(R.string.action_brand_origin_name), brandOrigin);
    }

    faEvent(context.getString(R.string.action_brand_event), data);
  }

  /**
   * The EAN code is written only when non-null.
   */
  @Override
  public void searchResultByBarCode(@org.jetbrains.annotations.Nullable String cEan) {
    Bundle data = new Bundle();

    if (cEan != null) {
      data.putString(context.getString(R.string.action_ean), cEan);
    }

    faEvent(context.getString(R.string.action_barcode_name), data);

  }

  /**
   * Query, name and link are each written only when non-null, under resource keys.
   */
  @Override
  public void searchResultByAnyFilter(@org.jetbrains.annotations.Nullable String apiQuery, @org.jetbrains.annotations.Nullable String name, @org.jetbrains.annotations.Nullable String link) {
    Bundle data = new Bundle();

    if (apiQuery != null) {
      data.putString(context.getString(R.string.action_api_query_name), apiQuery);
    }

    if (name != null) {
      data.putString(context.getString(R.string.action_name_name), name);
    }

    if (link != null) {
      data.putString(context.getString(R.string.action_link_name), link);
    }

    faEvent(context.getString(R.string.action_filter_name), data);

  }

  /**
   * Products are passed through as given, but with details off, so only their names reach the slot
   * bundles.
   */
  @Override
  public void viewItemList(@org.jetbrains.annotations.Nullable String brandOrigin, @org.jetbrains.annotations.Nullable String category, @org.jetbrains.annotations.Nullable List<? extends Product> products) {
    Bundle data = new Bundle();

    if (brandOrigin != null) {
      data.putString(context.getString(R.string.action_brand_origin_name), brandOrigin);
    }

    if (category != null) {
      data.putString(context.getString(R.string.action_category), category);
    }

    if (products != null) {
      Bundle[] bundle = getProductDetailList(products, false);
      data.putParcelableArray(context.getString(R.string.view_items), bundle);
    }

    faEvent(context.getString(R.string.action_view_item_list), data);

  }

  /**
   * The click action is always set, and brandOrigin goes under the name key when present.
   */
  @Override
  public void clickMenuItem(@org.jetbrains.annotations.Nullable String brandOrigin) {
    Bundle data = new Bundle();
    data.putString(context.getString(R.string.action_name), context.getString(R.string.action_click_name));

    if (brandOrigin != null) {
      data.putString(context.getString(R.string.action_name_name), brandOrigin);
    }

    faEvent(context.getString(R.string.action_menu_name), data);

  }

  /**
   * seeMore and seeAllRatings send the same optional id and name keys under different event names.
   */
  @Override
  public void seeMore(@org.jetbrains.annotations.Nullable String productId, @org.jetbrains.annotations.Nullable String productName) {
    Bundle data = new Bundle();

    if (productId != null) {
      data.putString(context.getString(R.string.action_product_id_name), productId);
    }

    if (productName != null) {
      data.putString(context.getString(R.string.action_product_name_name), productName);
    }

    faEvent(context.getString(R.string.action_see_more_name), data);

  }

  @Override
  public void seeAllRatings(@org.jetbrains.annotations.Nullable String productId, @org.jetbrains.annotations.Nullable String productName) {
    Bundle data = new Bundle();

    if (productId != null) {
      data.putString(context.getString(R.string.action_product_id_name), productId);
    }

    if (productName != null) {
      data.putString(context.getString(R.string.action_product_name_name), productName);
    }

    faEvent(context.getString(R.string.action_see_all_ratings), data);
  }

  /**
   * The three checkout-step methods log parameterless events, which still receive the UTM fields.
   */
  @Override
  public void checkoutPessoalData() {
    faEvent(context.getString(R.string.action_step_checkout_personal_data_name));

  }

  @Override
  public void checkoutAdressData() {
    faEvent(context.getString(R.string.action_step_checkout_shipping_name));

  }

  @Override
  public void checkoutPaymentData() {
    faEvent(context.getString(R.string.action_step_checkout_payment_name));

  }

  /**
   * Each of the four ids and names is written only when non-null, under resource keys.
   */
  @Override
  public void sendEmailNotifyUnavailable(@org.jetbrains.annotations.Nullable String productId, @org.jetbrains.annotations.Nullable String productName, @org.jetbrains.annotations.Nullable String itemId, @org.jetbrains.annotations.Nullable String itemName) {
    Bundle data = new Bundle();

    if (productId != null) {
      data.putString(context.getString(R.string.action_product_id_name), productId);
    }
    if (productName != null) {
      data.putString(context.getString(R.string.action_product_name_name), productName);
    }
    if (itemId != null) {
      data.putString(context.getString(R.string.action_sku_id_name), itemId);
    }
    if (itemName != null) {
      data.putString(context.getString(R.string.action_sku_name), itemName);
    }

    faEvent(context.getString(R.string.action_notify_unavailable_name), data);

  }

  /**
   * The sort option becomes the label beside the click action.
   */
  @Override
  public void sortProducts(String option) {
    faEvent(context.getString(R.string.action_sort_products_name), context.getString(R.string.category_action_click), option);
  }

  /**
   * Register and login each log a parameterless event under their resource names.
   */
  @Override
  public void sendRegisterClubeprix() {
    faEvent(context.getString(R.string.category_clubeprix_register));
  }

  @Override
  public void sendLoginClubeprix() {
    faEvent(context.getString(R.string.category_clubeprix_login));
  }

  /**
   * The offer id is stored as an int under ITEM_ID, while the other methods here store item ids as
   * strings.
   */
  @Override
  public void sendActivateOfferClubeprix(@NonNull int offerId, @NonNull String offerName) {
    Bundle data = new Bundle();
    data.putInt(FirebaseAnalytics.Param.ITEM_ID, offerId);
    data.putString(FirebaseAnalytics.Param.ITEM_NAME, offerName);
    faEvent(context.getString(R.string.category_clubeprix_activate_offer), data);
  }


  // Builds one bundle per product; only the first ten products are reported.
  private Bundle[] getProductDetailList(@org.jetbrains.annotations.Nullable List<? extends Product> cartItem, Boolean getDetails) {
    // Ten bundles are created up front and all ten are returned, so the array always has length
    // 10. With three products, f1 to f3 are filled and f4 to f10 stay empty.
    Bundle f1 = new Bundle();
    Bundle f2 = new Bundle();
    Bundle f3 = new Bundle();
    Bundle f4 = new Bundle();
    Bundle f5 = new Bundle();
    Bundle f6 = new Bundle();
    Bundle f7 = new Bundle();
    Bundle f8 = new Bundle();
    Bundle f9 = new Bundle();
    Bundle f10 = new Bundle();
    // Tracks the list position alongside the for-each loop; it advances for every element,
    // including those skipped for a null name.
    int indexItem = 0;
    // Every caller in this class passes a non-null list.
    for (Product product : cartItem) {
      // A null product or null name leaves its slot empty while later products keep their
      // positions. A null name at index 1 leaves f2 empty, and the third product fills f3.
      if (cartItem.get(indexItem) != null && cartItem.get(indexItem).getName() != null) {
        if (indexItem == 0) {
          f1.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getName());
          // Only sendCheckoutFinished passes true; the other callers send names only.
          if (getDetails) {
            f1.putString(FirebaseAnalytics.Param.ITEM_ID, product.getId());
            f1.putLong(FirebaseAnalytics.Param.QUANTITY, product.getQuantity());
            f1.putDouble(FirebaseAnalytics.Param.PRICE, product.getDValue());
            f1.putString(FirebaseAnalytics.Param.CURRENCY, "BRL");
            f1.putString(FirebaseAnalytics.Param.ITEM_BRAND, product.getBrand());
            f1.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, product.getCategory());
          }
        } else if (indexItem == 1) {
          f2.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getName());
          if (getDetails) {
            f2.putString(FirebaseAnalytics.Param.ITEM_ID, product.getId());
            f2.putLong(FirebaseAnalytics.Param.QUANTITY, product.getQuantity());
            f2.putDouble(FirebaseAnalytics.Param.PRICE, product.getDValue());
            f2.putString(FirebaseAnalytics.Param.CURRENCY, "BRL");
            f2.putString(FirebaseAnalytics.Param.ITEM_BRAND, product.getBrand());
            f2.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, product.getCategory());
          }
        } else if (indexItem == 2) {
          f3.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getName());
          if (getDetails) {
            f3.putString(FirebaseAnalytics.Param.ITEM_ID, product.getId());
            f3.putLong(FirebaseAnalytics.Param.QUANTITY, product.getQuantity());
            f3.putDouble(FirebaseAnalytics.Param.PRICE, product.getDValue());
            f3.putString(FirebaseAnalytics.Param.CURRENCY, "BRL");
            f3.putString(FirebaseAnalytics.Param.ITEM_BRAND, product.getBrand());
            f3.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, product.getCategory());
          }
        } else if (indexItem == 3) {
          f4.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getName());
          if (getDetails) {
            f4.putString(FirebaseAnalytics.Param.ITEM_ID, product.getId());
            f4.putLong(FirebaseAnalytics.Param.QUANTITY, product.getQuantity());
            f4.putDouble(FirebaseAnalytics.Param.PRICE, product.getDValue());
            f4.putString(FirebaseAnalytics.Param.CURRENCY, "BRL");
            f4.putString(FirebaseAnalytics.Param.ITEM_BRAND, product.getBrand());
            f4.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, product.getCategory());
          }
        } else if (indexItem == 4) {
          f5.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getName());
          if (getDetails) {
            f5.putString(FirebaseAnalytics.Param.ITEM_ID, product.getId());
            f5.putLong(FirebaseAnalytics.Param.QUANTITY, product.getQuantity());
            f5.putDouble(FirebaseAnalytics.Param.PRICE, product.getDValue());
            f5.putString(FirebaseAnalytics.Param.CURRENCY, "BRL");
            f5.putString(FirebaseAnalytics.Param.ITEM_BRAND, product.getBrand());
            f5.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, product.getCategory());
          }
        } else if (indexItem == 5) {
          f6.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getName());
          if (getDetails) {
            f6.putString(FirebaseAnalytics.Param.ITEM_ID, product.getId());
            f6.putLong(FirebaseAnalytics.Param.QUANTITY, product.getQuantity());
            f6.putDouble(FirebaseAnalytics.Param.PRICE, product.getDValue());
            f6.putString(FirebaseAnalytics.Param.CURRENCY, "BRL");
            f6.putString(FirebaseAnalytics.Param.ITEM_BRAND, product.getBrand());
            f6.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, product.getCategory());
          }
        } else if (indexItem == 6) {
          f7.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getName());
          if (getDetails) {
            f7.putString(FirebaseAnalytics.Param.ITEM_ID, product.getId());
            f7.putLong(FirebaseAnalytics.Param.QUANTITY, product.getQuantity());
            f7.putDouble(FirebaseAnalytics.Param.PRICE, product.getDValue());
            f7.putString(FirebaseAnalytics.Param.CURRENCY, "BRL");
            f7.putString(FirebaseAnalytics.Param.ITEM_BRAND, product.getBrand());
            f7.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, product.getCategory());
          }
        } else if (indexItem == 7) {
          f8.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getName());
          if (getDetails) {
            f8.putString(FirebaseAnalytics.Param.ITEM_ID, product.getId());
            f8.putLong(FirebaseAnalytics.Param.QUANTITY, product.getQuantity());
            f8.putDouble(FirebaseAnalytics.Param.PRICE, product.getDValue());
            f8.putString(FirebaseAnalytics.Param.CURRENCY, "BRL");
            f8.putString(FirebaseAnalytics.Param.ITEM_BRAND, product.getBrand());
            f8.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, product.getCategory());
          }
        } else if (indexItem == 8) {
          f9.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getName());
          if (getDetails) {
            f9.putString(FirebaseAnalytics.Param.ITEM_ID, product.getId());
            f9.putLong(FirebaseAnalytics.Param.QUANTITY, product.getQuantity());
            f9.putDouble(FirebaseAnalytics.Param.PRICE, product.getDValue());
            f9.putString(FirebaseAnalytics.Param.CURRENCY, "BRL");
            f9.putString(FirebaseAnalytics.Param.ITEM_BRAND, product.getBrand());
            f9.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, product.getCategory());
          }
        } else if (indexItem == 9) {
          f10.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getName());
          if (getDetails) {
            f10.putString(FirebaseAnalytics.Param.ITEM_ID, product.getId());
            f10.putLong(FirebaseAnalytics.Param.QUANTITY, product.getQuantity());
            f10.putDouble(FirebaseAnalytics.Param.PRICE, product.getDValue());
            f10.putString(FirebaseAnalytics.Param.CURRENCY, "BRL");
            f10.putString(FirebaseAnalytics.Param.ITEM_BRAND, product.getBrand());
            f10.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, product.getCategory());
          }
        }
      }
      // From index 10 onward no branch matches, so further products are walked but not written.
      indexItem++;
    }

    // Slot order matches list order, so the first product is always at position 0 whether or not
    // it was written.
    return new Bundle[]{f1, f2, f3, f4, f5, f6, f7, f8, f9, f10};
  }
}
