/*
 * Shows a web page or an HTML snippet inside a fragment, starting from the URL or `Html` that
 * `newInstance` puts in the arguments. `onViewCreated` normalises the URL, calls `init` to wire
 * the WebView and themed progress bar, and then tries the URL first and the HTML second. If
 * neither loads, it closes the activity. Every navigation goes through `loadUrl`, which pushes to
 * `urlStack`, restarts a polling `Runnable` that mirrors WebView progress, and sends "app" URIs to
 * the host activity. `handleBackPressed` and `shareActualUrl` read the same stack.
 */
package br.com.mibevel.browser.presentation.browser

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

import br.com.mibevel.browser.R
import br.com.mibevel.provider.model.Html
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible

class InAppBrowserFragment : Fragment() {

    /**
     * Must be implemented by the host context, otherwise `onAttach` throws.
     */
    interface HandleCustomUriListener {
        fun handleCustomUri(customUri: Uri)
    }

    private lateinit var in_app_browser_web_view: NestedWebView
    private lateinit var in_app_browser_progress: ProgressBar

    /**
     * History of every http/https URL passed to `loadUrl`, oldest first; the last entry is the
     * current page.
     */
    private val urlStack = mutableListOf<Uri>()

    private var handleCustomUriListener: HandleCustomUriListener? = null

    /**
     * Aliases of the inflated views, assigned in `init`, so `init` must run after `onCreateView`.
     */
    private lateinit var webView: WebView
    private lateinit var progress: ProgressBar

    private val handler: Handler = Handler()
    /**
     * Lazy so the runnable can post itself again through this same property.
     */
    private val progressRunnable: Runnable by lazy { createProgressRunnable() }
    /**
     * Limits automatic reloads after a load error to one per `loadUrl` call.
     */
    private var reloadedOnError = false

