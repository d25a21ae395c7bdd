/*
 * Runs a multi-step checkout whose step count, titles, fragments and completeness checks all come
 * from a CheckoutInterface. That interface is taken from the custom checkout module when it
 * returns one, and otherwise from a default CheckoutController. The current step index mStep is
 * the shared state. Every navigation callback from the checkout widget (click, next, previous,
 * jump to first incomplete) ends in updateStep. updateStep reports the step to ExternalApis,
 * refreshes the widget, sets the title and swaps the step fragment. Fragments can show a white
 * overlay that also blocks the back button while visible.
 */
package br.com.mibevel.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.base.checkout.CheckoutController;
import br.com.mibevel.base.interfaces.CheckoutBackgroundOverlay;
import br.com.mibevel.base.interfaces.CheckoutInterface;
import br.com.mibevel.base.widget.MibevelCheckoutController;
import br.com.mibevel.controller.Controller;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.CardController;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.utils.ui.MibevelBaseActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/*
	Classe para gerenciar o checkout da aplicação.
	Totalmente pautado no CheckoutInterface, que abstrai o número de etapas e o Fragment, Title etc de cada etapa.
*/

public class CheckoutActivity extends MibevelBaseActivity implements MibevelCheckoutController.Listener, CheckoutBackgroundOverlay {


	public static final String CHECKOUT_STEP = "CHECKOUT_STEP";

    public static final String RELOAD_CART = "RELOAD_CART";

    public static final String CREDIT_CARD = "CREDIT_CARD";

	/**
	 * Starts at 0 and is changed only by updateStep and previousStep, so it always matches the
	 * step last shown.
	 */
	private int mStep = 0;

	// *** Bloqueia o botão voltar enquanto o overlay estiver visível.
	private boolean preventBackButton = false;

	public CardController cardController;
	public MibevelCheckoutController controller;
	/**
	 * Assigned once in onCreate before the first updateStep call, which reads its titles and
	 * fragments.
	 */
	public CheckoutInterface checkoutInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout);
        setDisplayHomeAsUpEnabled(true);

        // The module call may return null or an unrelated object; only a CheckoutInterface is
        // kept, so anything else falls through to the default below.
        Object obj = Controller.createObjectJava(ModuleName.CUSTOM_CHECKOUT, "CreateCheckoutInstance", null);
		if (obj != null && obj instanceof CheckoutInterface) {
			checkoutInterface = (CheckoutInterface) obj;
		}

		if (checkoutInterface == null) {

		    checkoutInterface = new CheckoutController(this);
		}

		// The launching intent may open checkout at a later step; without the extra it starts at
		// 0.
		int step = getIntent().getIntExtra(CHECKOUT_STEP, 0);
		cardController = CardController.getInstance();
        controller = findViewById(R.id.checkout_controller);
        controller.setListener(this);
        // The widget needs both listener and interface before updateStep runs, because updateStep
        // calls controller.updateSteps.
        controller.setInterface(checkoutInterface);

        updateStep(step);
    }

	@Override
	public void onBackPressed() {
		if (preventBackButton)
			return;
		super.onBackPressed();
	}
	@Override
    public void setClickStep(int pos) {
        updateStep(pos);
    }

	@Override
    public void updateSteps() {
        controller.updateSteps();
    }

	@Override
	public void nextStep() {
		// Pre-increment raises mStep before it is passed on, e.g. step 1 becomes 2 and step 2 is
		// shown.
		updateStep(++mStep);
	}

	@Override
	public void lastStepPossible() {
		// Steps are scanned in order and the first one the cart does not satisfy is shown; if all
		// are complete, nothing changes.
		Cart cart = new CartManager(this).getCart();
		for (int i=0; i<checkoutInterface.totalSteps(); i++)
			if (!checkoutInterface.isStepComplete(i, cart)) {
				updateStep(Math.max(0, i));
				return;
			}
	}

	@Override
	public void previousStep() {
		// Clamped at 0, so going back from step 0 simply re-shows step 0.
		mStep = Math.max(mStep - 1, 0);
		updateStep(mStep);
	}

	private void updateStep(int step) {
		// The event is sent for the step being entered, before mStep is overwritten.
		registerEvents(step);

		mStep = step;
		// The widget reads the new step, so mStep must already be set.
		controller.updateSteps();

		/* Altere o título */
		setTitle(checkoutInterface.getStepTitle(step));
		setFragment(checkoutInterface.getStepFragment(step));

	}

	private void setFragment(final Fragment fragment) {
		// The transaction is wrapped in a callback handed to doWhenResumed instead of being
		// committed directly.
		doWhenResumed(new Function0<Unit>() {
			@Override
			public Unit invoke() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Replace keeps a single step fragment in the container at a time.
		fragmentTransaction.replace(R.id.checkout_container, fragment);
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		fragmentTransaction.commit();
				return null;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.checkout_container);
		// Results are routed to whichever step fragment currently fills the container.
		fragment.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void showOverlay() {
		findViewById(R.id.checkout_white_overlay).setVisibility(View.VISIBLE);
		preventBackButton = true;
	}

	@Override
	public void dismissOverlay() {
		findViewById(R.id.checkout_white_overlay).setVisibility(View.GONE);
		preventBackButton = false;
	}


	/**
	 * Steps 1, 2 and 3 each send their own checkout event; step 0 and any other index send
	 * nothing.
	 */
	private void registerEvents(int step) {
		switch (step) {
			case 1:
				ExternalApis.INSTANCE.checkoutPessoalData();
				break;
			case 2:
				ExternalApis.INSTANCE.checkoutAdressData();
				break;
			case 3:
				ExternalApis.INSTANCE.checkoutPaymentData();
				break;

			default:
				break;
		}
	}

}
