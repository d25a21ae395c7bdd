/*
 * Lets the user choose a pickup store through three chained spinners (state, then city, then
 * store), each with a placeholder item at position 0. An optional seller is read from the intent
 * as JSON and passed to presenter.init. The presenter supplies the lists through setStateList,
 * setCityList and setStoreList. A chosen state or city is sent back to the presenter by name,
 * while a chosen store only fills the detail area and, once the map is ready, a map pin. Finish
 * validates the three spinners and the seller, asks the presenter to select the chosen store's
 * freight, and selectFreightSuccess closes with RESULT_OK.
 */
package br.com.mibevel.checkout.pickuppoint.presentation.selectstore

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import br.com.mibevel.checkout.pickuppoint.R
import br.com.mibevel.provider.model.FreightBySeller
import br.com.mibevel.provider.model.StoreLocation
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.widget.MibevelButton
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson

open class PickUpPointSelectStoreActivity : MibevelBaseActivity(), PickUpPointSelectStoreContract.View {


    /**
     * Pin of the last store shown with coordinates; it is removed before a new one is added, so at
     * most one pin stays on the map.
     */
    private var lastMaker: Marker? = null
    /**
     * Null until the getMapAsync callback runs; while null, showStoreDetail hides the map area.
     */
    private var storeMap: GoogleMap? = null
    /**
     * Stays null when the intent lacks KEY_MULTIPLE_SELLERS, and then onClickFinish stops after
     * validation without calling the presenter.
     */
    private var seller: FreightBySeller? = null

    protected val finishButton: MibevelButton by lazy { findViewById<MibevelButton>(R.id.withdraw_in_store_finish)!! }
    private val spinnerStates: Spinner by lazy { findViewById<Spinner>(R.id.withdraw_in_store_states) }
    private val spinnerCities: Spinner by lazy { findViewById<Spinner>(R.id.withdraw_in_store_city) }
    private val spinnerStores: Spinner by lazy { findViewById<Spinner>(R.id.withdraw_in_store_local) }
    private val storeContainer: View by lazy { findViewById<View>(R.id.withdraw_in_store_store_information_area) }
    private val storeName: TextView by lazy { findViewById<TextView>(R.id.withdraw_in_store_store_name) }
    private val storeAddress: TextView by lazy { findViewById<TextView>(R.id.withdraw_in_store_store_address) }
    private val storeDescription: TextView by lazy { findViewById<TextView>(R.id.withdraw_in_store_store_description) }
    private val storeMapContainer: View by lazy { findViewById<View>(R.id.withdraw_in_store_store_map_area) }
    private val storeMapLoading: View by lazy { findViewById<View>(R.id.withdraw_in_store_store_map_loading) }

    /**
     * Built with this view during construction; init is only called at the end of onCreate.
     */
    protected var presenter: PickUpPointSelectStoreContract.Presenter = PickUpPointSelectStorePresenter(this)

    /**
     * These fields hold the lists without the placeholder, so spinner position p maps to index p -
     * 1.
     */
    private var states: List<String> = listOf()
    private var cities: List<String> = listOf()
    private var stores: List<StoreLocation> = listOf()


    companion object {
        const val KEY_FREIGHT = "Freight"
        const val KEY_MULTIPLE_SELLERS = "MultipleSellers"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_in_store_select_store)

        setTitle(R.string.title_activity_withdraw_in_store)
        setDisplayHomeAsUpEnabled(true)

        //Getting the data
        if (intent.hasExtra(KEY_MULTIPLE_SELLERS)) {
            // The extra is a JSON string that Gson turns into a FreightBySeller.
            seller = Gson().fromJson(
                intent.getStringExtra(KEY_MULTIPLE_SELLERS),
                FreightBySeller::class.java
            )
        }

        //Setting click listener
        finishButton.setOnClickListener { _ ->
            onClickFinish()
        }


        //Creating a default list for state, city and store selector
        setStateList(listOf())
        // Empty lists still install adapters that hold only the placeholder, so each spinner
        // starts at position 0.
        setCityList(listOf())
        setStoreList(listOf())

