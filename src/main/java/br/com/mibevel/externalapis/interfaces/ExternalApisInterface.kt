/*
 * Declares a base type of event hooks in which every method body is empty, so calling any of them
 * on a plain instance does nothing and returns Unit. Subclasses override only the hooks they need
 * and inherit silent no-ops for the rest, so callers can fire any event without checking what an
 * implementation supports. Hooks take either domain models such as Cart, Product or Order, or
 * loose strings and numbers. Nothing is stored, so the class holds no shared state. The banner
 * comments group the hooks under General, Session and Cart headings.
 */
package br.com.mibevel.externalapis.interfaces

import android.app.Activity
import android.app.Application
import android.content.Context

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku

/**
 * Being open and not abstract, it can be instantiated directly as a do-nothing implementation, and
 * a subclass may override any subset of its methods.
 */
open class ExternalApisInterface {

    /**
     * Empty here, and the Context parameter gives an overriding class what it needs to set itself
     * up; nothing in this class requires it to run before the send hooks.
     */
    open fun initialize(context: Context) {

    }

    /**
     * Counterpart of initialize; the base version releases nothing because it holds nothing.
     */
    open fun dispose(context: Context) {

    }

    /*----------------------------------------------------- General Events --------------------------------------------------*/

    open fun sendInstallApp() {

    }

    open fun sendOpenApp() {

    }

    open fun sendOpenViewHomeAfterSendDevice() {

    }

    open fun sendDeepLinkOpen(activity: Activity) {

    }

    open fun firstOpenAfterInstallAppWithLink(application: Application, fromActivity: Activity) {

    }

    open fun sendOpenZenDeskSupport() {

    }

    open fun sendOpenZenDeskChat() {

    }

    /*----------------------------------------------------- Session Events --------------------------------------------------*/

    open fun sendLoginWithEmail() {

    }

    open fun sendLoginWithPIN() {

    }

    open fun sendLoginWithEmailSuccess(email: String) {

    }

    open fun sendLoginWithPinSuccess(email: String) {

    }

    open fun sendLoginWithFacebook() {

    }

    open fun sendLoginWithFacebookSuccess(email: String) {

    }

    open fun sendLoginWithGoogleSuccess(email: String) {

    }

    open fun sendCreateAccount() {

    }

    open fun sendLogoff() {

    }

    open fun sendLoginClubeprix() {

    }

    open fun sendRegisterClubeprix() {

    }

    open fun sendRegisterSuccess(client: ClientData) {

    }

    open fun sendConfirmRegisterClientResult(email: String, firstName: String, lastName: String, result: String) {

    }

    open fun sendRecoverPassword(type: String?) {

    }

    open fun sendRecoverPasswordResult(email: String, result: String) {

    }

    open fun sendAddClient(client: ClientData) {

    }

    /*----------------------------------------------------- Cart Events --------------------------------------------------*/

    open fun sendStartCheckout(cart: Cart) {

    }

    open fun sendStartCart(cart: Cart) {

    }

    /**
     * Two overloads share this name: this one takes model objects and the next takes
     * already-extracted fields, so a subclass that records both paths must override each
     * separately.
     */
    open fun sendAddProductToCart(product: Product, sku: Sku, quantity: Int, origin: String?) {

    }

    /**
     * Price and quantity are non-null while the descriptive fields are nullable, so callers may
     * pass null names or IDs but must always supply the numbers.
     */
    open fun sendAddProductToCart(name: String?, realID: String?, price: Float, category: String?, brand: String?, quantity: Int, origin: String?) {

    }

    /**
     * Takes only a count as Long, unlike sendRemoveProductFromCart below, which carries the
     * product name, an origin and the cart items.
     */
    open fun sendRemoveProductsFromCart(quantity: Long) {

    }

    open fun sendRemoveProductFromCart(productName: String?, originAction: String, cartItems: List<CartItem>?) {

    }

    open fun sendCleanCart() {

    }

    open fun sendMenuClick(itemName: String) {

    }

    open fun sendViewCart(products: List<CartItem>, value: Float) {

    }

    open fun sendChangeCheckoutStep(stepName: String) {

    }

    open fun sendAddAddress(listClientAddress: List<ClientAddress>? = null) {

    }

    open fun sendChangeAddress() {

    }

    /**
     * The value, method id and installment are all nullable, so an override must tolerate any of
     * them being null.
     */
    open fun sendSetPaymentMethod(payment: String, value: Float?, methodId: Int?, installment: Int?) {

    }

