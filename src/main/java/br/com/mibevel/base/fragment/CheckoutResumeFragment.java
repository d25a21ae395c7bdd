/*
 * Shows the final checkout summary from the cached cart and places the order. The summary covers
 * totals, products (grouped by seller when there is more than one seller), coupon, delivery
 * address and freight, payment, gifts and employee code. Tapping finish sends PIX and AME payments
 * to a separate activity. Any other payment sends a PlaceOrder through CartService while an
 * animated progress button runs, and placeOrderReturn handles the reply. A successful order clears
 * and reloads the cart, then either redirects to a transparent-checkout URL or opens the order
 * view with the serialized order. Coupon, employee and cart reloads return through the
 * CartCallback fields, which save the cart and rebuild the screen with createScreen.
 */
package br.com.mibevel.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.PlaceOrderViewActivity;
import br.com.mibevel.base.R;
import br.com.mibevel.base.ResumeProductsActivity;
import br.com.mibevel.base.adapter.CheckoutResumeFreightBySellerAdapter;
import br.com.mibevel.base.adapter.CheckoutResumeProductsAdapter;
import br.com.mibevel.base.adapter.CheckoutResumeProductsBySellerAdapter;
import br.com.mibevel.base.dialog.BankSlipAlertDialog;
import br.com.mibevel.base.interfaces.CheckoutBackgroundOverlay;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.base.widget.MibevelCartPricesFooter;
import br.com.mibevel.base.widget.MibevelCheckoutController;
import br.com.mibevel.cart.manager.CartManager;
import br.com.mibevel.cart.manager.CartRepository;
import br.com.mibevel.cart.utils.CartAutoClientHelper;
import br.com.mibevel.cart.utils.CartConsumeMessages;
import br.com.mibevel.cart.utils.CartCouponHelper;
import br.com.mibevel.cart.widget.CartGiftsWidget;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.checkout.manager.CheckoutPaymentManager;
import br.com.mibevel.checkout.model.PaymentOptionViewModel;
import br.com.mibevel.checkout.presentation.digitalsPayment.DigitalsPaymentActivity;
import br.com.mibevel.checkout.presentation.resume.CheckoutResumePaymentAdapter;
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelManager;
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.ResponseMessageSwlModel;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.gift.interfaces.GiftDialogBuilder;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.enumeration.DigitalsPaymentType;
import br.com.mibevel.provider.model.CardController;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.Employee;
import br.com.mibevel.provider.model.FreightBySellerV2;
import br.com.mibevel.provider.model.Gift;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Order;
import br.com.mibevel.provider.model.PlaceOrder;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.saleschannel.controller.SalesChannelController;
import br.com.mibevel.saleschannel.model.SalesChannelSimple;
import br.com.mibevel.service.singleton.MibevelServiceConfig;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.MibevelBaseActivity;
import br.com.mibevel.utils.ui.MibevelBaseFragment;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;
import br.com.mibevel.utils.ui.formatter.DateFormatter;
import br.com.mibevel.utils.ui.formatter.PriceFormatter;
import br.com.mibevel.utils.ui.helper.KeyboardHelper;
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface;
import br.com.mibevel.utils.ui.widget.MibevelProgressButton;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.mercadopago.core.MercadoPagoCheckout;
import com.mercadopago.model.Payment;
import com.mercadopago.preferences.CheckoutPreference;
import com.mercadopago.preferences.DecorationPreference;
import com.mercadopago.util.JsonUtil;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

/**
 * The product adapters call back into this fragment to build the intent for the product list
 * activity and to open it for a seller's items.
 */
