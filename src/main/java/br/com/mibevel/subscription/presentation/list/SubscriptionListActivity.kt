/*
 * Hosts the subscription list screen: it wires a RecyclerView to the adapter, asks the presenter
 * to load data, and acts as both the presenter's view and the adapter's click listener. Results
 * flow from the presenter into showSubscriptions and on to the adapter, while taps come back
 * through onClickItem and onClickReadMore. Opening a subscription starts the details screen for a
 * result, and an OK result runs presenter.init again to reload the list.
 */
package br.com.mibevel.subscription.presentation.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.subscription.R
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.subscription.presentation.about.SubscriptionAboutActivity
import br.com.mibevel.subscription.presentation.details.SubscriptionDetailsActivity
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.extensions.visible

class SubscriptionListActivity : MibevelBaseActivity(), SubscriptionListContract.View, SubscriptionListAdapter.Listener {

    companion object {
        /**
         * Matched in onActivityResult to recognise the return from the details screen.
         */
        const val REQUEST_OPEN_SUBSCRIPTION_DETAIL = 573
    }

    private lateinit var list: RecyclerView
    /**
     * Built with this activity as its view while the activity is constructed, so it must not call
     * the view before onCreate has run.
     */
    private var presenter: SubscriptionListContract.Presenter = SubscriptionListPresenter(this)
    private val adapter by lazy { SubscriptionListAdapter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription_list)
        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.label_my_subscriptions)

        findViewById<RecyclerView>(R.id.subscription_list_list)?.apply {
            list = this
            this.adapter = this@SubscriptionListActivity.adapter
            this.layoutManager = LinearLayoutManager(this@SubscriptionListActivity.context)
        }

        // Runs only after the list is wired, because init may finish the activity at once or later
        // hand results to showSubscriptions.
        presenter.init()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_OPEN_SUBSCRIPTION_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                // Only an OK result reloads; any other result code leaves the current list as it
                // is.
                presenter.init()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun openSubscriptionAbout() {
        startActivity(Intent(this, SubscriptionAboutActivity::class.java))
    }

    override fun showSubscriptions(items: List<DTOSubscriptionGroup>) {
        adapter.setSubscriptions(items)
        list.visible()
    }

    override fun onClickItem(item: DTOSubscriptionGroup) {
        Intent(this, SubscriptionDetailsActivity::class.java).apply {
            putJsonExtra("ExtraSubscriptionGroup", item)
        }.also { startActivityForResult(it, REQUEST_OPEN_SUBSCRIPTION_DETAIL) }
    }

    override fun onClickReadMore() {
        openSubscriptionAbout()
    }
}
