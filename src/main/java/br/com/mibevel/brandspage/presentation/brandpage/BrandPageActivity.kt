/*
 * Shows one brand's page with a banner, a collapsible description and a horizontal product
 * carousel. onCreate sets the title from the presenter and starts the brand load. showBrand fills
 * the content and then requests products, which arrive in showProductList. showLoading hides the
 * content, and only showBrand reveals it again.
 */
package br.com.mibevel.brandspage.presentation.brandpage

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.brandspage.R
import br.com.mibevel.brandspage.domain.BrandDetail
import br.com.mibevel.brandspage.model.BrandProductDataResponse
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import com.bumptech.glide.Glide

class BrandPageActivity : MibevelBaseActivity(), BrandPageContract.View {

    /**
     * Rebuilt each time showProductList runs.
     */
    private var adapter: HorizontalCarouselAdapter? = null
    /**
     * Tracks whether the description toggle is open; starts collapsed.
     */
    internal var extendedDescription: Boolean = false
    internal val descriptionMaxLines = 5
    /**
     * Filled from string resources in onCreate, before any toggle tap can read them.
     */
    internal var showMoreText = ""
    internal var showLessText = ""

    private val cl_content: View by lazy { findViewById<View>(R.id.cl_content) }
    internal val tv_description: TextView by lazy { findViewById<TextView>(R.id.tv_description) }
    internal val ll_show: LinearLayout by lazy { findViewById<LinearLayout>(R.id.ll_show) }
    private val iv_banner: ImageView by lazy { findViewById<ImageView>(R.id.iv_banner) }
    private val pg_loading: ProgressBar by lazy { findViewById<ProgressBar>(R.id.pg_loading) }
    private val rv_carousel: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rv_carousel) }

    /**
     * Lazy, so the presenter is built on first use in onCreate, with this activity as its view.
     */
    private val presenter: BrandPageContract.Presenter by lazy {
        BrandPagePresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brand_page)

        showLessText = resources.getString(R.string.show_less)
        showMoreText = resources.getString(R.string.show_more)

        // The title comes from the presenter before any loading begins.
        title = presenter.getBrandName()

        setDisplayHomeAsUpEnabled(true)

        presenter.loadBrand()

    }

    override fun showBrand(brand: BrandDetail) {
        cl_content.visible()

        if (!brand.description.isEmpty()) {
            tv_description.text = brand.description
            // Collapse long descriptions once the text has been laid out
            tv_description.post {
                // lineCount only has a real value after layout, which is why this runs in post.
                val countLines: Int = tv_description.lineCount
                // For example, 7 laid-out lines are cut to 5 and the toggle is shown, while 4
                // lines leave the text and the toggle untouched.
                if (countLines >= descriptionMaxLines) {
                    ll_show.visible()

                    tv_description.maxLines = descriptionMaxLines
                    ll_show.setOnClickListener {
                        extendedDescription = !extendedDescription
                        findViewById<TextView>(R.id.tv_show).text = if (extendedDescription) showLessText else showMoreText
                        // Int.MAX_VALUE lifts the cap so the full text shows.
                        tv_description.maxLines = if (extendedDescription) Int.MAX_VALUE else descriptionMaxLines
                    }
                }
            }
        } else {
            // An empty description hides its whole section.
            findViewById<View>(R.id.cl_description).gone()
        }

        if (!brand.imageUrl.isEmpty()) {
            Glide
                .with(MibevelApplication.getInstance())
                .load(brand.imageUrl)
                .into(iv_banner)
        } else {
            iv_banner.gone()
        }

        // Products are requested only after the brand has been shown, so the carousel loads
        // second.
        presenter.loadProductList()
    }

    override fun showLoading() {
        pg_loading.visible()

        cl_content.gone()
    }

    override fun dismissLoading() {
        pg_loading.gone()
    }

    override fun showError(message: String) {
        dismissLoading()
    }

    override fun showProductList(productList: List<BrandProductDataResponse>) {
        dismissLoading()

        // Not reversed, so items run from the start edge.
        val manager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        adapter = HorizontalCarouselAdapter(context, productList)
        rv_carousel.layoutManager = manager
        rv_carousel.adapter = this.adapter
    }
}
