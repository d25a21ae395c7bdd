/*
 * Shows the details of one pick-up point and lets the user choose it for checkout. onCreate reads
 * two JSON intent extras, closes the screen if either cannot be parsed, and passes both to the
 * presenter in init. The View contract methods fill in the store card, business hours,
 * delivery-window picker and product list. The map loads asynchronously, so a location that
 * arrives before it is ready is held in lateLatLong until the map callback places the marker. On
 * the select button, the delivery window is checked first, and success sets RESULT_OK and closes
 * the screen.
 */
package br.com.mibevel.checkout.pickuppoint.presentation.select.detail

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.checkout.common.widget.CheckoutDateAndTimeSelectionView
import br.com.mibevel.checkout.pickuppoint.R
import br.com.mibevel.checkout.pickuppoint.model.PickUpPointBusinessHourViewModel
import br.com.mibevel.checkout.pickuppoint.model.PickUpPointFreightViewModel
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.FreightByGroup
import br.com.mibevel.redirect.model.RedirectWithAnimation
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.isVisible
import br.com.mibevel.utils.ui.extensions.scrollVerticalTo
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.DateFormatter
import br.com.mibevel.utils.ui.formatter.FreightFormatter
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson

class SelectPickUpPointDetailActivity : MibevelBaseActivity(), SelectPickUpPointDetailContract.View {

	/**
	 * Location waiting for the map to load, set only while store.map is null; addMarker clears it
	 * once the marker is placed.
	 */
	private var lateLatLong: LatLng? = null
	/**
	 * Created while the activity is being constructed, so it must not touch views before onCreate
	 * reaches init.
	 */
	private val presenter: SelectPickUpPointDetailContract.Presenter = SelectPickUpPointDetailPresenter(this)

	override fun onCreate(savedInstanceState: Bundle?) {

		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_select_pickup_point_details)
		setDisplayHomeAsUpEnabled(true)
		setTitle(R.string.label_select_pick_up_point_detail_screen_title)

		// Any parse failure or missing extra leaves the value null instead of crashing; the check
		// below then closes the screen.
		val pickUp = try {
			val json = Gson().fromJson(intent.getStringExtra(EXTRA_PICK_UP_POINT) ?: "", PickUpPointFreightViewModel::class.java)
			json
		} catch (e: Exception) {
			null
		}

		val freightByGroup = try {
			val json = Gson().fromJson(intent.getStringExtra(EXTRA_FREIGHT_BY_GROUP) ?: "", FreightByGroup::class.java)
			json
		} catch (e: Exception) {
			null
		}

		// Without both objects there is nothing to show, so the activity finishes before any view
		// or the presenter is set up.
		if (pickUp === null || freightByGroup === null) {
			finish()
			return
		}

		// The lazy fields in product and store call findViewById on first use, so they must not be
		// read before setContentView above.
		product.list.layoutManager = LinearLayoutManager(context)
		product.list.adapter = product.adapter

		findViewById<View>(R.id.pickup_point_detail_select).setOnClickListener { onSelectClick() }

		(supportFragmentManager.findFragmentById(R.id.pickup_point_detail_map) as? SupportMapFragment)
				?.getMapAsync { map ->
					store.map = map
					findViewById<View>(R.id.pickup_point_detail_map_loading).gone()
					// Covers the case where setPickUpPointInformation ran before the map was
					// ready: the stored location is placed now.
					lateLatLong?.also { addMarker(map, it) }
				}

		configureTransition()
		RedirectWithAnimation.configureView(intent, "parent", store.box)