    open fun sendAddGiftCard(skuId: String?, sellerId: String?, productName: String?, skuName: String?, simpleAdd: Boolean?, textGift: String?) {

    }

    open fun sendChangePaymentMethod(newMethod: String) {

    }

    open fun sendCalculateFreight(cep: String?, freightId: String?) {

    }

    open fun sendInsertGift(skuId: String?, sellerId: String?, productName: String?, skuName: String?) {

    }

    open fun sendInsertPackageForGift(packageName: String, id: String?, price: Float?) {

    }

    open fun sendInsertExtendedWarranty(warranty: String) {

    }

    open fun sendAddCoupon(coupon: String) {

    }

    open fun sendChangeFreightDate(newDate: String) {

    }

    open fun sendChangeFreightHour(newHour: String) {

    }

    open fun sendChangeFreightType(newType: String) {

    }

    open fun sendCheckoutFinished(order: Order) {

    }

    open fun sendEditAddress() {

    }

    open fun sendClickEditAddressInCheckoutResume() {

    }

    open fun sendClickEditPaymentInCheckoutResume() {

    }

    open fun sendPayOrderInApp() {

    }

    open fun sendFollowOrder() {

    }

    open fun sendCopyBankSlipOfOrder() {

    }

    open fun sendRemoveGiftCard() {

    }

    open fun sendSalesChannelByRegionEnterWithPostalCode() {

    }

    open fun sendSalesChannelByRegionEnterWithoutPostalCode() {

    }

    open fun sendSalesChannelByRegionSearchPostalCode(postalCode: String?) {

    }

    open fun sendSalesChannelByRegionSearchOtherPostalCode(result: String?) {

    }

    open fun sendSalesChannelChange() {

    }

    open fun sendIncreaseProductQuantity(name: String?, quantity: Int) {

    }

    open fun sendDecreaseProductQuantity(name: String?, quantity: Int) {

    }

    open fun sendAddProductToFavorite(product: Product, sku: Sku?) {

    }

    open fun sendAddProductToList(product: Product, sku: Sku?, origin: String?) {

    }

    open fun sendAutocompleteClickForEmail(email: String) {

    }

    open fun viewItemList(origin: String?, category: String?, products: List<Product>?) {

    }

    open fun sendClickBanner(name: String) {

    }

    open fun sendOpenProduct(product: Product, origin: String?) {

    }

    open fun sendShareProduct (product: Product , share: String) {

    }

    open fun sendScreen(activity: Activity, screenName: String) {

    }

    open fun sendTermsSearch(terms: String?) {

    }

    open fun sendSearchReturn(search: String) {

    }

    open fun sortProducts(name: String) {

    }

    open fun checkoutPessoalData() {

    }

    open fun checkoutAdressData() {

    }

    open fun checkoutPaymentData() {

    }

    open fun seeMore(id: String?, name: String?) {

    }

    open fun seeAllRatings(id: String?, name: String?) {

    }

    open fun searchResultByBarCode(ean: String?) {

    }

    open fun searchResultByBrand(code: String?, name: String?, origin: String?) {

    }

    open fun searchResultByAnyFilter(apiQuery: String?, name: String?, link: String?) {

    }

    @JvmOverloads
    open fun sendCategoryClick(categoryName: String, parentCategoryName: String? = null) {

    }

    open fun addEmployee(employeeCode: String) {

    }

    open fun sendShortcuts(type: String?, origin: String?, screen: String?) {

    }

    open fun sendEmailNotifyUnavailable(productId: String?, productName: String?, skuId: String?, skuName: String?) {

    }

    open fun sendDoSearch(search: String, isFromCategory: Boolean?) {

    }

    /**
     * As with sendAddAddress, the null default reaches only Kotlin callers; sendInformerNewAddress
     * below takes a list of the same type.
     */
    open fun sendInformerOldAddress(oldListClientAddress: List<ClientAddress>? = null) {

    }

    open fun sendInformerNewAddress(newListClientAddress: List<ClientAddress>? = null) {

    }

    /**
     * offerID is a non-null Int, unlike the nullable String IDs used by most other hooks.
     */
    open fun sendActivateOfferClubeprix(offerID: Int, offerName: String) {

    }

    open fun sendOpenLoginScreen() {

    }

    open fun sendAppEvaluateNow() {

    }

    open fun sendAppEvaluateInFuture() {

    }

    open fun sendShowCategoryList() {

    }

    open fun addGiftCardCheckout(code: String?) {

    }

    /**
     * Distinct from sendMenuClick, which requires a non-null name; this one accepts null.
     */
    open fun clickMenuItem(name: String?) {

    }
}
