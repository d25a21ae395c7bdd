/*
 * Keeps one shared list of tracking back ends and sends every analytics event to each of them in
 * list order, so callers make one call instead of one per back end. The list is filled the first
 * time the object is used: Firebase is initialised, the Facebook and Firebase Analytics
 * controllers add their implementation if enabled, and then each name in modules is asked for a
 * controller. Since the object implements ExternalApisInterface itself, every override passes its
 * arguments unchanged to each entry and adds no logic of its own. reInit rebuilds the list from
 * scratch and injectApi appends to it. A separate holder keeps the last UTM values.
 */
package br.com.mibevel.externalapis

import android.app.Activity
import android.content.Context
import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.apis.FirebaseApi
import br.com.mibevel.externalapis.controller.FacebookEventController
import br.com.mibevel.externalapis.controller.FirebaseAnalyticsController
import br.com.mibevel.externalapis.interfaces.ExternalApisController
import br.com.mibevel.externalapis.interfaces.ExternalApisInterface
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku

/**
 * Extends the same interface as its entries, so code that expects one back end can receive this
 * object and reach all of them at once.
 */
object ExternalApis : ExternalApisInterface() {
	/**
	 * Modules are queried in this order, after Facebook and Firebase Analytics, so this order is
	 * also the dispatch order for their back ends. A module whose interface lookup returns null is
	 * skipped.
	 */
	private val modules = arrayListOf<ModuleName>(
		ModuleName.EXTERNAL_API_APPSFLYER,
		ModuleName.EXTERNAL_API_ADJUST,
		ModuleName.EXTERNAL_API_DITO,
		ModuleName.EXTERNAL_API_AIRSHIP)

	/**
	 * Insertion order is dispatch order. Nothing prevents duplicates: the same implementation
	 * added twice receives every event twice.
	 */
	val apis = mutableListOf<ExternalApisInterface>()

	/**
	 * Property initialisers and init blocks run in source order, so modules and apis must stay
	 * declared above this block or init() would reach them before they exist.
	 */
	init {
		init()
	}

	/**
	 * Appends without clearing, so calling it again without clearing would duplicate entries.
	 * reInit does the clearing first.
	 */
	private fun init() {
		FirebaseApi.initialize()
		// Each controller is a new instance. isEnabled decides whether its create() result joins
		// the list, and a disabled controller contributes nothing.
		FacebookEventController().apply {
			if (isEnabled()) {
				apis.add(create())
			}
		}

		FirebaseAnalyticsController().apply {
			if (isEnabled()) {
				apis.add(create())
			}
		}

		modules.forEach { module ->
			initFromModule(module)
		}
	}

	/**
	 * The safe call yields null when the module interface is missing, and plain let still runs
	 * with that null. The is-check then rejects both null and any object that is not an enabled
	 * ExternalApisController, so nothing is added in those cases.
	 */
	private fun initFromModule(module: ModuleName) {
		Controller.getModuleInterface(module)?.createObject("CreateExternalApisController", null).let { controller ->
			if (controller is ExternalApisController && controller.isEnabled()) {
				apis.add(controller.create())
			}
		}
	}

	/**
	 * Uses the same lookup as initFromModule but creates a separate controller object. The return
	 * inside the inline let exits this function directly; otherwise it falls through to an empty
	 * list.
	 */
	private fun requirePermissionsFromModule(module: ModuleName) : List<String> {
		Controller.getModuleInterface(module)?.createObject("CreateExternalApisController", null).let { controller ->
			if (controller is ExternalApisController && controller.isEnabled()) {
				return controller.requirePermissions()
			}
		}
		return listOf()
	}

	/**
	 * Appended after the built-in back ends, so it receives events last. reInit clears the list,
	 * which drops an injected entry.
	 */
	fun injectApi(api: ExternalApisInterface) {
		apis.add(api)
	}

	/**
	 * Clearing first avoids duplicates, and it re-reads each isEnabled, so enablement changes are
	 * picked up. FirebaseApi.initialize runs again. The new entries are not given
	 * initialize(context) here; that only happens if initialize is called afterwards.
	 */
	fun reInit() {
		apis.clear()
		init()
	}

	/**
	 * The Facebook and Firebase Analytics lists are added without an isEnabled check, while module
	 * lists count only when the module's controller is enabled. Nothing is deduplicated: if two
	 * sources each ask for the same permission, it appears twice in the result.
	 */
	fun requirePermissions(): List<String> {
		val permissions: MutableList<String> = mutableListOf()

		var add = FacebookEventController().requirePermissions()
		permissions.addAll(add)

		add = FirebaseAnalyticsController().requirePermissions()
		permissions.addAll(add)

		modules.forEach { module ->
			permissions.addAll(requirePermissionsFromModule(module))
		}

		return permissions
	}

