/*
 * Shows the store's sales channels grouped into tabs, one pager page per group, and lets the user
 * pick one. onCreate links the tab strip and the pager so each follows the other, then shows a
 * loading dialog. It calls loadChannels either at once or after a device location arrives or ten
 * seconds pass, and channelsLoaded stops a second run. loadChannels fills the shared channels
 * list, sorts each group by distance or by name, and updateViews builds the tabs and attaches the
 * adapter that reads channels. Picking a channel clears the cart and then either finishes with
 * RESULT_OK or opens a login screen whose OK result also closes this screen.
 */
package br.com.mibevel.base

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import br.com.mibevel.base.adapter.SalesChannelAdapter
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.provider.model.SalesChannel
import br.com.mibevel.provider.model.SalesChannelConfig
import br.com.mibevel.provider.model.SalesChannelList
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.saleschannel.utils.manager.SalesChannelHelper
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.base.MyLocation
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.helper.PermissionHelperOld
import br.com.mibevel.utils.ui.widget.MibevelTabLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson

class SalesChannelListActivity : MibevelBaseActivity(), SalesChannelAdapter.Listener {

    /**
     * One tab's worth of channels: name is the tab label, and list holds the channels in display
     * order once loadChannels has sorted it.
     */
    data class SalesChannels(val name: String, val list: MutableList<SalesChannel> = mutableListOf())
    /**
     * Groups appear in the order their tab is first seen; the tab strip and the pager adapter both
     * index into this list by position.
     */
    private val channels = mutableListOf<SalesChannels>()
    private val salesChannelListTabs by lazy { findViewById<MibevelTabLayout>(R.id.sales_channel_list_tabs) }
    private val salesChannelListPager by lazy { findViewById<ViewPager>(R.id.sales_channel_list_pager) }

    /**
     * Set at the start of loadChannels, so the location callback and the timeout together cause at
     * most one load.
     */
    private var channelsLoaded = false

    /**
     * Each page is inflated fresh for its position and keyed by its own root view, which is what
     * isViewFromObject compares.
     */
    private val adapter = object : PagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(this@SalesChannelListActivity).inflate(R.layout.page_sales_channel_list, container, false)
            view.findViewById<RecyclerView>(R.id.sales_channel_list).apply {
                layoutManager = LinearLayoutManager(context)
                // Passing the activity as listener sends taps to onSelectSalesChannel.
                adapter = SalesChannelAdapter(channels[position].list, this@SalesChannelListActivity)
            }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun getCount(): Int {
            return channels.size
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_channel_list)
        setDisplayHomeAsUpEnabled(true)

        // With no JSON config, config stays null and the title falls back to the string resource.
        val config: SalesChannelConfig? =
                StoreConfig.getJson(ConfigurationEnum.SalesChannelConfig)?.let {
                    Gson().fromJson(it, SalesChannelConfig::class.java)
                }
        title = config?.button ?: getString(R.string.label_enter)

        salesChannelListTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Tab selection and page selection drive each other, which keeps the strip and the
            // pager on the same index.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                salesChannelListPager.currentItem = salesChannelListTabs.selectedTabPosition
            }
        })

        salesChannelListPager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                salesChannelListTabs.getTabAt(position)?.select()
            }
        })

        showLoadingDialog()

        // If either location permission is missing, the list loads at once with no distances; with
        // both, it first waits for a real location.
        if (!PermissionHelperOld.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ||
            !PermissionHelperOld.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
        ) {
            loadChannels()
        } else {
            // Only a call that arrives while channelsLoaded is still false starts a load.
            MyLocation.registerForRealLocation(object : MyLocation.Listener {
                override fun onLocation(location: Location?) {
                    if (!channelsLoaded)
                        loadChannels()
                }
            })
            // Fall back to loading without a location if none arrives in time
            Handler().postDelayed({
                if(!channelsLoaded)
                    loadChannels()
            }, 10000)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The login started by the companion's onSelectSalesChannel reports back here; only
        // RESULT_OK closes the list, and any other result leaves the user free to pick again.
        // Other request codes go to the base class.
        if (requestCode == REQUEST_LOGIN_SALES_CHANNEL)  {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK)
                finish()
            }
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSelectSalesChannel(channel: SalesChannel) {
        // The cart is cleared before the channel is set, even when a login turns out to be
        // required.
        getCartManager().clearCart()
        // true means no login was needed and the redirect has already run; false means the login
        // screen is open and onActivityResult completes the flow.
        if (onSelectSalesChannel(this, channel, REQUEST_LOGIN_SALES_CHANNEL)) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun getCartManager(): CartRepository {
        return CartManager as CartRepository
    }

    private fun loadChannels() {
        this.channelsLoaded = true
        val config: SalesChannelList? =
                StoreConfig.getConfigurationSalesChannels(ConfigurationEnum.SalesChannelType)

        // A null config gives an empty list, so there are zero groups, hidden tabs and an empty
        // pager.
        val salesChannelsFull = config?.salesChannels ?: mutableListOf()

        channels.clear()

        val tabsNames = mutableListOf<String>()

        salesChannelsFull.sortedByDescending {
            it.name
        }
        // Example: tabs A, B, A give tabsNames [A, B]; the first and third channels go to group 0
        // and the second to group 1, because indexOf finds A's existing index.
        salesChannelsFull.forEach { salesChannel ->
            val tabIndex = tabsNames.indexOf(salesChannel.tab).let {
                if (it >= 0) {
                    it
                } else {
                    val tab = salesChannel.tab
                    tabsNames.add(tab)
                    channels.add(SalesChannels(tab))
                    tabsNames.size - 1
                }
            }
            val channel = this.channels[tabIndex]
            channel.list.add(salesChannel)
        }

        // True as soon as any one channel in any group has a location.
        val allHaveLocation =
                channels.any { group ->
                    group.list.any {
                        it.location != null
                    }
                }

        if (allHaveLocation && MyLocation.isRealLocation) {
            channels.forEach { group ->
                group.list.forEach {
                    // The distance is stored on each channel object, where the list adapter can
                    // read it.
                    it.distanceToDevice = MyLocation.getDistanceTo(it.location)
                }
                if (group.list.count() > 1) {
                    group.list.sortBy {
                        // Channels without a distance get Float.MAX_VALUE, so they sort after
                        // every measured one; sortBy is stable, so they keep their incoming order
                        // among themselves.
                        it.distanceToDevice ?: Float.MAX_VALUE
                    }
                }
            }
        } else {
            // With no real location, or no channel that has a location, each group is sorted by
            // name.
            channels.forEach { group ->
                if (group.list.count() > 1) {
                    group.list.sortBy {
                        it.name
                    }
                }
            }
        }

        // Views are built only after every group is complete and sorted, since the adapter reads
        // channels by position.
        updateViews()

        dismissLoadingDialog()
    }

    private fun updateViews() {
        // Hiding the strip does not skip adding tabs below, so onPageSelected still finds a tab to
        // select.
        if (channels.size <= 1) {
            salesChannelListTabs.gone()
        }
        channels.forEach {
            salesChannelListTabs.newTab().apply {
                text = it.name
            }.also {
                salesChannelListTabs.addTab(it)
            }
        }
        if (channels.size > 0) {
            salesChannelListTabs.adjustTabsToFitWidth()
        }
        // The adapter is attached only here, so getCount is first read after channels has been
        // filled.
        salesChannelListPager.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    companion object {
        private const val REQUEST_LOGIN_SALES_CHANNEL = 3574

        /**
         * Needs only an Activity and a request code, so it works without an instance of this
         * screen.
         */
        fun onSelectSalesChannel(activity: Activity, channel: SalesChannel, code: Int): Boolean {
            // Only REQUIRE_LOGIN opens the login screen for a result; every other outcome of
            // setSalesChannel is treated as done and goes to the redirect.
            return if (SalesChannelHelper.setSalesChannel(channel) == SalesChannelHelper.SalesChannelSuccess.REQUIRE_LOGIN) {
                val intent = Intent(activity, LoginSaleChannelActivity::class.java)
                activity.startActivityForResult(intent, code)
                false
            } else {
                RedirectEvaluator.evaluate(activity, Redirect(9))
                true
            }
        }
    }
}