		// Runs last, after the views, map callback and listeners are wired, because the contract
		// callbacks write straight into those views.
		presenter.init(freightByGroup, pickUp)
	}

	override fun setPickUpPointInformation(point: PickUpPointFreightViewModel, hours: List<PickUpPointBusinessHourViewModel>) {

		store.name.text = point.point.name
		store.address.text = point.point.address?.stringAddress
		// With a delivery window, the start of the window goes into the timed withdrawal text;
		// otherwise the delivery estimate is shown, capitalized. Inside each branch the negated
		// flag passed on is fixed: false in the first, true in the second.
		store.delivery.text = if (point.freight.hasDeliveryWindow()) {
			getString(R.string.label_checkout_freight_timed_withdrawal_option_description, FreightFormatter.formatFreightDeliveryStart(context, FreightFormatter.getFreightDeliveryStart(point.freight), !point.freight.hasDeliveryWindow(), true))
		} else {
			FreightFormatter.formatFreightDelivery(context, FreightFormatter.getFreightDeliveryEstimate(point.freight), !point.freight.hasDeliveryWindow()).capitalize()
		}
		store.price.text = FreightFormatter.formatFreightPriceForList(context, point.freight)
		store.description.text = point.point.description

		var location: LatLng? = null
		// Coordinates are used only when exactly two entries exist. If either fails to parse,
		// location stays null and no marker is added.
		if (point.point.address?.geoCoordinates?.size == 2) {
			try {
				val lng = point.point.address!!.geoCoordinates[1].toDouble()
				val lat = point.point.address!!.geoCoordinates[0].toDouble()
				location = LatLng(lng, lat)
			} catch (e: Exception) {
				// invalid coordinates: no marker is placed
			}

			// If the map is not loaded yet, the location is stored for the map callback, even when
			// it is null. Once the map exists, a marker is added right away.
			if (store.map == null)
				lateLatLong = location
			else if (location !== null)
				addMarker(store.map!!, location)
		}

		// With no hours, the whole section (divider, title and rows) is hidden rather than left
		// empty.
		if (hours.isEmpty()) {
			store.businessHour.separator.gone()
			store.businessHour.title.gone()
			store.businessHour.content.gone()
		} else {
			store.businessHour.separator.visible()
			store.businessHour.title.visible()
			store.businessHour.content.visible()
			// Clears rows from any earlier call so that calling this again does not duplicate
			// them.
			store.businessHour.content.removeAllViews()

			val inflater = LayoutInflater.from(context)
			for (WORKING_HOUR in hours) {
				val view = inflater.inflate(R.layout.widget_select_pickup_point_details_business_hours, store.businessHour.content, false)
				// A Monday-to-Friday entry gets one shared label; any other entry is titled with
				// its own weekday name.
				view.findViewById<TextView>(R.id.pickup_point_detail_working_hour_title).text = if (WORKING_HOUR.isMondayToFriday)
					getString(R.string.label_pick_up_point_open_time_monday_to_friday).capitalize()
				else
					DateFormatter.getDayOfWeek(WORKING_HOUR.weekDay).capitalize()
				view.findViewById<TextView>(R.id.pickup_point_detail_working_hour_value).text =
						getString(R.string.label_pick_up_point_open_time_up_to,
								DateFormatter.format(context, WORKING_HOUR.opening, DateFormatter.Type.TIME_ONLY),
								DateFormatter.format(context, WORKING_HOUR.closing, DateFormatter.Type.TIME_ONLY))
				store.businessHour.content.addView(view)
			}
		}
	}

	override fun showDeliveryWindow(freight: Freight) {
		freightDeliveryWindow.visible()
		freightDeliveryWindow.setFreight(freight)
	}

	override fun hideDeliveryWindow() {
		freightDeliveryWindow.gone()
	}

	override fun setProductList(products: List<CartItem>, countAvailableProducts: Int?) {
		// The count with a fallback of 0 picks the plural form, and the raw count is the format
		// argument. For example, 3 selects the plural form for three and fills in 3.
		product.title.text = resources.getQuantityString(R.plurals.quantity_products_available, countAvailableProducts ?: 0, countAvailableProducts)
		product.adapter.setProducts(products)
	}

	override fun onSelectPickUpPointSuccess() {
		setResult(Activity.RESULT_OK)
		finish()
	}

	private fun onSelectClick() {
		if (isValid()) {
			// Passes the user's chosen window to the presenter; the result comes back through
			// onSelectPickUpPointSuccess.
			presenter.selectPickUpPoint(freightDeliveryWindow.getSelectedDeliveryWindow())
		}
	}

	/**
	 * A hidden picker always passes. A visible but invalid one scrolls to the offending field if
	 * there is one, shows a dialog and blocks selection.
	 */
	private fun isValid(): Boolean {
		return if (freightDeliveryWindow.isVisible()) {
			if (freightDeliveryWindow.isValid())
				true
			else {
				freightDeliveryWindow.getInvalidView()?.let {
					scrollView.scrollVerticalTo(it, true)
				}
				freightDeliveryWindow.showInvalidDialog()
				false
			}
		} else true
	}

	private fun addMarker(map: GoogleMap, location: LatLng) {
		// The camera centers on the point before the pin is drawn.
		map.moveCamera(CameraUpdateFactory.newLatLng(location))
		map.addMarker(MarkerOptions()
				.position(location)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_mapa)))
		// Clears the pending location so the map callback cannot add the same marker a second
		// time.
		lateLatLong = null
	}

	/**
	 * Resolved on first access, which must come after setContentView.
	 */
	private val freightDeliveryWindow by lazy { findViewById<CheckoutDateAndTimeSelectionView>(R.id.pickup_point_detail_date_and_time_selection) }
	private val scrollView by lazy { findViewById<NestedScrollView>(R.id.pickup_point_detail_scroll) }
	private val store = StoreSection()
	private val product = ProductSection()

	/**
	 * Groups the product header, list and adapter. Construction finds no views; each lookup is
	 * deferred to first use.
	 */
	private inner class ProductSection {
		val title: TextView by lazy { findViewById<TextView>(R.id.pickup_point_detail_product_header) }
		val list: RecyclerView by lazy { findViewById<RecyclerView>(R.id.pickup_point_detail_product_list) }
		val adapter: SelectPickUpPointDetailProductAdapter by lazy { SelectPickUpPointDetailProductAdapter() }
	}

	private inner class StoreSection {

		/**
		 * Set only in the getMapAsync callback; null means the map has not loaded yet.
		 */
		var map: GoogleMap? = null
		val box: View by lazy { findViewById<View>(R.id.pickup_point_detail_store) }
		val name: TextView by lazy { findViewById<TextView>(R.id.adapter_pickup_store_name) }
		val address: TextView by lazy { findViewById<TextView>(R.id.adapter_pickup_store_address) }
		val price: TextView by lazy { findViewById<TextView>(R.id.adapter_pickup_store_price) }
		val delivery: TextView by lazy { findViewById<TextView>(R.id.adapter_pickup_store_delivery_time) }
		val description: TextView by lazy { findViewById<TextView>(R.id.pickup_point_detail_store_other_info_description) }
		val businessHour = BusinessHourSection()

		inner class BusinessHourSection {
			val separator: View by lazy { findViewById<View>(R.id.pickup_point_detail_working_hours_divider) }
			val title: View by lazy { findViewById<View>(R.id.pickup_point_detail_working_hours_title) }
			val content: ViewGroup by lazy { findViewById<ViewGroup>(R.id.pickup_point_detail_working_hours_values) }
		}
	}

	companion object {

		/**
		 * Intent keys for the two JSON-encoded objects read in onCreate.
		 */
		const val EXTRA_PICK_UP_POINT = "ExtraPickUpPoint"
		const val EXTRA_FREIGHT_BY_GROUP = "ExtraFreightByGroup"
	}
}