    companion object {
        const val EXTRA_URL = "ExtraUrl"
        const val EXTRA_HTML = "ExtraHtml"

        fun newInstance(uri: Uri): InAppBrowserFragment {
            return InAppBrowserFragment()
                .apply {
                    arguments = Bundle()
                        .apply { putParcelable(EXTRA_URL, uri) }
                }
        }

        fun newInstance(html: Html): InAppBrowserFragment {
            return InAppBrowserFragment()
                .apply {
                    arguments = Bundle()
                        .apply { putParcelable(EXTRA_HTML, html) }
                }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_in_app_browser, container, false).apply {
            in_app_browser_web_view = findViewById(R.id.in_app_browser_web_view)
            in_app_browser_progress = findViewById(R.id.in_app_browser_progress)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val html = arguments?.getParcelable<Html>(EXTRA_HTML)
        val sourceDeeplinkUrl = arguments?.getParcelable<Uri>(EXTRA_URL)

        val uri = if (sourceDeeplinkUrl?.scheme.equals("http", true)
            || sourceDeeplinkUrl?.scheme.equals("https", true)
        ) sourceDeeplinkUrl
        else sourceDeeplinkUrl?.let { Uri.parse("https://$it") }

        init()

        // When `uri` is null, or `loadUrl` returns false for it, the HTML is tried next; if both
        // fail, the screen closes.
        if (!hasValidOpenValue(uri, html)) {
            activity?.finish()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        context.let {
            if (it is HandleCustomUriListener) handleCustomUriListener = it
            else throw RuntimeException("${context.toString()} must implement HandleCustomUriListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        handleCustomUriListener = null
    }

    override fun onDestroyView() {
        // Stops progress polling so the runnable no longer touches views after they are destroyed.
        handler.removeCallbacks(progressRunnable)
        super.onDestroyView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun init() {
        webView = in_app_browser_web_view
        progress = in_app_browser_progress
        progress.isIndeterminate = false

        val theme = StoreTheme.getInstance().mibevelTheme
        // The progress is drawn as a horizontal clip of the theme colour, so the level set in
        // `setBrowserProgress` reveals that colour from the start edge.
        progress.progressDrawable = ClipDrawable(ColorDrawable(theme.getNavigationBarItensColor().formattedColor), Gravity.START, ClipDrawable.HORIZONTAL)
        progress.background = ColorDrawable(theme.getNavigationBarColor().formattedColor)

        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Links clicked in the page are loaded through `loadUrl` so they join the history
                // and get scheme handling; returning true stops the WebView's own navigation.
                loadUrl(Uri.parse(url))
                return true
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?) = run {
                if (request?.url != null) {
                    loadUrl(request.url)
                    true
                } else super.shouldOverrideUrlLoading(view, request)
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // Retries once; the flag is cleared only when `loadUrl` starts a new page.
                if (!reloadedOnError) {
                    reloadedOnError = true
                    webView.reload()
                }
            }
        }

        with(webView.settings) {
            javaScriptEnabled = true
            domStorageEnabled = true
        }

        if (Build.VERSION.SDK_INT >= 19) webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        else webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * Returns false only for schemes other than app/http/https, which are handed to another
     * activity.
     */
    fun loadUrl(url: Uri): Boolean {
        if (url.scheme.equals("app", true)) {
            handleCustomUriListener?.handleCustomUri(url)
        } else if (url.scheme.equals("http", true) || url.scheme.equals("https", true)) {
            urlStack += url
            reloadedOnError = false
            // Pages whose host contains that word get an Authorization header; other hosts load
            // without extra headers.
            if (url.host?.contains("examplestore", true) == true)
                webView.loadUrl(
                    url.toString(),
                    mutableMapOf(Pair("Authorization", "Bearer YOUR_API_TOKEN"))
                )
            else
                webView.loadUrl(url.toString())
            // Removing pending callbacks first keeps a single polling loop running even when loads
            // follow each other quickly.
            handler.removeCallbacks(progressRunnable)
            progressRunnable.run()
        } else {
            try {
                context?.startActivity(Intent(Intent.ACTION_VIEW, url))
            } catch (e: Exception) {
                Log.w("Invalid Activity", e.toString())
            }
            // False lets `hasValidOpenValue` fall back to the HTML argument.
            return false
        }
        return true
    }

    private fun loadHtml(html: Html): Boolean {
        webView.loadData(parseHtml(html), "text/html", "UTF-8")
        return true
    }

    /**
     * Finds hex colours introduced by '#' in the markup and rewrites them as rgb() values.
     * Characters from each '#' onward are collected in short runs, and the collected text is split
     * on ';'.
     */
    private fun parseHtml(html: Html): String {
        var hexCode = ""
        var colorNextLine = false
        var tempCounter = 0

        for (i in 0 until html.dom.length) {
            val tempChar = html.dom[i]

            if (tempChar.toString().contains("#")) colorNextLine = true

            if (colorNextLine) {
                if (tempCounter > 7) {
                    colorNextLine = false
                    tempCounter = 0
                }
                hexCode += tempChar
                tempCounter++
            }
        }

        val hexList = hexCode.split(";")

        var parsedHTML = html.dom

        hexList.forEach {
            val hex = it.replace("#", "").replace(" ", "")
            // Only pieces that are exactly six hex digits, once '#' and spaces are removed, are
            // replaced. For example, "#1A2B3C" becomes "rgb(26,43,60)".
            if (it != "" && hex.matches(Regex("[0-9a-fA-F]{6}"))) {
                val rgb = getRGB(hex)
                // Replaces every occurrence of the piece as collected, including any spaces it
                // had.
                parsedHTML = parsedHTML.replace(it, "rgb(${rgb[0]},${rgb[1]},${rgb[2]})")
            }
        }
        return parsedHTML
    }

    /**
     * Parses each pair of hex digits in turn, so "1A2B3C" gives [26, 43, 60].
     */
    private fun getRGB(rgb: String): IntArray {
        val colors = IntArray(3)
        for (i in 0..2) {
            colors[i] = Integer.valueOf(rgb.substring(i * 2, i * 2 + 2), 16)
        }
        return colors
    }

    /**
     * Short-circuits, so a URL that loads means the HTML is never used.
     */
    private fun hasValidOpenValue(uri: Uri?, html: Html?): Boolean =
        (uri != null && loadUrl(uri)) || (html != null && html.dom.isNotEmpty() && loadHtml(html))

    private fun setBrowserProgress(progress: Int) {
        // The animated overload of setProgress exists only from API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.progress.setProgress(progress, true)
        } else {
            this.progress.progress = progress
        }
    }

    private fun createProgressRunnable(): Runnable {
        return Runnable {
            // Once the page reports 100, the bar is hidden and reset; otherwise the runnable posts
            // itself again every 33 ms.
            if (webView.progress >= 100) {
                this.progress.gone()
                setBrowserProgress(0)
            } else {
                this.progress.visible()
                setBrowserProgress(webView.progress)

                // Check the progress at ~30fps
                handler.postDelayed(progressRunnable, 33)
            }
        }
    }

    /**
     * Returns false when there is no earlier page, leaving the back press to the caller.
     */
    fun handleBackPressed(): Boolean {
        return if (urlStack.size > 1) {
            // Both the current and the previous entries are removed because `loadUrl` pushes the
            // previous one again. For example, [A, B, C] becomes [A, B] with B loading.
            urlStack.removeAt(urlStack.size - 1)
            val uri = urlStack.get(index = urlStack.size - 1)
            urlStack.removeAt(urlStack.size - 1)
            loadUrl(uri)
            true
        } else false
    }

    fun shareActualUrl() {
        val intent = Intent(Intent.ACTION_SEND)
        // Shares the last URL in the history; the extra is null before any web URL has been
        // loaded.
        intent.putExtra(Intent.EXTRA_TEXT, urlStack.lastOrNull()?.toString())
        intent.type = "text/plain"
        context?.startActivity(Intent.createChooser(intent, context?.getString(R.string.label_share_with)))
    }
}
