/*
 * Shows a customer's orders as tabbed pages in a ViewPager and passes user actions to an
 * OrderListContract presenter. The presenter first calls setTabs, which sizes the parallel per-tab
 * lists tabsContent and tabsCanLoadMore; later calls such as addOrderItems, clearOrderList and
 * setCanLoadMore index those lists by tab position. Page views are created lazily by the pager and
 * stored in pages. A placeholder state sent for a tab with no page yet is saved in pendingStates
 * and replayed when that page is inflated. Order data stays in tabsContent while a page is
 * destroyed, so a recreated page shows the full list again.
 */
package br.com.mibevel.orders.presentation.list

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.orders.R
import br.com.mibevel.orders.utils.BankSlipDownload
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Order
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.extensions.manageSwipeRefresh
import br.com.mibevel.utils.ui.extensions.setPagination
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder
import br.com.mibevel.utils.ui.widget.MibevelTabLayout
import com.google.android.material.tabs.TabLayout

/**
 * Acts as the presenter's view and as the click listener for every order row on every page.
 */
open class OrderListActivity : MibevelBaseActivity(), OrderListContract.View, OrderListAdapter.Listener {
    companion object {
        /**
         * These request codes route results back to this class: the first two through
         * onActivityResult and the third through onRequestPermissionsResult.
         */
        const val REQUEST_LOGIN = 872
        const val REQUEST_EDIT_DOCUMENT = 845
        const val REQUEST_PERMISSION = 7254
    }

    /**
     * Declared open so a subclass can supply a different presenter.
     */
    protected open var presenter: OrderListContract.Presenter = OrderListPresenter(this)

    /**
     * Created lazily, on the first printInvoice or permission result.
     */
    private val downloader: BankSlipDownload by lazy {
        BankSlipDownload(this, this, this)
    }

    private val order_list_pager: ViewPager by lazy { findViewById<ViewPager>(R.id.order_list_pager) }
    private val order_list_tabs: MibevelTabLayout by lazy { findViewById<MibevelTabLayout>(R.id.order_list_tabs) }

    /**
     * The page count comes from tabsContent, so no pages exist until setTabs has added entries.
     */
    private val adapter = object : PagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(this@OrderListActivity).inflate(R.layout.page_order_list, container, false)

            val list: RecyclerView = view.findViewById(R.id.order_list_list)
            val swipe: SwipeRefreshLayout = view.findViewById(R.id.order_list_swipe)

            list.manageSwipeRefresh(swipe)
            // The pagination callbacks take this page's position, so each tab pages through its
            // own data and flag.
            list.setPagination(3, { canLoadMore(position) }) { loadMore(position) }

            val context = list.context

            list.layoutManager = LinearLayoutManager(context)
            val adapter = OrderListAdapter(context, this@OrderListActivity)
            // Later updates for this tab only send change notifications to this adapter through
            // getChildList.
            adapter.setOrders(tabsContent[position])
            list.adapter = adapter

            swipe.setOnRefreshListener {
                // The spinner is stopped at once; the presenter's reload then reports new content
                // through the view methods.
                swipe.isRefreshing = false
                presenter.reload(position)
            }

