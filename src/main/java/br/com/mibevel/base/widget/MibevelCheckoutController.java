/*
 * Draws a horizontal step bar for a checkout flow, with one icon per step reported by a
 * CheckoutInterface and a divider between consecutive icons, all tinted with the store theme's
 * navigation-bar colors. setInterface builds the icons. updateSteps then reads the current cart
 * and marks steps complete, enabling each next step only while every earlier step is complete.
 * Icon clicks pass the step index to the Listener given through setListener. Icons start disabled
 * at half alpha until updateSteps runs.
 */
package br.com.mibevel.base.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.mibevel.base.R;
import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.base.interfaces.CheckoutInterface;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.MibevelTheme;
import br.com.mibevel.service.singleton.StoreTheme;

import java.util.ArrayList;

public class MibevelCheckoutController extends LinearLayout {

    public static final float ALPHA_DISABLE = 0.5F;
    public static final float ALPHA_ENABLE = 1F;
    /**
     * Resolved once, at construction. In edit mode a mocked theme replaces the store singleton.
     */
    private final MibevelTheme theme = this.isInEditMode() ? StoreTheme.getMockedTheme(): StoreTheme.getInstance().getMibevelTheme();
    private LinearLayout mParent;
    private Listener mListener;
    private CheckoutInterface mInterface;
    private ArrayList<ImageView> mIcons = new ArrayList<>();
    /**
     * Holds one entry fewer than mIcons, and divisor i sits between icon i and icon i+1, which is
     * the index updateSteps relies on.
     */
    private ArrayList<View> mDivisors = new ArrayList<>();

    public MibevelCheckoutController(Context context) {
        super(context);
        init();
    }

    public MibevelCheckoutController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MibevelCheckoutController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // mParent is the inner layout that createIcon appends icons and dividers to, and it is
        // distinct from this view.
        mParent = (LinearLayout) inflate(getContext(), R.layout.widget_checkout_controller, this).findViewById(R.id.widget_checkout_layout);
        mParent.setBackgroundColor(theme.getNavigationBarColor().getFormattedColor());
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setInterface(CheckoutInterface steps) {
        mInterface = steps;
        createIcons();
    }

    private void createIcons() {
        if (mInterface == null) return;

        for(int i = 0; i < mInterface.totalSteps(); i++) {
            createIcon(i, mInterface.totalSteps());
        }

        mParent.invalidate();
    }

    private void createIcon(final int step, int countSteps) {
        // Inflated with attachToRoot false, so it gets layout params from mParent without being
        // added yet; addView below adds it in step order.
        ImageView icon = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.widget_checkout_controller_icon, mParent, false);

        Drawable drawable = mInterface.getStepDrawable(step);
        if (drawable != null) {
            // SRC_IN keeps the drawable's shape and alpha but replaces its color with the theme's
            // item color.
            drawable.setColorFilter(theme.getNavigationBarItensColor().getFormattedColor(), PorterDuff.Mode.SRC_IN);
        }

        icon.setImageDrawable(drawable);
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.setClickStep(step);
            }
        });
        // Every icon starts disabled, unclickable and dimmed, and updateSteps later decides which
        // ones to enable.
        icon.setClickable(false);
        icon.setEnabled(false);
        icon.setSelected(false);
        icon.setAlpha(ALPHA_DISABLE);
        mIcons.add(icon);
        mParent.addView(icon);

        // Dividers go only between steps, so 4 steps produce 3 dividers.
        if (step + 1 < countSteps) {
            View divisor = LayoutInflater.from(getContext()).inflate(R.layout.widget_checkout_controller_divisor, mParent, false);
            divisor.setBackgroundColor(theme.getNavigationBarItensColor().getFormattedColor());
            divisor.setAlpha(ALPHA_DISABLE);
            mDivisors.add(divisor);
            mParent.addView(divisor);
        }
    }

    public void updateSteps() {
        if (mInterface == null) return;

        // A fresh CartManager reads the cart on each call, and every isStepComplete check receives
        // that cart.
        Cart cart = new CartManager(getContext()).getCart();

        // The first step (cart) always starts enabled
        if (mIcons.size() >= 1) {
            mIcons.get(0).setEnabled(true);
            mIcons.get(0).setClickable(true);
            mIcons.get(0).setAlpha(ALPHA_ENABLE);
        }

        // lastDone chains completion, so a step is selected only if it and every earlier step are
        // complete.
        boolean lastDone = true;

        for (int i = 0; i < mIcons.size(); i++) {
            ImageView icon = mIcons.get(i);
            // For example, if isStepComplete returns true, false, true, the icons end up selected,
            // not selected, not selected, even though the third step reports complete.
            icon.setSelected(lastDone && mInterface.isStepComplete(i, cart));
            lastDone = icon.isSelected();

            if (i + 1 < mIcons.size()) {
                View divisor = mDivisors.get(i);
                // Divider i and icon i+1 follow whether step i and all earlier steps are done. In
                // the example above, icon 1 is enabled and icon 2 stays dimmed and disabled.
                divisor.setAlpha(lastDone ? ALPHA_ENABLE : ALPHA_DISABLE);
                mIcons.get(i + 1).setEnabled(lastDone);
                mIcons.get(i + 1).setClickable(lastDone);
                mIcons.get(i + 1).setAlpha(lastDone ? ALPHA_ENABLE : ALPHA_DISABLE);
            }
        }

        // The first step is only clickable once it is complete
        if (mIcons.size() >= 1) {
            // The first icon stays enabled and at full alpha, but it is clickable only once its
            // own step is complete.
            if (!mIcons.get(0).isSelected()) {
                mIcons.get(0).setClickable(false);
            }
        }
    }

    public interface Listener {
        void setClickStep(int i);

        void previousStep();

        void nextStep();

        void lastStepPossible();

        void updateSteps();
    }

}
