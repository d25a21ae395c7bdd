/*
 * Lists the pickup points of one freight group and opens the detail screen for the tapped one.
 * onCreate parses the FreightByGroup JSON extra and hands it to the presenter, which pushes rows
 * back through showPickUpPoints into the adapter. A RESULT_OK from the detail screen closes this
 * screen too.
 */
package br.com.mibevel.checkout.pickuppoint.presentation.select

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.checkout.pickuppoint.R
import br.com.mibevel.checkout.pickuppoint.model.PickUpPointFreightViewModel
import br.com.mibevel.checkout.pickuppoint.presentation.select.detail.SelectPickUpPointDetailActivity
import br.com.mibevel.provider.model.FreightByGroup
import br.com.mibevel.redirect.model.RedirectWithAnimation
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.putJsonExtra

import com.google.gson.Gson

class SelectPickUpPointActivity : MibevelBaseActivity(), SelectPickUpPointContract.View, SelectPickUpPointAdapter.Listener {

    companion object {

        const val EXTRA_FREIGHT_BY_GROUP = "ExtraFreightByGroup"

        /**
         * Tags the detail screen's result so onActivityResult can tell it apart from other
         * requests.
         */
        private const val REQUEST_SELECT_POINT = 756

    }

    private val list: RecyclerView by lazy { findViewById<RecyclerView>(R.id.select_pickup_point_list) }

    private val adapter: SelectPickUpPointAdapter by lazy { SelectPickUpPointAdapter(this) }

    private var presenter: SelectPickUpPointContract.Presenter = SelectPickUpPointPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_pickup_point)
        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.label_select_pick_up_point_screen_title)

        list.layoutManager = LinearLayoutManager(context)

        list.adapter = adapter

        val freightByGroup = try {
            // A missing extra becomes an empty string, for which Gson returns null, and malformed
            // JSON throws and is caught, so both cases reach the null check.
            Gson().fromJson(intent.getStringExtra(EXTRA_FREIGHT_BY_GROUP) ?: "", FreightByGroup::class.java)
        } catch (e: Exception) {
            null
        }

        if (freightByGroup == null) {
            finish()
            // finish does not end onCreate, so this return keeps presenter.init from running
            // without data.
            return
        }

        presenter.init(freightByGroup)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_SELECT_POINT) {
            if (resultCode == Activity.RESULT_OK) {
                finish()
            }
            // Any other result code, such as backing out of the detail screen, leaves this list
            // open; either way the result is not passed to super.
            return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun showPickUpPoints(points: List<PickUpPointFreightViewModel>) {
        adapter.setPoints(points)
    }

    override fun onClickPickUpPoint(point: PickUpPointFreightViewModel, animation: RedirectWithAnimation) {
        val intent = Intent(context, SelectPickUpPointDetailActivity::class.java)
        intent.putJsonExtra("ExtraPickUpPoint", point)
        // Forwards the original JSON string untouched, so the detail screen gets the same freight
        // group.
        intent.putExtra(EXTRA_FREIGHT_BY_GROUP, getIntent().getStringExtra(EXTRA_FREIGHT_BY_GROUP))

        animation.appendIntent(intent)

        configureTransition()

        ActivityCompat.startActivityForResult(this, intent, REQUEST_SELECT_POINT, animation.toBundle(this))
    }
}