        //Setting each listener
        spinnerStates.onItemSelectedListener = object : WithdrawSelectedListener() {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                l: Long
            ) {
                // Position 0 is the placeholder, and the upper bound guards against a position
                // outside the stored list. With states ["SP", "RJ"], position 2 selects "RJ".
                if ((position > 0) && (position <= states.size)) {
                    presenter.selectState(states[position - 1])
                } else {
                    // Default item selected, empty the rest of the lists
                    setCityList(listOf())
                }
            }
        }

        spinnerCities.onItemSelectedListener = object : WithdrawSelectedListener() {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                l: Long
            ) {
                // Same mapping as for states: position 1 sends cities[0] to the presenter. The
                // placeholder clears the store list instead.
                if ((position > 0) && (position <= cities.size)) {
                    presenter.selectCity(cities[position - 1])
                } else {
                    // Default item selected, empty the rest of the lists
                    setStoreList(listOf())
                }
            }
        }

        spinnerStores.onItemSelectedListener = object : WithdrawSelectedListener() {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                l: Long
            ) {
                if ((position > 0) && (position <= stores.size)) {
                    // Position 1 shows stores[0]; nothing is sent to the presenter until finish.
                    showStoreDetail(stores[position-1])
                } else {
                    // Default item selected, hide the store detail
                    dismissStoreDetail()
                }
            }
        }

        //Setting the map and hiding its loading view once it's ready
        val map =
            supportFragmentManager.findFragmentById(R.id.withdraw_in_store_store_map) as SupportMapFragment?
        map?.getMapAsync {
            // The map is only stored here, so a store selected before this callback shows no map
            // area.
            storeMap = it
            storeMapLoading.gone()
        }
        // Runs after all listeners are attached, so the lists the presenter supplies are handled
        // by those listeners.
        presenter.init(seller)
    }

    /**
     * Each call installs a new adapter with the placeholder first, which puts the spinner back on
     * the placeholder.
     */
    override fun setStateList(states: List<String>) {
        this.states = states
        spinnerStates.adapter =
            PickUpPointSelectStoreAdapter(this, mutableListOf(getString(R.string.label_select_state)).apply {
                addAll(
                    states
                )
            })
        // A single option is preselected at position 1, so the selection listener can move on to
        // the next spinner without user input.
        if (states.size == 1) {
            spinnerStates.setSelection(1)
        }
    }

    override fun setCityList(cities: List<String>) {
        this.cities = cities
        spinnerCities.adapter =
            PickUpPointSelectStoreAdapter(this, mutableListOf(getString(R.string.label_select_city)).apply {
                addAll(
                    cities
                )
            })
        if (cities.size == 1) {
            spinnerCities.setSelection(1)
        }
    }

    override fun setStoreList(stores: List<StoreLocation>) {
        this.stores = stores
        spinnerStores.adapter =
            PickUpPointSelectStoreAdapter(this, mutableListOf(getString(R.string.label_select_store)).apply {
                addAll(
                    stores.map {
                        it.name
                    }
                )
            })
        if (stores.size == 1) {
            spinnerStores.setSelection(1)
        }
    }

    /**
     * When the freight was selected, set the result and close
     */
    override fun selectFreightSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Open so that subclasses can change what finishing does.
     */
    protected open fun onClickFinish() {
        if (!areFieldsValid()) {
            return
        } else if (seller == null) {
            return
        }
        // areFieldsValid has ruled out position 0 for the store spinner, so position - 1 is a
        // valid index. For example, position 3 uses stores[2].freight.
        presenter.selectFreight(
            seller!!,
            stores[spinnerStores.selectedItemPosition -1].freight
        )
    }

    /**
     * Checks run from state to city to store, and only the first unselected spinner gets a dialog.
     * The dialog shows that spinner's placeholder label as its description.
     */
    private fun areFieldsValid(): Boolean {
        when {
            spinnerStates.selectedItemPosition == 0 -> {
                showUnselectedStoreDialog(getString(R.string.label_select_state))
                return false
            }

            spinnerCities.selectedItemPosition == 0 -> {
                showUnselectedStoreDialog(getString(R.string.label_select_city))
                return false
            }
            spinnerStores.selectedItemPosition == 0 -> {
                showUnselectedStoreDialog(getString(R.string.label_select_store))
                return false
            }
        }
        return true
    }

    private fun showUnselectedStoreDialog(fieldName: CharSequence) {
        val dialog = MibevelDialog(this, MibevelDialog.Type.ERROR)
        dialog.setTitle(R.string.title_oops)
        dialog.setDescription(fieldName)
        dialog.show()
    }

    private fun showStoreDetail(store: StoreLocation) {
        //Setting visibility
        storeContainer.visible()

        //Setting map
        if (storeMap != null) {
            // A null or zero latitude or longitude counts as missing. For example, latitude -23.5
            // with longitude 0.0 hides the map area and leaves the previous pin in place.
            if ((store.latitude ?: 0.0) != 0.0 && (store.longitude ?: 0.0) != 0.0) {
                lastMaker?.remove()
                storeMapContainer.visible()

                val latLng = LatLng(
                    store.latitude,
                    store.longitude
                )
                // moveCamera changes the position only, keeping the current zoom and skipping any
                // animation.
                storeMap!!.moveCamera(CameraUpdateFactory.newLatLng(latLng))
                lastMaker = storeMap!!.addMarker(
                    MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_mapa))
                )
            } else {
                storeMapContainer.gone()
            }
        } else {
            storeMapContainer.gone()
        }

        //Setting name
        storeName.text = store.name

        //Setting address data
        when {
            // A non-empty address wins, and addressInfo is used only when address is null or
            // empty.
            store.address.isNullOrEmpty().not() -> {
                storeAddress.visible()
                storeAddress.text = store.address

            }
            store.addressInfo != null -> {
                //Setting address data
                storeAddress.visible()
                storeAddress.text = store.addressInfo!!.stringAddress

            }
            else -> {
                storeAddress.gone()
            }
        }

        //Setting description
        if (store.instructions.isNullOrEmpty()) {
            // The description area is hidden for null or empty instructions, so no blank block
            // remains.
            storeDescription.gone()
        } else {
            storeDescription.visible()
            storeDescription.text = store.instructions
        }
    }

    /**
     * Only the detail container is hidden; the map pin and lastMaker stay as they are.
     */
    private fun dismissStoreDetail() {
        storeContainer.gone()
    }

    /**
     * Gives every spinner listener an empty onNothingSelected, so each one only has to implement
     * onItemSelected.
     */
    private abstract class WithdrawSelectedListener : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {
        }
    }
}
