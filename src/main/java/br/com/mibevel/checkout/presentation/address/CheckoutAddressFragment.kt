/*
 * Runs the checkout address step. It shows the client's saved addresses in a paged carousel and
 * selects an address only after the pager has rested on a card for one second. It also shows
 * whichever freight layout the presenter picks. The fragment is the passive view of
 * CheckoutAddressContract: user actions go to the presenter, and the presenter calls back into the
 * show, hide and open methods. The pending Runnable in addressLazyChange is shared state that
 * blocks the add, edit and next clicks. It is cancelled on drag, on pause and when the list is
 * reloaded.
 */
package br.com.mibevel.checkout.presentation.address

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import br.com.mibevel.base.R
import br.com.mibevel.base.widget.MibevelCartPricesFooter
import br.com.mibevel.base.widget.MibevelUnavailableProductsView
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.checkout.presentation.address.freight.CheckoutAddressSelectFreightContract
import br.com.mibevel.checkout.presentation.address.freight.CheckoutAddressSelectFreightView
import br.com.mibevel.checkout.presentation.address.products.CheckoutAddressProductsByFreightActivity
import br.com.mibevel.checkout.presentation.address.seller.CheckoutAddressSelectFreightBySellerActivity
import br.com.mibevel.checkout.presentation.base.CheckoutBaseFragment
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.FreightByGroup
import br.com.mibevel.provider.model.FreightBySellerV2
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.getPx
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.isVisible
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.extensions.scrollVerticalTo
import br.com.mibevel.utils.ui.extensions.visible

