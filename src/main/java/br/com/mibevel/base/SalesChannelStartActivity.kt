package br.com.mibevel.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.SalesChannelConfig
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.widget.MibevelButton

import com.bumptech.glide.Glide
import com.google.gson.Gson

/**
 * First screen while no sales channel is chosen: the store's SalesChannelConfig texts and image,
 * and a button to the channel list. It closes once a channel has been chosen there.
 */
class SalesChannelStartActivity : MibevelBaseActivity() {

    private val image by lazy { findViewById<ImageView>(R.id.sales_channel_start_image) }
    private val titleView by lazy { findViewById<TextView>(R.id.sales_channel_start_title) }
    private val subtitleView by lazy { findViewById<TextView>(R.id.sales_channel_start_subtitle) }
    private val shortDescriptionView by lazy { findViewById<TextView>(R.id.sales_channel_start_short_description) }
    private val descriptionView by lazy { findViewById<TextView>(R.id.sales_channel_start_description) }
    private val button by lazy { findViewById<MibevelButton>(R.id.sales_channel_start_button) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_channel_start)
        // An empty title shows the store logo in the toolbar.
        title = ""

        val config: SalesChannelConfig? =
                StoreConfig.getJson(ConfigurationEnum.SalesChannelConfig)?.let {
                    Gson().fromJson(it, SalesChannelConfig::class.java)
                }

        showText(titleView, config?.title)
        showText(subtitleView, config?.subtitle)
        showText(shortDescriptionView, config?.shortDescription)
        showText(descriptionView, config?.description)

        if (config?.image.isNullOrEmpty()) {
            image.gone()
        } else {
            Glide.with(image).load(config?.image).into(image)
        }

        // Same fallback as the list screen's title, which shows this button's text.
        button.text = config?.button ?: getString(R.string.label_enter)
        button.setOnClickListener {
            startActivityForResult(Intent(this, SalesChannelListActivity::class.java), REQUEST_SALES_CHANNEL_LIST)
        }
    }

    /**
     * The list answers RESULT_OK once a channel is set and Home (or the channel login) has taken
     * over, so this screen is no longer needed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_SALES_CHANNEL_LIST) {
            if (resultCode == Activity.RESULT_OK) {
                finish()
            }
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun showText(view: TextView, text: String?) {
        if (text.isNullOrEmpty()) {
            view.gone()
        } else {
            view.text = text
        }
    }

    companion object {
        private const val REQUEST_SALES_CHANNEL_LIST = 3573
    }
}