public class CheckoutResumeFragment extends MibevelBaseFragment
        implements CheckoutResumeProductsAdapter.IntentForResumeProductsActivity, CheckoutResumeProductsBySellerAdapter.Listener {

    /**
     * Request code checked in onActivityResult. A RESULT_OK under this code rebuilds the screen
     * from the repository's current cart.
     */
    private static final int BLOCKED_USER_RESULT = 456;
    /**
     * Acts as both the finish button and the progress bar shown while the order is placed. It is
     * protected so subclasses can reach it.
     */
    protected MibevelProgressButton finish;
    private CartManager cartManager;
    private View fragmentParent;
    private MibevelCartPricesFooter footer;
    private CardController cardController;
    private CartGiftsWidget giftLayout;
    /**
     * The selected payment option, set in init and refreshed on every showPayment. clickFinish
     * reads its type to choose between the digital payment screen and placing the order.
     */
    private PaymentOptionViewModel payment;
    /**
     * Serialized order handed to PlaceOrderViewActivity in getCartReturn. It is written after a
     * successful placeOrder reply or an accepted MercadoPago payment.
     */
    private String jsonOrder;
    /**
     * Keeps the order while the MercadoPago activity runs, so onActivityResult can serialize it
     * once the payment comes back.
     */
    private Order orderReturn;
    private MibevelCheckoutController.Listener checkoutListener;
    /**
     * Can be set before the view exists. onCreateView applies it after inflating, and
     * setDisableChangeAddress applies it at once when the view is already there.
     */
    private boolean disableChangeAddress = false;
    private TextView deliveryAddress;
    private TextView changeAddress;
    private TextView subtotalPrice;
    private TextView deliveryPrice;
    private TextView discountPrice;
    protected RelativeLayout discountLayout;
    private TextView changePayment;
    private RelativeLayout taxContainer;
    private TextView taxPrice;
    private RelativeLayout interestContainer;
    private TextView interestText;

    private TextView employeeName;
    private View employeeBlock;
    private RecyclerView productList;
    private ImageView deliveryTypeImage;
    private View employeeNameBlock;
    private View employeeRemoveButton;
    private EditText employeeCode;
    private View employeeCodeBlock;
    private View couponContainer;
    private View couponFilledContainer;
    private View couponAddContainer;
    private TextView couponCode;
    private View couponChangeButton;
    private View couponAddButton;
    private RecyclerView deliveryFreightView;
    private RecyclerView paymentList;
    private CheckoutResumePaymentAdapter paymentAdapter;
    /**
     * Freight groups per seller, recomputed by createScreen before any section is drawn.
     * showProducts and showAddress both read it.
     */
    private List<FreightBySellerV2> sellers;
    private SellerWhiteLabelManager sellerWhiteLabel = SellerWhiteLabelManager.Companion.getInstance();

    /**
     * The arguments bundle is left empty, because every value shown comes from the cart and card
     * singletons.
     */
    public static CheckoutResumeFragment newInstance() {
        Bundle args = new Bundle();
        CheckoutResumeFragment fragment = new CheckoutResumeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.onCreate(savedInstanceState);
        // Cart and card data come from shared singletons rather than arguments, so the summary
        // reflects whatever the earlier checkout steps stored there.
        cartManager = CartManager.INSTANCE;
        cardController = CardController.getInstance();
        // The hosting context must implement MibevelCheckoutController.Listener, or this cast
        // throws ClassCastException.
        checkoutListener = (MibevelCheckoutController.Listener) getContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics is initialized on every resume and disposed in onPause, so each visible period
        // gets its own session and screen event.
        ExternalApis.INSTANCE.initialize(getContext());
        ExternalApis.INSTANCE.sendScreen(getActivity(), getString(R.string.screen_name_checkout_resume));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides any keyboard left open by the employee code field before the fragment leaves the
        // screen.
        KeyboardHelper.hide(getContext(), employeeBlock);
        ExternalApis.INSTANCE.dispose(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view must be bound before init runs below, because createScreen writes into all of
        // these fields.
        fragmentParent = inflater.inflate(R.layout.fragment_checkout_resume, container, false);
        footer = (MibevelCartPricesFooter) fragmentParent.findViewById(R.id.cart_footer);
        finish = (MibevelProgressButton) fragmentParent.findViewById(R.id.go_to_paymenyt_button);
        deliveryAddress = (TextView) fragmentParent.findViewById(R.id.resume_delivery_address);
        changeAddress = (TextView) fragmentParent.findViewById(R.id.change_address);
        subtotalPrice = (TextView) fragmentParent.findViewById(R.id.resume_subtotal_price);
        discountPrice = (TextView) fragmentParent.findViewById(R.id.resume_discount_price);
        discountLayout = (RelativeLayout) fragmentParent.findViewById(R.id.resume_discount_container);
        deliveryPrice = (TextView) fragmentParent.findViewById(R.id.resume_delivery_price);
        changePayment = (TextView) fragmentParent.findViewById(R.id.change_payment);
        giftLayout = (CartGiftsWidget) fragmentParent.findViewById(R.id.container_gift);
        taxContainer = (RelativeLayout) fragmentParent.findViewById(R.id.tax_container);
        taxPrice = (TextView) fragmentParent.findViewById(R.id.resume_tax_price);
        interestContainer = (RelativeLayout) fragmentParent.findViewById(R.id.interest_container);
        interestText = (TextView) fragmentParent.findViewById(R.id.resume_interest_price);
        employeeName = (TextView) fragmentParent.findViewById(R.id.checkout_resume_employee_name);
        employeeBlock = fragmentParent.findViewById(R.id.checkout_resume_employee_container);
        productList = (RecyclerView) fragmentParent.findViewById(R.id.resume_checkout_products);
        deliveryTypeImage = (ImageView) fragmentParent.findViewById(R.id.delivery_type_image);
        employeeNameBlock = fragmentParent.findViewById(R.id.checkout_resume_employee_name_block);
        employeeRemoveButton = fragmentParent.findViewById(R.id.checkout_resume_remove_employee_button);
        employeeCode = fragmentParent.findViewById(R.id.checkout_resume_employee_code);
        employeeCodeBlock = fragmentParent.findViewById(R.id.checkout_resume_employee_code_block);
        couponContainer = fragmentParent.findViewById(R.id.resume_coupon_block);
        couponFilledContainer = fragmentParent.findViewById(R.id.resume_coupon_filled_block);
        couponAddContainer = fragmentParent.findViewById(R.id.resume_coupon_add_block);
        couponCode = (TextView) fragmentParent.findViewById(R.id.resume_coupon_value);
        couponChangeButton = fragmentParent.findViewById(R.id.resume_coupon_change);
        couponAddButton = fragmentParent.findViewById(R.id.resume_coupon_add_button);
        deliveryFreightView = (RecyclerView) fragmentParent.findViewById(R.id.resume_delivery_freight_by_seller);
        paymentList = fragmentParent.findViewById(R.id.checkout_resume_payment_list);
        // Gives the list an adapter straight away. showPayment swaps in a new one on each rebuild.
        paymentAdapter = new CheckoutResumePaymentAdapter(cardController, StoreConfig.getBoolean(ConfigurationEnum.shouldHideInstallmentsInCheckout));
        paymentList.setAdapter(paymentAdapter);
        paymentList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The layout manager refuses vertical scrolling, so the product list never scrolls by
        // itself.
        productList.setHasFixedSize(true);
        productList.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        // Fills the screen from the cached cart. It is called only after all views are bound and
        // before the listeners are attached.
        init();

        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickFinish();
            }
        });

        Methods.hideKeyboard(getContext(), finish);
        changeAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExternalApis.INSTANCE.sendClickEditAddressInCheckoutResume();
                // Calls previousStep twice to go back two checkout steps. The change-payment link
                // below goes back one.
                checkoutListener.previousStep();
                checkoutListener.previousStep();

            }
        });

        // Applies a disable flag that was set before the view was inflated.
        if (disableChangeAddress) {
            fragmentParent.findViewById(R.id.change_address_box).setVisibility(View.GONE);
            fragmentParent.findViewById(R.id.address_warning).setVisibility(View.GONE);
        }

        changePayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExternalApis.INSTANCE.sendClickEditAddressInCheckoutResume();
                checkoutListener.previousStep();
            }
        });

        // Opens the product list activity flagged with isGift, using the same intent builder as
        // the product adapters.
        giftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = intentForResumeProductsActivity();
                intent.putExtra("isGift", true);

                getActivity().startActivity(intent);
            }
        });

        employeeRemoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRemoveEmployeeClick();
            }
        });
        employeeCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits the code. Other actions return false so the default
                // editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // addEmployeeClick ignores an empty code, so pressing Done on an empty field
                    // does nothing apart from hiding the keyboard.
                    addEmployeeClick(employeeCode.getText().toString());
                    KeyboardHelper.hide(getContext(), employeeCode);
                    return true;
                }

                return false;
            }
        });

        // Both the add and the change coupon buttons finish the host activity through
        // backToCartScreen, leaving the summary.
        couponAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToCartScreen();
            }
        });

        couponChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToCartScreen();
            }
        });

        // The coupon title is replaced only by a non-empty configured text. Otherwise the layout's
        // own title stays.
        final String title = StoreConfig.getString(ConfigurationEnum.overrideCouponDefaultTitleText);
        if (title != null && !title.isEmpty()) {
            ((TextView) couponAddContainer.findViewById(R.id.resume_coupon_add_title)).setText(title);
        }

        deliveryFreightView.setLayoutManager(new LinearLayoutManager(getContext()));

        // For stores that only allow withdrawal, address changing is disabled and the labels are
        // switched. The delivery block then shows the selected sales channel's address and icon
        // instead of a shipping address.
        if (StoreConfig.getBoolean(ConfigurationEnum.hasOnlyWithdraw)) {
            final TextView addressTitle = fragmentParent.findViewById(R.id.label_address_title);
            setDisableChangeAddress(true);

            addressTitle.setText(R.string.delivery_address_title_section);
            changeAddress.setText(R.string.change_delivery_address_withdraw);

            final SalesChannelSimple salesChannel = SalesChannelController.INSTANCE.getSelectedSalesChannel();
            if (salesChannel != null) {
                deliveryAddress.setText(salesChannel.getAddress());
                if (!TextUtils.isEmpty(salesChannel.getIcon())) {
                    Glide.with(getContext())
                            .load(salesChannel.getIcon())
                            .into(deliveryTypeImage);
                    // Tints the loaded icon a fixed grey with SRC_IN, so only its shape is kept.
                    deliveryTypeImage.setColorFilter(Color.parseColor("#666666"), PorterDuff.Mode.SRC_IN);
                }
            }
        }

        return fragmentParent;
    }

    @Override
    public Intent intentForResumeProductsActivity() {
        return new Intent(getContext(), ResumeProductsActivity.class);
    }

    /**
     * The items travel to the activity as JSON made by Gson under the "CartItems" extra, with the
     * title under "ScreenTitleExtra".
     */
    @Override
    public void openProductList(@Nullable String title, @NonNull List<? extends CartItem> cartItems) {
        Intent intent = intentForResumeProductsActivity();
        intent.putExtra("ScreenTitleExtra", title);
        intent.putExtra("CartItems", new Gson().toJson(cartItems));
        startActivity(intent);
    }

    /**
     * Works before and after view creation. Without a view it only stores the flag for
     * onCreateView.
     */
    public void setDisableChangeAddress(boolean disableChangeAddress) {
        this.disableChangeAddress = disableChangeAddress;
        if (fragmentParent != null) {
            fragmentParent.findViewById(R.id.change_address_box).setVisibility(disableChangeAddress ? View.GONE : View.VISIBLE);
            fragmentParent.findViewById(R.id.address_warning).setVisibility(disableChangeAddress ? View.GONE : View.VISIBLE);
        }
    }

    //region Details
    private long finishAnimationStartTime = 0;
    /**
     * Bound to the main looper, so the animation runnables can touch the button from any posting
     * thread.
     */
    private final Handler finishAnimationHandler = new Handler(Looper.getMainLooper());
    // Eases the button progress towards 95% of its maximum over roughly thirty seconds
    private final Runnable finishAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            // Past 70% of the maximum the label changes to the still-processing text. With the
            // curve below this happens after about 7.9 seconds.
            if (finish.getProgress() > finish.getMax() * 0.7f) {
                finish.setText(R.string.checkout_label_still_processing_payment);
            }

            if (finish.getProgress() < finish.getMax() * 0.95f) {
                // Start minus now is the elapsed milliseconds as a negative number, which keeps
                // the exponent below negative.
                final Long runningTime = finishAnimationStartTime - System.currentTimeMillis();
                // percentage = 1 − e^(−4.6·t/30000). For example, t = 10000 ms gives 1 − e^(−1.53)
                // ≈ 0.78, and 95% is reached at about 19.5 seconds.
                final double percentage = 1.0 - Math.exp(runningTime * 4.6 / 30000.0);
                finish.setProgress((int) (finish.getMax() * percentage));
                // Reposts itself every 33 ms, about 30 frames a second. Once 95% is reached it
                // stops reposting, and the bar holds there until it is finalized or reset.
                finishAnimationHandler.postDelayed(this, 33);
            }
        }
    };

    /**
     * Disables the button first so a second tap cannot place another order while the request is in
     * flight.
     */
    protected void startFinishButtonAnimation() {
        finish.setEnabled(false);
        finish.setProgress(0);
        finish.setText(R.string.chackout_label_processing_payment);

        if (getActivity() instanceof CheckoutBackgroundOverlay) {
            ((CheckoutBackgroundOverlay) getActivity()).showOverlay();
        }
        // The start time is stored right before the first run, so the first computed progress is
        // close to zero.
        finishAnimationStartTime = System.currentTimeMillis();
        finishAnimationRunnable.run();
    }

    /**
     * Fills the bar to its maximum, then resets the button and runs exec. The easing runnable is
     * cancelled first so the two loops do not both set the progress.
     */
    private void finalizeFinishButtonAnimation(final Function0 exec) {
        finishAnimationHandler.removeCallbacks(finishAnimationRunnable);
        finish.setText(R.string.checkout_label_still_processing_payment);

        finishAnimationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The reset runs before exec, so the button is re-enabled and the overlay
                // dismissed before exec opens another screen or returns.
                if (finish.getProgress() >= finish.getMax()) {
                    resetFinishButtonAnimation();
                    exec.invoke();
                    return;
                }

                // Adds 1% of the maximum every 33 ms. With a maximum of 100 and the bar held at
                // 95, five ticks (about 165 ms after the first 20 ms delay) reach the end.
                finish.setProgress(finish.getProgress() + Float.valueOf(finish.getMax() * 0.01f).intValue());
                finishAnimationHandler.postDelayed(this, 33);
            }
        }, 20);
    }

    /**
     * Cancels any pending easing frame and restores the idle button. removeCallbacks does nothing
     * when nothing is queued, so every error path can call this.
     */
    private void resetFinishButtonAnimation() {
        finishAnimationHandler.removeCallbacks(finishAnimationRunnable);
        finish.setEnabled(true);
        finish.setProgress(0);
        finish.setText(R.string.close_order);

        if (getActivity() instanceof CheckoutBackgroundOverlay) {
            ((CheckoutBackgroundOverlay) getActivity()).dismissOverlay();
        }
    }
    //endregion

    protected void clickFinish() {
        // PIX and AME payments skip placeOrder entirely. The button animation is not started, and
        // the digital payment activity gets the payment type.
        if (payment != null && (payment.getType() == DigitalsPaymentType.PIX ||
                payment.getType() == DigitalsPaymentType.AME)) {
            final Intent intent = new Intent(getContext(), DigitalsPaymentActivity.class);
            intent.putExtra("TYPE_PAYMENT", payment.getType());
            startActivity(intent);
        } else {
            // The animation starts before the request so the button is already disabled when the
            // call goes out.
            startFinishButtonAnimation();

            PlaceOrder placeOrder = new PlaceOrder();
            placeOrder.setCartId(cartManager.getCartId());
            // The order carries the cart id and the cards held by the CardController singleton.
            placeOrder.setCreditCards(cardController.getArrayCards());

            // The reply arrives through the placeOrderReturn callback field, which handles both
            // success and error.
            CartService.getInstance(getContext()).placeOrder(placeOrder, placeOrderReturn);
        }
    }

    protected void init() {
        // Without a cached cart nothing is drawn, and payment stays null, so a finish tap goes
        // straight to placeOrder.
        if (cartManager.getCart() != null) {
            payment = getPaymentManager().getSelectedPaymentOption(cartManager.getCart());
            createScreen(cartManager.getCart());
        }
    }

    protected void createScreen(Cart cart) {
        // Must run before the show calls, since showProducts and showAddress read sellers.
        sellers = FreightBySellerV2.Companion.create(cart);

        showTotal(cart);
        showProducts(cart);
        showCoupon(cart);
        showAddress(cart);
        showPayment(cart);
        showGift(cart);
        showEmployee(cart);
    }

    private void showGift(Cart cart) {
        // The gift block is shown only when at least one available item is selected across all
        // gifts. For example, two gifts with no selected items count 0 and the block is hidden.
        if (cart == null || cart.getGifts() == null || cart.getGifts().size() == 0 || getGiftSelectedCount(cart.getGifts()) == 0) {
            giftLayout.setVisibility(View.GONE);
        } else {
            giftLayout.setVisibility(View.VISIBLE);
            giftLayout.setCart(cart);
        }
    }

    /**
     * Counts selected items across the available items of every gift. A selected item in each of
     * two gifts gives 2.
     */
    private int getGiftSelectedCount(List<Gift> gifts) {
        int selected = 0;
        for (Gift gift : gifts) {
            for (CartItem item : gift.getAvailableItems()) {
                if (item.isSelected()) {
                    selected++;
                }
            }
        }
        return selected;
    }

    private void showEmployee(Cart cart) {
        // The employee block is hidden when the store uses a webview checkout or has adding an
        // employee turned off.
        if (StoreConfig.getBoolean(ConfigurationEnum.hasWebviewCheckout) || !StoreConfig.getBoolean(ConfigurationEnum.HasAddEmployee)) {
            employeeBlock.setVisibility(View.GONE);
            return;
        }

        employeeBlock.setVisibility(View.VISIBLE);
        Employee employee = cart.getEmployee();
        // An employee counts as assigned only with both a name and a code. Otherwise the code
        // input is shown and cleared.
        if ((employee != null) && (!TextUtils.isEmpty(employee.getName())) && (!TextUtils.isEmpty(employee.getCode()))) {
            employeeNameBlock.setVisibility(View.VISIBLE);
            employeeRemoveButton.setVisibility(View.VISIBLE);
            employeeCodeBlock.setVisibility(View.GONE);
            employeeName.setText(employee.getName());
        } else {
            employeeNameBlock.setVisibility(View.GONE);
            employeeRemoveButton.setVisibility(View.GONE);
            employeeCodeBlock.setVisibility(View.VISIBLE);
            employeeCode.setText("");
        }
    }

    private void showPayment(@NonNull final Cart cart) {
        // Builds a fresh adapter on each rebuild. It then adds the main option, the special
        // gift-card option and the cart's gift cards, in that order, each only when present.
        paymentAdapter = new CheckoutResumePaymentAdapter(cardController, StoreConfig.getBoolean(ConfigurationEnum.shouldHideInstallmentsInCheckout));
        paymentList.setAdapter(paymentAdapter);
        // Refreshes the payment field as well, so clickFinish sees the option of the latest cart.
        payment = getPaymentManager().getSelectedPaymentOption(cart);
        if (payment != null) {
            paymentAdapter.addPayment(payment);
        }

        final PaymentOptionViewModel giftPaymentOption = getPaymentManager().getSelectedPaymentOptionBySpecialGiftCard(cart);
        if (giftPaymentOption != null) {
            paymentAdapter.addPayment(giftPaymentOption);
        }

        if (cart.getPayment() != null && cart.getPayment().getGiftCards() != null && cart.getPayment().getGiftCards().size() > 0) {
            paymentAdapter.addGiftCards(cart.getPayment().getGiftCards());
        }
    }

    protected void showAddress(Cart cart) {
        // The address text is replaced only when street, state, number and city are all non-empty.
        // Otherwise deliveryAddress keeps its earlier text, such as the sales channel address set
        // for withdraw-only stores.
        if (cart.getShipping().getSelectedAddress() != null &&
                !TextUtils.isEmpty(cart.getShipping().getSelectedAddress().getStreet()) &&
                !TextUtils.isEmpty(cart.getShipping().getSelectedAddress().getState()) &&
                !TextUtils.isEmpty(cart.getShipping().getSelectedAddress().getNumber()) &&
                !TextUtils.isEmpty(cart.getShipping().getSelectedAddress().getCity())
                ) {
            String complement;

            // A missing complement becomes an empty string, so the format still receives six
            // arguments.
            if (!TextUtils.isEmpty(cart.getShipping().getSelectedAddress().getComplement())) {
                complement = cart.getShipping().getSelectedAddress().getComplement();
            } else {
                complement = "";
            }

            deliveryAddress.setText(getResources().getString(R.string.format_address,
                    cart.getShipping().getSelectedAddress().getStreet(),
                    cart.getShipping().getSelectedAddress().getNumber(),
                    complement,
                    cart.getShipping().getSelectedAddress().getNeighborhood(),
                    cart.getShipping().getSelectedAddress().getCity(),
                    cart.getShipping().getSelectedAddress().getState()));

        }

        // The freight-by-seller list is refreshed even when the address text is left unchanged.
        deliveryFreightView.setAdapter(new CheckoutResumeFreightBySellerAdapter(sellers));

        deliveryPrice.setTextColor(StoreTheme.getInstance().getMibevelTheme().getPriceLabelColor().getFormattedColor());
        subtotalPrice.setTextColor(StoreTheme.getInstance().getMibevelTheme().getPriceLabelColor().getFormattedColor());
        discountPrice.setTextColor(StoreTheme.getInstance().getMibevelTheme().getPriceLabelColor().getFormattedColor());
        taxPrice.setTextColor(StoreTheme.getInstance().getMibevelTheme().getPriceLabelColor().getFormattedColor());
        interestText.setTextColor(StoreTheme.getInstance().getMibevelTheme().getPriceLabelColor().getFormattedColor());

        // Shipping, subtotal and discount are always written. The tax row below appears only for a
        // non-zero tax, which includes negative values.
        deliveryPrice.setText(PriceFormatter.format(cart.getTotalShipping()));
        subtotalPrice.setText(PriceFormatter.format(cart.getTotalOfProducts()));
        discountPrice.setText(PriceFormatter.format(cart.getDiscount()));

        if (cart.getTax() != 0) {
            taxContainer.setVisibility(View.VISIBLE);
            taxPrice.setText(PriceFormatter.format(cart.getTax()));
        } else {
            taxContainer.setVisibility(View.GONE);
        }
    }

    private void showCoupon(final Cart cart) {
        // A resource flag can remove the coupon section entirely, so the add and change buttons
        // are never shown.
        if (getContext().getResources().getBoolean(R.bool.MIBEVEL_DISABLE_COUPON_IN_CHECKOUT)) {
            couponContainer.setVisibility(View.GONE);
            return;
        }
        couponContainer.setVisibility(View.VISIBLE);
        // A null coupon, a null code and an empty code all show the add prompt. Any other code is
        // shown in the filled block.
        if (cart.getCoupon() == null || cart.getCoupon().getCode() == null || cart.getCoupon().getCode().isEmpty()) {
            couponAddContainer.setVisibility(View.VISIBLE);
            couponFilledContainer.setVisibility(View.GONE);
        } else {
            couponAddContainer.setVisibility(View.GONE);
            couponFilledContainer.setVisibility(View.VISIBLE);
            couponCode.setText(cart.getCoupon().getCode());
        }
    }

    private void showProducts(Cart cart) {
        // Exactly one seller gives a flat product list. Zero sellers or several sellers use the
        // grouped adapter.
        if (sellers.size() == 1) {
            productList.setAdapter(createProductAdapter(cart));
        } else {
            productList.setAdapter(createProductBySellerAdapter(cart, sellers));
        }
    }

    /**
     * Protected factories let subclasses supply their own product adapters. The fragment is passed
     * as the listener in both.
     */
    protected RecyclerView.Adapter createProductAdapter(Cart cart) {
        return new CheckoutResumeProductsAdapter(getActivity(), cart.getItems(), this);
    }

    protected RecyclerView.Adapter createProductBySellerAdapter(Cart cart, List<FreightBySellerV2> sellers) {
        return new CheckoutResumeProductsBySellerAdapter(sellers, this);
    }

    private void showTotal(Cart cart) {
        // The footer gets the whole cart for its price lines, with the installment line hidden.
        footer.setCart(cart);

        footer.hideInstallment();
    }

    //region Return cartManager/order
    public void getCartReturn(final Cart cart) {
        // A null cart fills and resets the button with a no-op, and the error toast appears at
        // once while the bar is still completing.
        if (cart == null) {
            finalizeFinishButtonAnimation(new Function0() {
                @Override
                public Object invoke() {
                    return null;
                }
            });
            Toast.makeText(getContext(), R.string.error_message_unexpected, Toast.LENGTH_LONG).show();
            return;
        }

        // Saves the new cart before the bar finishes, so the shared cart is already current when
        // the order view opens.
        cartManager.saveCart(cart);
        finalizeFinishButtonAnimation(new Function0() {
            @Override
            public Object invoke() {
                if (getActivity() instanceof MibevelToastInterface &&
                        cart.getMessages() != null &&
                        cart.getMessages().size() > 0) {
                    ((MibevelToastInterface) getActivity()).showToast(cart.getMessages());
                }
                // The launch runs through doWhenHaveContext, which passes a Context to the block,
                // rather than through a captured one.
                doWhenHaveContext(new Function1<Context, Unit>() {
                    @Override
                    public Unit invoke(Context context) {
                        final Intent intent = new Intent(context, PlaceOrderViewActivity.class);
                        intent.putExtra(PlaceOrderViewActivity.Companion.getORDER(), jsonOrder);
                        // CLEAR_TOP, together with finishing this activity, leaves the order view
                        // in place of the checkout screens.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();

                        return null;
                    }
                });
                return null;
            }
        });
    }

    /**
     * Handles a coupon result. It saves the cart, offers any gift the coupon unlocked, rebuilds
     * the screen and reports the first cart message.
     */
    public void addCouponReturn(Cart cart) {
        dismissLoadingDialog();

        if (cart != null) {
            cartManager.saveCart(cart);

            final Gift gift = CartCouponHelper.getGiftByCoupon(cart);
            if (gift != null) {
                // The gift dialog's callback rebuilds from the repository cart once the dialog is
                // done. The screen is also rebuilt from this cart straight after.
                GiftDialogBuilder.INSTANCE.open(getContext(), Collections.singletonList(gift), true, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        createScreen(CartRepository.Companion.getInstance().getCart());

                        return null;
                    }
                });
            }

            new CartConsumeMessages(this, cart);
            createScreen(cart);

            // Only the first cart message is shown, and only when its text is not null.
            if (cart.getMessages() != null &&
                    cart.getMessages().size() > 0 &&
                    cart.getMessages().get(0).getMessage() != null) {
                final MibevelDialog dialog = new MibevelDialog(getContext(), MibevelDialog.Type.ERROR);
                dialog.setTitle(R.string.title_oops);
                dialog.setDescription(cart.getMessages().get(0).getMessage());
                dialog.show();
            }
        }
    }

    public void placeOrderReturn(Order o) {
        // Keeps the button disabled while the response is processed. Each path below then resets
        // or finalizes the animation on its own.
        finish.setEnabled(false);

        // A null order, a null status, or a "Fail" status without a cart all reset the button and
        // show the generic error.
        if (o == null || o.getStatus() == null || (o.getStatus().equalsIgnoreCase("Fail") && o.getCart() == null)) {
            resetFinishButtonAnimation();
            Toast.makeText(getContext(), R.string.error_message_unexpected, Toast.LENGTH_LONG).show();
            return;
        }

        // Because "Fail" without a cart has already returned, this branch takes every non-"Fail"
        // status. The else branch takes "Fail" with a cart. The checks ignore case, so "fail" with
        // a cart goes to the else branch.
        if (!o.getStatus().equalsIgnoreCase("Fail") || o.getCart() == null) {
            if (hasTransparentCheckout(o)) {
                processTransparentCheckout(o);
            } else {
                // For a normal order the cart is cleared and reloaded, and the reload's success
                // goes through cartReturn to getCartReturn.
                CartRepository.Companion.getInstance().clearCart();
                CartRepository.Companion.getInstance().forceGetCart(new CartAutoClientHelper(
                        new ServiceObserver<Cart>(Cart.class) {
                            @Override
                            public void onSuccess(Cart cart) {
                                // When a white-label seller is active, its sales channel header is
                                // set again before the order view is opened.
                                if (sellerWhiteLabel.hasSellerWhiteLabel()) {
                                    setSellerWhiteLabel();
                                }
                                ExternalApis.INSTANCE.sendAddAddress(cart.getShipping().getAvailableAddresses());
                                // Passes the reloaded cart to getCartReturn, which finishes the
                                // bar and opens the order view using jsonOrder.
                                cartReturn.returnSuccess(cart);
                            }

                            @Override
                            public void onError(@NotNull MibevelError error) {
                                cartReturn.returnError(error);
                            }
                        }

                ));
                // Stores the serialized order that getCartReturn passes to the order view.
                jsonOrder = new Gson().toJson(o);
            }
        } else {
            // For a failed order with a cart, the server's cart is saved and its first non-empty
            // message is shown in an error dialog.
            resetFinishButtonAnimation();
            cartManager.saveCart(o.getCart());

            if (o.getCart().getMessages() != null && o.getCart().getMessages().size() > 0 &&
                    !TextUtils.isEmpty(o.getCart().getMessages().get(0).getMessage())) {
                final MibevelDialog dialog = new MibevelDialog(getContext(), MibevelDialog.Type.ERROR);
                dialog.setTitle(R.string.title_oops);
                dialog.setDescription(o.getCart().getMessages().get(0).getMessage());
                dialog.show();
            }
        }
    }

    /**
     * Sets the white-label sales channel header from the selected postal code and store. Both
     * callbacks ignore the result, and exceptions are only logged.
     */
    private void setSellerWhiteLabel() {
        try {
            sellerWhiteLabel.setHeaderSalesChannel(MibevelServiceConfig.getWhiteLabelSelectedPostalCode(), sellerWhiteLabel.getSellerWhiteLabelStore(), new ServiceObserver<ResponseMessageSwlModel>(ResponseMessageSwlModel.class) {
                @Override
                public void onSuccess(ResponseMessageSwlModel data) {

                }

                @Override
                public void onError(@NotNull MibevelError mibevelError) {
                }
            });
        } catch (Exception e) {
            Log.i("Error set swl", "error:" + e.toString());
        }
    }

    private boolean hasTransparentCheckout(Order order) {
        // A transparent checkout counts only when the object is present and its type is non-zero.
        return order.getTransparentCheckout() != null && order.getTransparentCheckout().getType() != 0;
    }

    private void processTransparentCheckout(final Order order) {
        final int type = order.getTransparentCheckout().getType();

        switch (type) {
            // Types 1 to 4 all go through the URL redirect. Any other non-zero type resets the
            // button and shows an error.
            case 1:
            case 2:
            case 3:
            case 4: {
                startTransparentUrlCheckout(order);
                break;
            }
            default: {
                resetFinishButtonAnimation();
                Toast.makeText(getContext(), R.string.error_message_unexpected, Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    /**
     * Clears and reloads the cart, then redirects to the splash module carrying the
     * transparent-checkout URL. A reload error resets the button and shows the error.
     */
    private void startTransparentUrlCheckout(final Order order) {
        final CartRepository cartRepository = CartRepository.Companion.getInstance();
        cartRepository.clearCart();
        cartRepository.forceGetCart(new CartAutoClientHelper(
                new ServiceObserver<Cart>(Cart.class) {
                    @Override
                    public void onSuccess(Cart data) {
                        ExternalApis.INSTANCE.sendAddAddress(data.getShipping().getAvailableAddresses());
                        final String url = order.getTransparentCheckout().getUrl();
                        // A null or empty URL still redirects to the splash module, just without a
                        // URI.
                        if ((url == null) || (url.isEmpty())) {
                            RedirectController.redirect(getContext(), ModuleName.SPLASH_SCREEN);
                        } else {
                            RedirectController.redirect(getContext(), ModuleName.SPLASH_SCREEN, Uri.parse(url));
                        }
                    }

                    @Override
                    public void onError(@NotNull MibevelError error) {
                        resetFinishButtonAnimation();
                        dismissLoadingDialog();
                        showError(error);
                    }
                }
        ));
    }

    /**
     * Resets the button and keeps the order for onActivityResult. It then starts the MercadoPago
     * checkout with the order's transparent-checkout id and the store's primary button colour.
     */
    private void startMercadoPagoCheckout(Order o) {
        resetFinishButtonAnimation();

        orderReturn = o;

        CheckoutPreference checkoutPreference = new CheckoutPreference(o.getTransparentCheckout().getId());

        // Without a configured public key the checkout is not started, and only a log line is
        // written.
        if (!TextUtils.isEmpty(StoreConfig.getKey(ConfigurationEnum.mercadoPagoPublicKey))) {
            DecorationPreference decorationPreference = new DecorationPreference.Builder().setBaseColor(StoreTheme.getInstance().getMibevelTheme().getButtonPrimaryColor().getFormattedColor()).build();
            new MercadoPagoCheckout.Builder()
                    .setActivity(getActivity())
                    .setPublicKey(StoreConfig.getKey(ConfigurationEnum.mercadoPagoPublicKey))
                    .setCheckoutPreference(checkoutPreference)
                    .setDecorationPreference(decorationPreference)
                    .startForPayment();
        } else {
            Log.i("sem publickey", "veio sem");
        }


    }

    /**
     * Removing an employee does nothing when the cart has none. Otherwise the current cart id is
     * set on it and the call's result goes to cartEmployeeReturn.
     */
    private void onRemoveEmployeeClick() {
        Employee employee = cartManager.getCart().getEmployee();
        if (employee == null) {
            return;
        }
        showLoadingDialog();
        employee.setCartId(cartManager.getCartId());
        CartService.getInstance(getContext()).removeEmployee(employee, cartEmployeeReturn);
    }

    /**
     * Empty codes are ignored. The code is sent as typed, without trimming.
     */
    private void addEmployeeClick(final String code) {
        if (code.isEmpty()) {
            return;
        }

        Employee employee = new Employee();
        employee.setCartId(cartManager.getCartId());
        employee.setCode(code);
        showLoadingDialog();
        CartService.getInstance(getContext()).addEmployee(employee, new CartCallback.CartReturn() {
            @Override
            public void returnSuccess(@NotNull Cart cart) {
                ExternalApis.INSTANCE.addEmployee(code);
                // A success that carries messages is treated as a rejection. The cart is saved,
                // the first message is shown, and focus and the keyboard return to the code field
                // when the dialog closes.
                if (cart.getMessages() != null && cart.getMessages().size() > 0) {
                    dismissLoadingDialog();
                    cartManager.saveCart(cart);
                    final MibevelError e = cart.getMessages().get(0);
                    MibevelDialog dialog = new MibevelDialog(getContext(), MibevelDialog.Type.ERROR);
                    dialog.setTitle(e.getMessage());
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            employeeCode.requestFocus();
                            KeyboardHelper.show(getContext(), employeeCode);
                        }
                    });

                    // The shown message is taken off the cart's message list before the dialog
                    // opens.
                    cart.getMessages().remove(0);
                    dialog.show();

                    return;
                }
                // A success without messages follows the shared employee path, which saves the
                // cart and rebuilds the screen.
                cartEmployeeReturn.returnSuccess(cart);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                cartEmployeeReturn.returnError(error);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a MercadoPago payment result with a non-empty status other than "rejected"
        // continues the order. It reloads the cart through cartReturn and serializes the kept
        // order for the order view.
        if (requestCode == MercadoPagoCheckout.CHECKOUT_REQUEST_CODE) {
            if (resultCode != MercadoPagoCheckout.PAYMENT_DATA_RESULT_CODE
                    && resultCode == MercadoPagoCheckout.PAYMENT_RESULT_CODE) {
                // The customer finished the checkout flow, so grab the result and carry on with the flow
                String paymentJson = data.getStringExtra("payment");
                Payment payment = JsonUtil.getInstance().fromJson(paymentJson, Payment.class);

                if (payment != null && (!TextUtils.isEmpty(payment.getStatus())) && !payment.getStatus().equalsIgnoreCase("rejected")) {
                    Log.i("retorno mercadopago", "Feito");
                    showLoadingDialog();
                    CartService.getInstance(getContext()).getCart(new Cart(), cartReturn);
                    jsonOrder = new Gson().toJson(orderReturn);
                }
            }
        } else if (requestCode == BLOCKED_USER_RESULT) {
            // Rebuilds the summary after the blocked-user screen returns OK, when the repository
            // still has a cart.
            if (resultCode == Activity.RESULT_OK) {
                Cart cart = CartRepository.Companion.getInstance().getCart();
                if (cart != null) {
                    createScreen(cart);
                }
            }
        } else {
            Log.i("retorno mercadopago", "outro request");
        }
    }

    /**
     * Shows the fixed MercadoPago error dialog.
     */
    public void mercadoPagoErro() {
        final MibevelDialog dialog = new MibevelDialog(getContext(), MibevelDialog.Type.ERROR);
        dialog.setTitle(R.string.title_oops);
        dialog.setDescription(getString(R.string.error_mercado_pago_description));
        dialog.show();
    }

    /**
     * Shared by adding and removing an employee. Success saves the cart, consumes its messages and
     * rebuilds the screen, and error shows the failure.
     */
    final CartCallback.CartReturn cartEmployeeReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(@NotNull Cart cart) {
            dismissLoadingDialog();
            cartManager.saveCart(cart);
            // The host activity must be a MibevelBaseActivity. A detached fragment throws
            // NullPointerException here.
            new CartConsumeMessages((MibevelBaseActivity) Objects.requireNonNull(getActivity()), cart);
            createScreen(cart);
        }

        @Override
        public void returnError(@NotNull MibevelError error) {
            dismissLoadingDialog();
            showError(error);
        }
    };

    /**
     * Used by the cart reloads after an order. Success leads to getCartReturn, and error resets
     * the button before showing the error.
     */
    CartCallback.CartReturn cartReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(@NonNull Cart cart) {
            getCartReturn(cart);
        }

        @Override
        public void returnError(@NonNull MibevelError error) {
            resetFinishButtonAnimation();
            dismissLoadingDialog();
            showError(error);
        }
    };


    /**
     * Coupon callback that passes success to addCouponReturn. Error dismisses the loading dialog
     * and shows the error.
     */
    CartCallback.CartReturn addCouponReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(@NonNull Cart cart) {
            addCouponReturn(cart);
        }

        @Override
        public void returnError(@NonNull MibevelError error) {
            dismissLoadingDialog();
            showError(error);
        }
    };

    /**
     * Receives the placeOrder reply started in clickFinish. Every error resets the button and
     * dismisses the loading dialog first.
     */
    CartCallback.OrderReturn placeOrderReturn = new CartCallback.OrderReturn() {
        @Override
        public void returnSuccess(@NonNull Order order) {
            placeOrderReturn(order);
        }

        @Override
        public void returnError(@NonNull MibevelError error) {
            resetFinishButtonAnimation();
            dismissLoadingDialog();

            // Error code 304 opens the bank slip alert with the start date of the first freight's
            // selected delivery window, formatted date-only, or an empty string when that date is
            // empty.
            if (error.getCode() == 304) {
                final String rawStartDate = CartManager.INSTANCE.getCart().getShipping().getAvailableFreights().get(0).getSelectedDeliveryWindows().getStartDate();
                final String startDate;
                if (!TextUtils.isEmpty(rawStartDate)) {
                    final Date date = DateFormatter.parse(rawStartDate);
                    startDate = DateFormatter.format(getContext(), date, DateFormatter.Type.DATE_ONLY);
                } else {
                    startDate = "";
                }
                final BankSlipAlertDialog dialog = new BankSlipAlertDialog(getContext(), error.getMessage(), startDate, checkoutListener);
                dialog.show();
            } else {
                showError(error);
            }
        }
    };

    //endregion

    private void backToCartScreen() {
        // Finishing the host activity leaves the checkout summary. Both coupon buttons use this
        // path.
        getActivity().finish();
    }

    /**
     * Every payment lookup goes through this shared CheckoutPaymentManager instance.
     */
    private CheckoutPaymentManager getPaymentManager() {
        return CheckoutPaymentManager.Companion.getInstance();
    }
}