	/**
	 * Only entries present at call time are initialised; one added later by injectApi misses this
	 * call. An exception thrown by one entry stops forEach, so the entries after it are skipped.
	 */
	override fun initialize(context: Context) = apis.forEach { it.initialize(context) }

	override fun dispose(context: Context) = apis.forEach { it.dispose(context) }

	/**
	 * Like every send override below, this returns Unit and does nothing when the list is empty.
	 * Arguments are not checked or filtered before forwarding, so nulls reach each back end as
	 * given.
	 */
	override fun sendScreen(activity: Activity, screenName: String) = apis.forEach { it.sendScreen(activity, screenName) }

	override fun sendClickBanner(name: String) = apis.forEach { it.sendClickBanner(name) }

	override fun sendCategoryClick(categoryName: String, parentCategoryName: String?) = apis.forEach { it.sendCategoryClick(categoryName, parentCategoryName) }

	override fun sendOpenProduct(product: Product, origin: String?) = apis.forEach { it.sendOpenProduct(product, origin) }

	/**
	 * This overload and the next are both forwarded unchanged. Each back end's matching overload
	 * is what converts the Product and Sku form, or the loose fields form, into its own event.
	 */
	override fun sendAddProductToCart(product: Product, sku: Sku, quantity: Int, origin: String?) = apis.forEach { it.sendAddProductToCart(product, sku, quantity, origin) }

	override fun sendAddProductToCart(name: String?, realID: String?, price: Float, category: String?, brand: String?, quantity: Int, origin: String?) = apis.forEach { it.sendAddProductToCart(name, realID, price, category, brand, quantity, origin) }

	override fun sendAddProductToList(product: Product, sku: Sku?, origin: String?) = apis.forEach { it.sendAddProductToList(product, sku, origin) }

	override fun sendAddProductToFavorite(product: Product, sku: Sku?) = apis.forEach { it.sendAddProductToFavorite(product, sku) }

	override fun sendShareProduct(product: Product, share: String) = apis.forEach { it.sendShareProduct(product, share) }

	override fun sendShowCategoryList() = apis.forEach { it.sendShowCategoryList() }

	override fun sendCleanCart() = apis.forEach { it.sendCleanCart() }

	/**
	 * The list of cart items is passed through as is, including null, and each back end decides
	 * how to read it.
	 */
	override fun sendRemoveProductFromCart(productName: String?, originAction: String, cartItens: List<CartItem>?) = apis.forEach { it.sendRemoveProductFromCart(productName, originAction, cartItens) }

	override fun sendRemoveProductsFromCart(quantity: Long) = apis.forEach { it.sendRemoveProductsFromCart(quantity) }

	override fun sendIncreaseProductQuantity(name: String?, quantity: Int) = apis.forEach { it.sendIncreaseProductQuantity(name, quantity) }

	override fun sendDecreaseProductQuantity(name: String?, quantity: Int) = apis.forEach { it.sendDecreaseProductQuantity(name, quantity) }

	override fun sendStartCheckout(cart: Cart) = apis.forEach { it.sendStartCheckout(cart) }

	override fun sendCalculateFreight(cep: String?, freightId: String?) = apis.forEach { it.sendCalculateFreight(cep, freightId) }

	override fun sendAddCoupon(coupon: String) = apis.forEach { it.sendAddCoupon(coupon) }

	override fun sendInsertExtendedWarranty(warranty: String) = apis.forEach { it.sendInsertExtendedWarranty(warranty) }

	override fun sendInsertPackageForGift(packageName: String, id: String?, price: Float?) = apis.forEach { it.sendInsertPackageForGift(packageName, id, price) }

	override fun sendInsertGift(skuId: String?, sellerId: String?, productName: String?, skuName: String?) = apis.forEach { it.sendInsertGift(skuId, sellerId, productName, skuName) }

	override fun addEmployee(employeeCode: String) = apis.forEach { it.addEmployee(employeeCode) }

	override fun sendAutocompleteClickForEmail(email: String) = apis.forEach { it.sendAutocompleteClickForEmail(email) }

	override fun sendAddClient(client: ClientData) = apis.forEach { it.sendAddClient(client) }

	override fun sendAddAddress(clienteAddress: List<ClientAddress>?) = apis.forEach { it.sendAddAddress(clienteAddress) }

	override fun sendChangeAddress() = apis.forEach { it.sendChangeAddress() }

	override fun sendEditAddress() = apis.forEach { it.sendEditAddress() }

