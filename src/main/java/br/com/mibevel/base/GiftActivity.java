/*
 * Shows the gifts attached to the current cart and saves the user's picks. The gift list comes
 * from CartManager's stored cart and is rendered by GiftAdapter. The save button turns each gift
 * into a GiftRequest of its selected available items, reports each item to ExternalApis, and sends
 * all requests through CartService.addGifts. On success the returned cart replaces the stored one,
 * any messages are shown in a toast and the screen closes with RESULT_OK. On error the screen
 * stays open.
 */
package br.com.mibevel.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;

import br.com.mibevel.base.adapter.GiftAdapter;
import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.base.widget.MibevelSectionListView;
import br.com.mibevel.base.widget.MibevelToastNotification;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.Gift;
import br.com.mibevel.provider.model.GiftItem;
import br.com.mibevel.provider.model.GiftRequest;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.MibevelBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GiftActivity extends MibevelBaseActivity {

    private CartManager cartManager;
    private GiftAdapter adapter;
    private MibevelToastNotification toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExternalApis.INSTANCE.initialize(this);
        setContentView(R.layout.activity_gift);

        createToolbar();
        cartManager = new CartManager(this);
        toast = MibevelToastNotification.getInstance(this);

        Button gift_save = findViewById(R.id.gift_save);
        // The button background is wrapped so the theme's primary button color can tint it.
        Drawable wrappedDrawable = DrawableCompat.wrap(gift_save.getBackground());
        DrawableCompat.setTint(wrappedDrawable, StoreTheme.getInstance(this).getMibevelTheme().getButtonPrimaryColor().getFormattedColor());
        gift_save.setBackground(wrappedDrawable);
        gift_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSave();
            }
        });

        // The adapter gets the gifts of the cart as stored when the screen opens, and clickSave
        // reads the user's selections back from it.
        adapter = new GiftAdapter(this, cartManager.getCart().getGifts());
        MibevelSectionListView gift_list = findViewById(R.id.gift_list);
        gift_list.setOnScrollListener(null);
        gift_list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, getString(R.string.screen_name_gift));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExternalApis.INSTANCE.dispose(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the toast is visible, any menu tap, the Up arrow included, only dismisses it.
        if (toast.isShow()) {
            toast.cancel();
            return true;
        }

        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void clickSave() {
        showLoadingDialog();

        List<Gift> gifts = adapter.getGifts();
        List<GiftRequest> giftsRequest = new ArrayList<>();
        // Every gift gets a request, even one with no selected items, whose item list is then
        // empty.
        for (Gift gift : gifts) {
            GiftRequest giftRequest = new GiftRequest();
            giftRequest.setCartId(cartManager.getCartId());
            giftRequest.setGiftId(gift.getId());
            List<GiftItem> items = new ArrayList<>();

            List<CartItem> cartItems = gift.getAvailableItems();
            for (CartItem item : cartItems) {
                if (item.isSelected()) {

                    String name = item.getName();
                    // Names of 100 or more characters are cut to 97 plus an ellipsis, so a
                    // 120-character name becomes exactly 100; a 99-character name passes
                    // unchanged. A null name would throw here.
                    if (name.length() >= 100) {
                        name = name.substring(0, 97).concat("...");
                    }

                    ExternalApis.INSTANCE.sendInsertGift(item.getSkuId(), item.getSellerId(), name, item.getSkuName());

                    try {
                        // Each reported item adds a 10 ms pause on this thread, so five selected
                        // items delay the request by at least 50 ms. An interruption is ignored.
                        Thread.sleep(10);
                    } catch (Exception e) {
                    }

                    // Only the item ID and seller ID go into the request.
                    GiftItem giftItem = new GiftItem();
                    giftItem.setId(item.getId());
                    giftItem.setSellerId(item.getSellerId());
                    items.add(giftItem);
                }
            }
            giftRequest.setItems(items);
            giftsRequest.add(giftRequest);
        }

        CartService.getInstance(this).addGifts(giftsRequest, cartReturn);
    }

    CartCallback.CartReturn cartReturn = new CartCallback.CartReturn() {

        @Override
        public void returnSuccess(@NonNull Cart cart) {
            dismissLoadingDialog();
            cartManager.saveCart(cart);

            // The toast is shown only when the first message has text, and the screen closes
            // either way.
            if (cart.getMessages() != null && cart.getMessages().size() > 0 && cart.getMessages().get(0).getMessage() != null) {
                toast.setMessages(cart.getMessages());
                toast.show();
            }

            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void returnError(@NonNull MibevelError error) {
            // The loading dialog closes and the screen stays open, with the save button still
            // available.
            dismissLoadingDialog();
            showError(error);
        }
    };

    private void createToolbar() {
        setTitle(this.getResources().getString(R.string.title_activity_gift));
        setDisplayHomeAsUpEnabled(true);
    }
}