            container.addView(view)
            // Registering the page must come before replaying the pending state, because each show
            // method checks hasChild and would otherwise just save itself again.
            pages[position] = view
            pendingStates.remove(position)?.invoke()
            return view
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
            // After removal, getChild* returns null for this tab, so list updates are skipped
            // until the page is recreated.
            pages.remove(position)
        }

        override fun getCount(): Int {
            return tabsContent.size
        }
    }

    /**
     * Holds one entry per tab, in the same order as the tabs.
     */
    internal val tabsContent: MutableList<MutableList<Order>> = mutableListOf()
    /**
     * Holds one flag per tab, initialised to true in setTabs and read by the pager's pagination
     * through canLoadMore.
     */
    private val tabsCanLoadMore: MutableList<Boolean> = mutableListOf()
    /** The page inflated for each tab position; the pager's child order does not follow the tabs. */
    private val pages: MutableMap<Int, View> = mutableMapOf()
    /** The last state reported for a tab whose page is not inflated; instantiateItem shows it. */
    private val pendingStates: MutableMap<Int, () -> Unit> = mutableMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list)
        setDisplayHomeAsUpEnabled(true)
        setupTitle()


        // The adapter is attached before any tabs exist, so the pager starts empty.
        order_list_pager.adapter = adapter

        order_list_tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Tab selection and page selection drive each other; selecting the tab that is
                // already selected triggers onTabReselected, which does nothing, so the two do not
                // loop.
                order_list_pager.currentItem = order_list_tabs.selectedTabPosition
            }

        })

        order_list_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // getTabAt returns null for a position with no tab, and the safe call then skips
                // the select.
                order_list_tabs.getTabAt(position)?.select()
                presenter.onTabSelected(position)
            }
        })

        // The presenter is started only after both listeners are attached, so its first callbacks
        // can update the tabs and pager.
        presenter.init()
    }

    private fun setupTitle() {
        val title: String? = StoreConfig.getString(ConfigurationEnum.overrideMyOrdersTitle)
        // A configured title that is null or empty falls back to the default string resource.
        if (title.isNullOrEmpty()) {
            setTitle(R.string.title_my_orders)
            return
        }
        setTitle(title)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // The downloader requested the permission with this code in printInvoice.
            REQUEST_PERMISSION -> downloader.onPermissionResult()

            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_LOGIN -> {
                // The current page is reloaded whatever the resultCode is; the same applies after
                // editing the document.
                presenter.reload(order_list_pager.currentItem)
            }
            REQUEST_EDIT_DOCUMENT -> {
                presenter.reload(order_list_pager.currentItem)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()

        // This pairs with dispose in onPause.
        ExternalApis.initialize(this)
        ExternalApis.sendScreen(this, getString(R.string.screen_name_orders))
    }

    override fun onPause() {
        ExternalApis.dispose(this)
        super.onPause()
    }

    /**
     * Each tab name adds a tab plus an empty order list and a true load-more flag. For example,
     * ["Open", "Done"] gives two tabs and tabsContent of size 2.
     */
    override fun setTabs(tabs: List<String>) {
        tabs.forEach { tab ->
            val newTab = order_list_tabs.newTab()
            newTab.text = tab
            order_list_tabs.addTab(newTab)

            tabsContent.add(mutableListOf())
            tabsCanLoadMore.add(true)
        }

        // With zero or one tab the tab bar is hidden, and only the pager is shown.
        if (tabs.size <= 1) {
            order_list_tabs.gone()
        } else {
            order_list_tabs.adjustTabsToFitWidth()
        }

        // The notify lets the pager create pages for the new tabs; the presenter is then told
        // which tab is current.
        adapter.notifyDataSetChanged()
        presenter.onTabSelected(order_list_pager.currentItem)
    }

    override fun showEmptyList(tab: Int) {
        // The page may not be created yet; it is shown once the pager creates that page.
        if (!hasChild(tab)) {
            pendingStates[tab] = { showEmptyList(tab) }
            return
        }

        val placeholder = getChildPlaceholder(tab)
        // Swipe-to-refresh stays on for an empty list, but it is turned off in the login and
        // document states.
        getChildSwipe(tab)?.isEnabled = true
        getChildList(tab)?.gone()
        placeholder?.visible()

        placeholder?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.base_placeholder_delivery))
        placeholder?.setTitle(R.string.empty_order_list)
        placeholder?.setButtonText(null)
    }

    override fun showRequireLogin(tab: Int) {
        // The page may not exist yet, so this waits for it, as in showEmptyList.
        if (!hasChild(tab)) {
            pendingStates[tab] = { showRequireLogin(tab) }
            return
        }

        val placeholder = getChildPlaceholder(tab)
        getChildSwipe(tab)?.isEnabled = false
        getChildList(tab)?.gone()
        placeholder?.visible()

        placeholder?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.base_placeholder_profile))
        placeholder?.setTitle(R.string.require_login_to_see_order_list)
        placeholder?.setButtonText(R.string.do_login_now)
        placeholder?.setButtonOnClickListener {
            openLoginActivity()
        }
    }

    /**
     * The button opens client editing with REQUEST_EDIT_DOCUMENT, and onActivityResult answers
     * that code by reloading the current tab.
     */
    override fun showRequireDocument(tab: Int) {
        if (!hasChild(tab)) {
            pendingStates[tab] = { showRequireDocument(tab) }
            return
        }

        val placeholder = getChildPlaceholder(tab)
        getChildSwipe(tab)?.isEnabled = false
        getChildList(tab)?.gone()
        placeholder?.visible()

        placeholder?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.base_placeholder_profile))
        placeholder?.setTitle(R.string.require_document_to_see_order_list)
        placeholder?.setButtonText(R.string.register_document)
        placeholder?.setButtonOnClickListener {
            openEditClientActivity()
        }
    }

    override fun addOrderItems(tab: Int, orders: List<Order>) {
        // Orders are stored even if the page is not inflated, so a page created later starts with
        // them.
        tabsContent[tab].addAll(orders)

        val list: RecyclerView? = getChildList(tab)
        val adapter = list?.adapter as? OrderListAdapter
        // The range is computed after addAll: with 10 orders stored and 5 added, the size is 15
        // and the insert covers positions 10 to 14.
        adapter?.notifyItemRangeInserted(tabsContent[tab].size - orders.size, orders.size)

        // The page switches from the loading or placeholder state back to the list.
        getChildLoading(tab)?.gone()
        getChildPlaceholder(tab)?.gone()
        getChildList(tab)?.visible()
        getChildSwipe(tab)?.isEnabled = true
    }

    override fun setCanLoadMore(tab: Int, enabled: Boolean) {
        // The tab must be below the number of tabs given to setTabs, or the list access throws.
        tabsCanLoadMore[tab] = enabled
    }

    override fun dismissLoadingMore(tab: Int) {
        getChildLoading(tab)?.gone()
    }

    override fun clearOrderList(tab: Int) {
        // The data is cleared even without a page; the notify only happens when the page exists.
        tabsContent[tab].clear()
        getChildList(tab)?.apply {
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onItemClick(order: Order) {
        RedirectController.redirect(this, ModuleName.ORDER, order)
    }

    override fun printInvoice(order: Order) {
        downloader.download(order, REQUEST_PERMISSION)
    }

    override fun trackCodeButton(order: Order) {
        // Only the first package's tracking URL is used; a null or empty URL does nothing.
        if (order.packages != null && order.packages.isNotEmpty()) {
            val trackingUrl = order.packages[0].trackingUrl

            if (trackingUrl.isNullOrEmpty()) {
                return
            }

            RedirectController.redirect(
                this,
                ModuleName.INTERNAL_BROWSER,
                Uri.parse(trackingUrl)
            )
        }
    }

    /**
     * This is indexed like tabsContent, so it needs setTabs to have run for this tab.
     */
    internal fun canLoadMore(tab: Int): Boolean {
        return tabsCanLoadMore[tab]
    }

    internal fun loadMore(tab: Int) {
        // The indicator shown here is hidden by addOrderItems or dismissLoadingMore.
        getChildLoading(tab)?.visible()
        presenter.loadMore(tab)
    }

    private fun openEditClientActivity() {
        RedirectController.redirect(this, ModuleName.EDIT_CLIENT, REQUEST_EDIT_DOCUMENT)
    }

    private fun openLoginActivity() {
        // The REQUEST_LOGIN result is handled in onActivityResult by reloading the current tab.
        RedirectController.redirect(this, ModuleName.LOGIN, REQUEST_LOGIN)
    }

    /**
     * Page views are found by tab position in pages. While the page is not inflated this returns
     * null and the caller's update is skipped.
     */
    private fun getChildList(tab: Int): RecyclerView? {
        return pages[tab]?.findViewById(R.id.order_list_list)
    }

    private fun getChildLoading(tab: Int): View? {
        return pages[tab]?.findViewById(R.id.order_list_loading)
    }

    private fun getChildPlaceholder(tab: Int): MibevelPlaceHolder? {
        return pages[tab]?.findViewById(R.id.order_list_placeholder)
    }

    private fun getChildSwipe(tab: Int): View? {
        return pages[tab]?.findViewById(R.id.order_list_swipe)
    }

    /**
     * A tab counts as having a child only while its page is stored in pages, between
     * instantiateItem and destroyItem.
     */
    private fun hasChild(tab: Int): Boolean {
        return pages[tab] != null
    }
}