	override fun sendAddGiftCard(skuId: String?, sellerId: String?, productName: String?, skuName: String?, simpleAdd: Boolean?, textGift: String?) = apis.forEach { it.sendAddGiftCard(skuId, sellerId, productName, skuName, simpleAdd, textGift) }

	override fun addGiftCardCheckout(code: String?) = apis.forEach { it.addGiftCardCheckout(code) }

	override fun sendRemoveGiftCard() = apis.forEach { it.sendRemoveGiftCard() }

	override fun sendChangeCheckoutStep(stepName: String) = apis.forEach { it.sendChangeCheckoutStep(stepName) }

	override fun sendSetPaymentMethod(payment: String, value: Float?, methodId: Int?, installment: Int?) = apis.forEach { it.sendSetPaymentMethod(payment, value, methodId, installment) }

	override fun sendChangeFreightType(newType: String) = apis.forEach { it.sendChangeFreightType(newType) }

	override fun sendChangeFreightDate(newDate: String) = apis.forEach { it.sendChangeFreightDate(newDate) }

	override fun sendChangeFreightHour(newHour: String) = apis.forEach { it.sendChangeFreightHour(newHour) }

	override fun sendChangePaymentMethod(newMethod: String) = apis.forEach { it.sendChangePaymentMethod(newMethod) }

	override fun sendClickEditAddressInCheckoutResume() = apis.forEach { it.sendClickEditAddressInCheckoutResume() }

	override fun sendClickEditPaymentInCheckoutResume() = apis.forEach { it.sendClickEditPaymentInCheckoutResume() }

	/**
	 * The same Order instance is passed to every back end in turn, so a change one entry makes to
	 * it would be seen by the entries after it.
	 */
	override fun sendCheckoutFinished(order: Order) = apis.forEach { it.sendCheckoutFinished(order) }

	override fun sendLoginWithFacebook() = apis.forEach { it.sendLoginWithFacebook() }

	override fun sendLoginWithPIN() = apis.forEach { it.sendLoginWithPIN() }

	override fun sendLoginWithEmail() = apis.forEach { it.sendLoginWithEmail() }

	override fun sendRecoverPassword(type: String?) = apis.forEach { it.sendRecoverPassword(type) }

	override fun sendCreateAccount() = apis.forEach { it.sendCreateAccount() }

	/**
	 * The value is forwarded separately from products and is not recomputed from the items here.
	 */
	override fun sendViewCart(products: List<CartItem>, value: Float) = apis.forEach { it.sendViewCart(products, value) }

	override fun sendTermsSearch(terms: String?) = apis.forEach { it.sendTermsSearch(terms) }

	override fun sendMenuClick(itemName: String) = apis.forEach { it.sendMenuClick(itemName) }

	override fun sendCopyBankSlipOfOrder() = apis.forEach { it.sendCopyBankSlipOfOrder() }

	override fun sendPayOrderInApp() = apis.forEach { it.sendPayOrderInApp() }

	override fun sendFollowOrder() = apis.forEach { it.sendFollowOrder() }

	override fun sendAppEvaluateNow() = apis.forEach { it.sendAppEvaluateNow() }

	override fun sendAppEvaluateInFuture() = apis.forEach { it.sendAppEvaluateInFuture() }

	override fun sendInstallApp() = apis.forEach { it.sendInstallApp() }

	override fun sendOpenApp() = apis.forEach { it.sendOpenApp() }

	override fun sendDoSearch(search: String, isFromCategory: Boolean?) = apis.forEach { it.sendDoSearch(search, isFromCategory) }

	override fun sendSearchReturn(search: String) = apis.forEach { it.sendSearchReturn(search) }

	override fun sendLoginWithEmailSuccess(email: String) = apis.forEach { it.sendLoginWithEmailSuccess(email) }

	override fun sendLoginWithFacebookSuccess(email: String) = apis.forEach { it.sendLoginWithFacebookSuccess(email) }

	override fun sendLoginWithPinSuccess(email: String) = apis.forEach { it.sendLoginWithPinSuccess(email) }

	override fun sendLoginWithGoogleSuccess(email: String) = apis.forEach { it.sendLoginWithGoogleSuccess(email) }

	override fun sendRegisterSuccess(client: ClientData) = apis.forEach { it.sendRegisterSuccess(client) }

	override fun sendConfirmRegisterClientResult(email: String, firstName: String, lastName: String, result: String) = apis.forEach { it.sendConfirmRegisterClientResult(email, firstName, lastName, result) }

	override fun sendRecoverPasswordResult(email: String, result: String) = apis.forEach { it.sendRecoverPasswordResult(email, result) }

	/**
	 * Each back end receives the same Activity and reads whatever deep link data it needs from it.
	 */
	override fun sendDeepLinkOpen(activity: Activity) = apis.forEach { it.sendDeepLinkOpen(activity) }