class CheckoutAddressFragment : CheckoutBaseFragment(), CheckoutAddressContract.View,
													  CheckoutAddressAdapter.Listener,
													  CheckoutAddressSellerFreightGroupAdapter.Listener {

	/**
	 * Request codes passed to RedirectController. Only REQUEST_LOGIN is matched in
	 * onActivityResult; the add and edit codes fall through to super.
	 */
	companion object {
		private const val REQUEST_LOGIN = 337
		private const val REQUEST_ADD_ADDRESS = 338
		private const val REQUEST_EDIT_ADDRESS = 339

		fun newInstance() : CheckoutAddressFragment {
			return CheckoutAddressFragment()
		}
	}

	private lateinit var addressEmptyPlaceHolder: View
	/**
	 * Holds the pending delayed address selection. While it is non-null, isWaitingAddressChange
	 * reports true and the add, edit and next clicks are ignored.
	 */
	internal var addressLazyChange: Runnable? = null
	private lateinit var addressListPager: ViewPager
	private lateinit var bank_slip_alert: LinearLayout
	private lateinit var cartFooter: MibevelCartPricesFooter
	/**
	 * True only while setAddressList repopulates the pager, so the programmatic page changes
	 * return early in onPageSelected instead of scheduling a selection.
	 */
	internal var disableAddressChangeTrigger = false
	private var disableEditAddress = false
	private lateinit var freightBySellerList: RecyclerView
	private lateinit var freightView: CheckoutAddressSelectFreightView
	private lateinit var scrollView: NestedScrollView
	private lateinit var unavailableProduct: MibevelUnavailableProductsView
	/**
	 * Built with this view. showFreightForSeller casts it to
	 * CheckoutAddressSelectFreightContract.Listener, so any replacement presenter must implement
	 * that interface as well.
	 */
	internal var presenter: CheckoutAddressContract.Presenter = CheckoutAddressPresenter(this)
	internal val addressAdapter by lazy { CheckoutAddressAdapter(this) }
	/**
	 * The same handler is used by both scheduling paths and by cancelAddressChangeDelayed.
	 * removeCallbacks only finds a Runnable posted on this handler.
	 */
	internal val handler by lazy { Handler() }
	private val freightBySellerAdapter by lazy { CheckoutAddressSellerFreightGroupAdapter(this) }

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.fragment_checkout_address_refactor, container, false)

		addressListPager = view.findViewById(R.id.checkout_address_list_pager)
		addressEmptyPlaceHolder = view.findViewById(R.id.checkout_address_placeholder)
		unavailableProduct = view.findViewById(R.id.checkout_address_unavailable_freight_for_some_products)
		bank_slip_alert = view.findViewById(R.id.layout_checkout_address_slip_bank_alert)
		cartFooter = view.findViewById(R.id.checkout_address_cart_footer)
		freightView = view.findViewById(R.id.checkout_address_freight_view)
		freightBySellerList = view.findViewById(R.id.checkout_address_freight_by_seller_list)
		scrollView = view.findViewById(R.id.checkout_address_scroll)

		addressListPager.adapter = addressAdapter
		addressListPager.pageMargin = getPx(16)
		// Center the current address card inside the pager
		addressListPager.post {
			// Runs in post because the pager width is zero until layout. For example, a 1080 px
			// pager with 800 px items gets 140 px of padding on each side, which centres the card
			// and lets its neighbours show at the edges.
			val paddingHorizontal = (addressListPager.width - context!!.resources.getDimensionPixelSize(R.dimen.checkout_address_container_item_width)) / 2
			addressListPager.setPadding(paddingHorizontal, 0, paddingHorizontal, 0)
		}
		addressListPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
			override fun onPageScrollStateChanged(state: Int) {
				// Starting a drag drops any pending selection, so swiping past several cards never
				// selects an intermediate one.
				if(state == ViewPager.SCROLL_STATE_DRAGGING) {
					cancelAddressChangeDelayed()
				}
			}

			override fun onPageSelected(position: Int) {
				if(disableAddressChangeTrigger) {
					return
				}

				// Replaces any earlier pending selection, so only the last settled page counts. If
				// pages 1 and then 2 are selected within a second, only page 2's address reaches
				// the presenter.
				cancelAddressChangeDelayed()

				// Select the address only after the pager has rested on it for a second
				val selectedAddress = addressAdapter.addresses[position]
				addressLazyChange = Runnable {
					presenter.selectAddress(selectedAddress)

					// Clearing the field once it has fired lets isWaitingAddressChange return
					// false again, which re-enables the clicks.
					addressLazyChange = null
				}
				handler.postDelayed(addressLazyChange!!, 1000L)
			}

			override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

			}
		})

		// Copies the flag once, when the view is created. A later change to disableEditAddress
		// does not reach the adapter.
		addressAdapter.disableEditAddress = disableEditAddress

		freightBySellerList.layoutManager = LinearLayoutManager(context)
		freightBySellerList.adapter = freightBySellerAdapter

		view.findViewById<View>(R.id.checkout_address_add_address).setOnClickListener { onAddAddressClick() }
		view.findViewById<View>(R.id.btn_next).setOnClickListener { onNextClick() }
		unavailableProduct.setRemoveProductsButtonClickListener { onRemoveProductsWithoutFreightClick() }

		// The alert appears only when the store configuration string is non-empty, and its text is
		// rendered as HTML.
		if(!TextUtils.isEmpty(StoreConfig.getString(ConfigurationEnum.bankSlipLessTwoDaysInformer))) {
			bank_slip_alert.visible()
			view.findViewById<TextView>(R.id.container_checkout_address_slip_bank_text).text = Html.fromHtml(StoreConfig.getString(ConfigurationEnum.bankSlipLessTwoDaysInformer))
		}

		// Called last, so any view callback from the presenter finds every lateinit field already
		// assigned.
		presenter.init()

		return view
	}

	override fun onResume() {
		super.onResume()

		// Reloads on every resume, including the return from the add and edit address screens,
		// whose results are not handled in onActivityResult.
		presenter.reload()
		checkoutController.updateSteps()

		activity?.let {
			ExternalApis.initialize(it)
			ExternalApis.sendScreen(it, getString(R.string.screen_name_checkout_address))
		}
	}

	override fun onPause() {
		this.context?.let {
			ExternalApis.dispose(it)
		}

		// A pending selection is dropped rather than fired while the fragment is paused.
		cancelAddressChangeDelayed()

		super.onPause()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		when(requestCode) {
			REQUEST_LOGIN -> {
				if(resultCode == Activity.RESULT_OK) {
					// After a successful login, repeats the add-address check that had required
					// login.
					presenter.checkToAddAddress()
				}
			}

			else         -> {
				super.onActivityResult(requestCode, resultCode, data)
			}
		}
	}

	override fun showEmptyAddressList() {
		addressEmptyPlaceHolder.visible()
		addressListPager.gone()
	}

	override fun setAddressList(addresses: List<ClientAddress>, selected: Int) {
		addressEmptyPlaceHolder.gone()
		addressListPager.visible()

		// Resetting the adapter and calling setCurrentItem can trigger onPageSelected. This flag
		// makes those calls return early instead of scheduling a selection.
		this.disableAddressChangeTrigger = true

		addressAdapter.addresses = addresses
		addressAdapter.selected = selected
		addressAdapter.notifyDataSetChanged()

		addressListPager.adapter = addressAdapter

		cancelAddressChangeDelayed()
		// If selected is a valid index, the pager jumps there without animation and nothing is
		// scheduled. If it is -1 and the list is non-empty, the first address is selected after
		// one second. Any other value, such as -1 with an empty list or 5 with three items,
		// selects nothing.
		if(selected in addresses.indices) {
			addressListPager.setCurrentItem(selected, false)
		} else if(selected == -1 && addresses.isNotEmpty()) {
			val selectedAddress = addressAdapter.addresses[0]
			this.addressLazyChange = Runnable {
				presenter.selectAddress(selectedAddress)

				addressLazyChange = null
			}

			handler.postDelayed(addressLazyChange!!, 1000L)
		}

		this.disableAddressChangeTrigger = false
	}

	override fun hideFreight() {
		unavailableProduct.gone()
		freightView.gone()
		freightBySellerList.gone()
	}

	override fun showUnavailableFreightForProducts(products: List<CartItem>) {
		unavailableProduct.visible()
		freightView.gone()
		freightBySellerList.gone()

		unavailableProduct.setUnavailableProductsList(products)
	}

	override fun showFreightForSeller(freight: FreightByGroup) {
		unavailableProduct.gone()
		freightView.visible()
		freightBySellerList.gone()

		// This cast throws if the presenter does not implement the freight listener contract.
		freightView.setListener(presenter as CheckoutAddressSelectFreightContract.Listener)
		freightView.setFreight(freight)
	}

	override fun showFreightBySeller(freight: List<FreightBySellerV2>) {
		unavailableProduct.gone()
		freightView.gone()
		freightBySellerList.visible()

		freightBySellerAdapter.setFreights(freight)
	}

	override fun openAddAddress(address: ClientAddress?) {
		// Same module and call as openEditAddress. The only differences are the request code and
		// the Pair's second value, which is false here and true there.
		RedirectController.redirect(activity!!, ModuleName.REGISTER_ADDRESS, REQUEST_ADD_ADDRESS, address to false)
	}

	override fun openEditAddress(address: ClientAddress) {
		RedirectController.redirect(activity!!, ModuleName.REGISTER_ADDRESS, REQUEST_EDIT_ADDRESS, address to true)
	}

	override fun showRequireLoginToAddAddress() {
		val dialog = MibevelDialog(context, MibevelDialog.Type.ERROR)
		dialog.setTitle(R.string.title_oops)
		dialog.setDescription(R.string.error_login_add_address)
		dialog.setOkText(R.string.label_do_login_dialog_ok)
		dialog.setOnOkClickListener {
			dialog.dismiss()
			// This is the only login redirect that passes REQUEST_LOGIN, so only this path resumes
			// adding an address when the result comes back. The edit-login dialog passes no
			// request code.
			RedirectController.redirect(activity!!, ModuleName.LOGIN, REQUEST_LOGIN)
		}
		dialog.setOnCancelClickListener { dialog.dismiss() }
		dialog.show()
	}

	override fun showRequireLoginToEditAddress() {
		val dialog = MibevelDialog(context, MibevelDialog.Type.ERROR)
		dialog.setTitle(R.string.title_oops)
		dialog.setDescription(R.string.error_address_login)
		dialog.setOkText(R.string.label_do_login_dialog_ok)
		dialog.setOnOkClickListener {
			dialog.dismiss()
			RedirectController.redirect(activity!!, ModuleName.LOGIN)
		}
		dialog.setOnCancelClickListener { dialog.dismiss() }
		dialog.show()
	}

	override fun updateCartFooter(cart: Cart) {
		cartFooter.setCart(cart)
	}

	override fun onClickSeeProducts(group: FreightByGroup) {
		val intent = Intent(context, CheckoutAddressProductsByFreightActivity::class.java)
		intent.putJsonExtra("ExtraFreightByGroup", group)
		startActivity(intent)
	}

	override fun onClickAddress(address: ClientAddress) {
		// Ignored while a selection is pending, so the editor never opens for a card that is about
		// to be replaced as the selected address.
		if(!disableEditAddress && !isWaitingAddressChange()) {
			presenter.checkToEditAddress(address)
		}
	}

	override fun onClickChangeFreight(freight: FreightBySellerV2) {
		val intent = Intent(context, CheckoutAddressSelectFreightBySellerActivity::class.java)
		intent.putJsonExtra("ExtraFreightBySeller", freight)
		startActivity(intent)
	}

	override fun onClickSeeProducts(freight: FreightBySellerV2) {
		val intent = Intent(context, CheckoutAddressProductsByFreightActivity::class.java)
		intent.putJsonExtra("ExtraFreightBySeller", freight)
		startActivity(intent)
	}

	private fun onNextClick() {
		// Ignored while a selection is pending, so validation does not run against the cart's
		// previous address.
		if(isWaitingAddressChange()) {
			return
		}

		if(isValid()) {
			goToNextStep()
		}
	}

	private fun onAddAddressClick() {
		if(isWaitingAddressChange()) {
			return
		}

		presenter.checkToAddAddress()
	}

	/**
	 * Safe to call when nothing is pending. It also clears the field, which ends the waiting
	 * state.
	 */
	internal fun cancelAddressChangeDelayed() {
		this.addressLazyChange?.let {
			handler.removeCallbacks(it)
			this.addressLazyChange = null
		}
	}

	private fun isWaitingAddressChange(): Boolean {
		return this.addressLazyChange != null
	}

	private fun onRemoveProductsWithoutFreightClick() {
		presenter.removeProductsWithoutFreight()
	}

	private fun showErrorDialog(@StringRes message: Int) {
		val dialog = MibevelDialog(context, MibevelDialog.Type.ERROR)
		dialog.setTitle(R.string.title_oops)
		dialog.setDescription(message)
		dialog.show()
	}

	/**
	 * Checks run in order, and the first failure shows a dialog and returns false. A layout only
	 * counts if it is visible, so the result depends on which of the show or hide methods ran
	 * last.
	 */
	private fun isValid(): Boolean {
		// Fails when the cart, its shipping, the selected address or that address's number is
		// null.
		if(CartManager.getCart()?.shipping?.selectedAddress?.number == null) {
			showErrorDialog(R.string.dialog_checkout_address_empty_address_error)
			return false
		}

		if(addressEmptyPlaceHolder.isVisible()) {
			showErrorDialog(R.string.dialog_checkout_address_empty_address_error)
			return false
		}

		if(unavailableProduct.isVisible()) {
			showErrorDialog(R.string.dialog_checkout_address_unavailable_products_error)
			scrollView.scrollVerticalTo(unavailableProduct, true)

			return false
		}

		// When the single freight view is shown, it alone decides the result. On failure, the
		// screen scrolls to the invalid part, if any, before the view shows its own dialog.
		if(freightView.isVisible()) {
			if(freightView.isValid()) {
				return true
			}

			freightView.getInvalidView()?.let {
				scrollView.scrollVerticalTo(it, true)
			}

			freightView.showInvalidDialog()
			return false
		}

		if(freightBySellerList.isVisible()) {
			if(freightBySellerAdapter.isValid()) {
				return true
			}

			// Scrolls only when the invalid row is laid out, because findViewByPosition returns
			// null for rows not currently attached.
			val invalidPosition = freightBySellerAdapter.getInvalidPosition()
			if(invalidPosition >= 0) {
				freightBySellerList.layoutManager?.findViewByPosition(invalidPosition)?.let {
					scrollView.scrollVerticalTo(it, true)
				}
			}

			showErrorDialog(R.string.dialog_checkout_address_seller_without_freight_error)
			return false
		}

		// Reached when no freight layout is visible, for example after hideFreight. The step is
		// then refused without showing any dialog.
		return false
	}
}