	override fun sendStartCart(cart: Cart) = apis.forEach { it.sendStartCart(cart) }

	override fun sendLogoff() = apis.forEach { it.sendLogoff() }

	override fun sendOpenZenDeskChat() = apis.forEach { it.sendOpenZenDeskChat() }

	override fun sendOpenZenDeskSupport() = apis.forEach { it.sendOpenZenDeskSupport() }

	override fun sendSalesChannelByRegionSearchPostalCode(postalCode: String?) = apis.forEach { it.sendSalesChannelByRegionSearchPostalCode(postalCode) }

	override fun sendSalesChannelByRegionEnterWithPostalCode() = apis.forEach { it.sendSalesChannelByRegionEnterWithPostalCode() }

	override fun sendSalesChannelByRegionEnterWithoutPostalCode() = apis.forEach { it.sendSalesChannelByRegionEnterWithoutPostalCode() }

	override fun sendSalesChannelByRegionSearchOtherPostalCode(result: String?) = apis.forEach { it.sendSalesChannelByRegionSearchOtherPostalCode(result) }

	override fun sendSalesChannelChange() = apis.forEach { it.sendSalesChannelChange() }

	override fun searchResultByBrand(code: String?, name: String?, origin: String?) = apis.forEach { it.searchResultByBrand(code, name, origin) }

	override fun searchResultByBarCode(ean: String?) = apis.forEach { it.searchResultByBarCode(ean) }

	override fun searchResultByAnyFilter(apiQuery: String?, name: String?, link: String?) = apis.forEach { it.searchResultByAnyFilter(apiQuery, name, link) }

	/**
	 * A null product list is forwarded unchanged; this method does not turn it into an empty list.
	 */
	override fun viewItemList(origin: String?, category: String?, products: List<Product>?) = apis.forEach { it.viewItemList(origin, category, products) }

	override fun clickMenuItem(name: String?) = apis.forEach { it.clickMenuItem(name) }

	override fun seeMore(id: String?, name: String?) = apis.forEach { it.seeMore(id, name) }

	override fun seeAllRatings(id: String?, name: String?) = apis.forEach { it.seeAllRatings(id, name) }

	override fun checkoutPessoalData() = apis.forEach { it.checkoutPessoalData() }

	override fun checkoutAdressData() = apis.forEach { it.checkoutAdressData() }

	override fun checkoutPaymentData() = apis.forEach { it.checkoutPaymentData() }

	override fun sendEmailNotifyUnavailable(productId: String?, productName: String?, skuId: String?, skuName: String?) = apis.forEach { it.sendEmailNotifyUnavailable(productId, productName, skuId, skuName) }

	override fun sortProducts(name: String) = apis.forEach { it.sortProducts(name) }

	override fun sendInformerOldAddress(oldListClientAddress: List<ClientAddress>?) = apis.forEach { it.sendInformerOldAddress(oldListClientAddress) }

	override fun sendInformerNewAddress(newListClientAddress: List<ClientAddress>?) = apis.forEach { it.sendInformerNewAddress(newListClientAddress) }

	override fun sendRegisterClubeprix() = apis.forEach { it.sendRegisterClubeprix() }

	override fun sendLoginClubeprix() = apis.forEach { it.sendLoginClubeprix() }

	override fun sendActivateOfferClubeprix(offerID: Int, offerName: String) = apis.forEach { it.sendActivateOfferClubeprix(offerID, offerName) }

	/**
	 * The last forwarding override; everything below stores UTM values and sends nothing to the
	 * back ends.
	 */
	override fun sendShortcuts(type: String?, origin: String?, screen: String?) = apis.forEach { it.sendShortcuts(type, origin, screen) }


	/**
	 * Declared private, so the anonymous object keeps its own type and its properties stay
	 * reachable inside this object. It is separate from apis, so reInit does not reset it.
	 */
	private val utm = object {
		var source: String? = null
		var medium: String? = null
		var campaign: String? = null
	}

	/**
	 * Overwrites all three fields together. Passing null for one clears it, so there is no partial
	 * update that keeps earlier values.
	 */
	fun setUtm(source: String?, medium: String?, campaign: String?) {
		this.utm.source = source
		this.utm.medium = medium
		this.utm.campaign = campaign
	}

	/**
	 * Returns whatever the last setUtm stored, or null if setUtm has never been called. The other
	 * two getters below behave the same way.
	 */
	fun getUtmSource(): String? {
		return this.utm.source
	}

	fun getUtmMedium(): String? {
		return this.utm.medium
	}

	fun getUtmCampaign(): String? {
		return this.utm.campaign
	}
}
