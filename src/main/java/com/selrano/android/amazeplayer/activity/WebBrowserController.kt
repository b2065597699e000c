/*
 * Runs an in-app browser that switches between a list of saved page records and a WebView created
 * on demand, and offers a play action when a page exposes a video. Opening a record or URL builds
 * the WebView and hides the list, and showHistory reloads the list and destroys the WebView again.
 * Page titles are written to the history table as they arrive. Video sources are found two ways:
 * on API 21 and later, intercepted requests that carry a Range header trigger the parser script,
 * and on older versions a handler re-runs the script every 1.5 s after a page finishes. Every
 * found source goes to the listener and to a snackbar that launches the player.
 */
package com.selrano.android.amazeplayer.activity

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Message
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import common.utils.core.app.app
import common.utils.core.app.gone
import common.utils.core.app.hide
import common.utils.core.app.show
import com.selrano.android.amazeplayer.R
import com.selrano.android.amazeplayer.adapters.RecordAdapter
import com.selrano.android.amazeplayer.adapters.RecordListener
import com.selrano.android.amazeplayer.database.PlayerDao
import com.selrano.android.amazeplayer.database.PlayerDatabaseHelper
import com.selrano.android.amazeplayer.item.PlayRecord
import com.selrano.android.amazeplayer.item.UrlFileItem
import com.selrano.android.amazeplayer.util.AppConstants
import com.google.android.material.snackbar.Snackbar
import org.apache.commons.io.IOUtils
import java.lang.ref.WeakReference
import java.nio.charset.StandardCharsets

class WebBrowserController(
        private val rvHistory: RecyclerView, private val webContainer: ConstraintLayout,
        private val webProgressBar: ProgressBar, private val mListener: WebCallback, val activity: Activity
) : RecordListener {
    private val historyAdapter = RecordAdapter()
    private var history = ArrayList<PlayRecord>()
    private var canLoadMore = true
    private val scrollListener = HistoryScrollListener()
    /**
     * Read once from assets when the controller is built, then re-evaluated in the page for every
     * extraction attempt.
     */
    private val videoParserScript = IOUtils.toString(app.assets.open("video_parser.js"), StandardCharsets.UTF_8)
    private var webView: WebView? = null
    private var snackbar: Snackbar? = null
    /**
     * Last source offered to the user, so the same source does not raise the snackbar twice on one
     * page; onPageStarted clears it.
     */
    private var videoUrl: String? = null
    /**
     * Set when a page finishes and cleared when one starts or the WebView is released; PollHandler
     * keeps rescheduling only while it is true.
     */
    private var polling = false
    /**
     * Stops recordCurrentPage from storing the same URL twice in a row; loadHistory seeds it with
     * the first record's URL.
     */
    private var lastUrl: String? = null
    /**
     * Null on API 21 and later, where the request-based shouldInterceptRequest overload supplies
     * candidates instead of polling.
     */
    private val pollHandler = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) null else PollHandler(this)

    init {
        historyAdapter.setListener(this)
        rvHistory.layoutManager = LinearLayoutManager(activity)
        rvHistory.adapter = historyAdapter
        rvHistory.addOnScrollListener(scrollListener)
        // showHistory also calls releaseWebView, which only resets state here because no WebView
        // exists yet.
        showHistory()
    }

    /**
     * A null endId starts over from Long.MAX_VALUE and clears the list; otherwise the next 50
     * records bounded by endId are appended. The placeholder is added after counting, so the
     * return value excludes it: with an empty table one row is shown but 0 is returned.
     */
    private fun loadHistory(endId: Long?): Int {
        if (endId == null) history.clear()
        val records = PlayerDao.instance.queryHistory(PlayerDatabaseHelper.getHistoryTableName(), endId ?: Long.MAX_VALUE, 50)
        history.addAll(records)
        lastUrl = history.firstOrNull()?.url
        if (history.isEmpty()) history.add(
                PlayRecord("YouTube", "https://youtube.com")
        )
        historyAdapter.setRecords(history)
        return records.size
    }

    /**
     * Resets the listener's progress to 0 and swaps the list out for the browser container.
     */
    private fun showWebView(view: WebView) {
        mListener.onProgressChanged(view, 0)
        rvHistory.gone()
        webContainer.show()
    }

    /**
     * Can be called from a WebView background thread, so the script runs on the UI thread.
     * evaluateJavascript returns a JSON-encoded value, so quotes are stripped. A result that is
     * not an http URL falls back to url; the poll handler passes "", which leaves a blank source
     * and shows nothing.
     */
    private fun extractVideo(view: WebView, url: String) {
        activity.runOnUiThread(Runnable {
            view.evaluateJavascript(videoParserScript, { src ->
                val realUrl = src.removePrefix("\"").removeSuffix("\"")
                val videoSource = if (realUrl matches AppConstants.INSTANCE.httpUrlPattern) {
                    realUrl
                } else url
                if (videoSource.isNotBlank() && videoUrl != videoSource) {
                    this@WebBrowserController.videoUrl = videoSource
                    // If the page title is blank, the page URL is used as the item title.
                    var title = view.title
                    if (title.isBlank()) title = view.url
                    val uri = runCatching { Uri.parse(videoSource) }.getOrNull()
                    if (uri != null) {
                        showPlaySnackbar(UrlFileItem(title, uri))
                    }
                }
            })
        })
    }

    /**
     * Informs the listener first, then replaces any visible snackbar. The indefinite snackbar
     * stays until a new page starts, stopPolling or releaseWebView dismisses it.
     */
    private fun showPlaySnackbar(item: UrlFileItem) {
        mListener.onResourceLoaded(item)
        val content = app.getString(
                R.string.alert_open_web_video, app.getString(R.string.app_name)
        )
        if (snackbar?.isShown == true) snackbar?.dismiss()
        snackbar = Snackbar.make(webContainer, content, Snackbar.LENGTH_INDEFINITE).apply {
            setActionTextColor(ResourcesCompat.getColor(app.resources, R.color.controlColorLight, null))
            setAction(R.string.action_play, object : View.OnClickListener {
                override fun onClick(view: View) {
                    VideoPlayerActivity.launcher.start(activity, item)
                }
            })
            show()
        }
    }

    /**
     * Built lazily by loadPage and sized to fill the container. It has JavaScript and DOM storage
     * on, blocks mixed content on API 21 and later, and sends an iPhone Safari user agent.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun createWebView() {
        webView = WebView(activity).apply {
            layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT)
        }
        webContainer.addView(webView)
        webView?.settings?.apply {
            setSupportZoom(true)
            setAppCacheEnabled(true)
            javaScriptEnabled = true
            loadWithOverviewMode = true
            domStorageEnabled = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
            userAgentString = "Mozilla/5.0 (iPhone; CPU iPhone OS 10_0_1 like Mac OS X) AppleWebKit/602.1.50 (KHTML, like Gecko) Version/10.0 Mobile/14A403 Safari/602.1"
        }
        webView?.requestFocus()
        webView?.webChromeClient = object : WebChromeClient() {
            // A title arriving is the cue to store the page in history; the duplicate check lives
            // in recordCurrentPage.
            override fun onReceivedTitle(view: WebView?, title: String?) {
                recordCurrentPage(favorite = false)
            }
        }
        webView?.webViewClient = object : WebViewClient() {
            // On older APIs this starts the first poll immediately; later polls reschedule
            // themselves.
            override fun onPageFinished(view: WebView, url: String) {
                polling = true
                pollHandler?.sendEmptyMessage(0)
                mListener.onPageEvent(url, false, true)
                super.onPageFinished(view, url)
            }

            // Resets all per-page video state before the new page loads, so a source from the
            // previous page cannot be offered again.
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                videoUrl = null
                snackbar?.dismiss()
                polling = false
                pollHandler?.removeMessages(0)
                showWebView(view)
                mListener.onPageEvent(url, true, false)
                super.onPageStarted(view, url, favicon)
            }

            // A request carrying a Range header is checked for a playable video source.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest?): WebResourceResponse? {
                if (request != null && request.requestHeaders?.containsKey("Range") == true &&
                        request.url.toString() matches AppConstants.INSTANCE.httpUrlPattern) {
                    extractVideo(view, request.url.toString())
                }
                // Only observes the request; returning the default result lets it load normally.
                return super.shouldInterceptRequest(view, request)
            }

            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Only URLs matching the http pattern may navigate in the WebView; any other
                // scheme is swallowed by returning true. The next overload applies the same rule
                // for the string-based callback.
                return if (request.url.toString() matches AppConstants.INSTANCE.httpUrlPattern) {
                    super.shouldOverrideUrlLoading(view, request)
                } else true
            }

            @Suppress("OverridingDeprecatedMember")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return if (url matches AppConstants.INSTANCE.httpUrlPattern) {
                    super.shouldOverrideUrlLoading(view, url)
                } else true
            }
        }
    }

    /**
     * The first call creates the WebView; later calls reuse it until releaseWebView.
     */
    fun loadPage(url: String) {
        if (webView == null) createWebView()
        webView?.let { showWebView(it) }
        mListener.onUrlChanged(url)
        webView?.loadUrl(url)
        webProgressBar.show()
    }

    /**
     * Needs a non-blank title and URL. Repeating the last stored URL is skipped, so a reload that
     * fires onReceivedTitle again writes nothing.
     */
    fun recordCurrentPage(favorite: Boolean) {
        val title = webView?.title ?: return
        val url = webView?.url?.takeIf { title.isNotBlank() && it.isNotBlank() } ?: return
        if (url == lastUrl) return
        lastUrl = url
        // A favorite goes to the favorite table, and any other record goes to history.
        val tableName = if (favorite) PlayerDatabaseHelper.getFavoriteTableName() else PlayerDatabaseHelper.getHistoryTableName()
        val record = PlayRecord()
        record.url = url
        record.title = title
        record.setCreateTime(System.currentTimeMillis())
        PlayerDao.instance.insertHistory(tableName, record)
    }

    val url: String?
        get() = webView?.url

    // Only created below API 21: while polling is on, the page is asked for a video source every 1.5 s.
    private class PollHandler(helper: WebBrowserController) : Handler() {
        /**
         * A weak reference keeps queued messages from holding the controller alive.
         */
        private val helperRef = WeakReference(helper)

        override fun handleMessage(msg: Message) {
            val helper = helperRef.get() ?: return
            if (helper.polling) {
                helper.webView?.let {
                    helper.extractVideo(it, "")
                }
                // Rescheduling happens only inside the polling check, so clearing polling ends the
                // loop after one more message.
                sendEmptyMessageDelayed(0, 1500L)
            }
        }
    }

    override fun onRecordClick(bean: PlayRecord) {
        bean.url?.let { url ->
            loadPage(url)
        }
    }

    override fun onRecordLongClick(bean: PlayRecord) {
        // Deletion is refused while search results are shown, and the placeholder record has no
        // id, so it cannot be deleted.
        if (!canLoadMore) return
        bean.id?.let {
            showDeleteDialog(bean)
        }
    }

    /**
     * Ignored while a page is open. Non-blank text shows search results and turns off paging;
     * blank text restores paging and reloads the first page.
     */
    fun filterHistory(text: String) {
        if (webView != null) return
        canLoadMore = false
        if (text.isNotBlank()) {
            historyAdapter.setRecords(PlayerDao.instance.searchHistory(text))
        } else {
            canLoadMore = true
            loadHistory(null)
        }
    }

    /**
     * A null record means clearing the whole history. Both outcomes reload the list through
     * showHistory.
     */
    fun showDeleteDialog(record: PlayRecord?) {
        val builder = AlertDialog.Builder(activity)
        if (record == null) {
            builder.setMessage(R.string.alert_clear_web_history)
        } else {
            builder.setMessage(app.getString(R.string.alert_delete_immediately_one, record.title))
        }
        builder.setPositiveButton(
                activity.getString(android.R.string.ok)
        ) { _, _ ->
            if (record == null) {
                PlayerDao.instance.clearHistory()
            } else {
                PlayerDao.instance.deleteHistory(record)
            }
            showHistory()
        }.setNegativeButton(android.R.string.cancel, null).create().show()
    }

    inner class HistoryScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (!canLoadMore) return
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            // Turns the index into a count: with 50 rows, index 49 fully visible gives 50, which
            // equals itemCount and triggers the next page.
            val lastItemPosition = layoutManager.findLastCompletelyVisibleItemPosition() + 1
            if (lastItemPosition != recyclerView.adapter?.itemCount) return
            val lastRecord = this@WebBrowserController.history.lastOrNull()
            // Pages by the id of the last loaded record; a placeholder without an id stops paging.
            lastRecord?.id?.let { id ->
                loadHistory(id.toLong())
            }
        }
    }

    /**
     * Returns true whenever the browser is open. At the first page of the WebView history, back
     * closes the browser and shows the list instead.
     */
    fun goBack(): Boolean {
        if (webView != null) {
            webView?.apply {
                if (canGoBack()) goBack() else showHistory()
            }
            return true
        }
        return false
    }

    fun goForward() {
        if (webView?.canGoForward() == true) webView?.goForward()
    }

    fun reload() {
        webView?.reload()
    }

    fun startPolling() {
        // Resumes a poll cycle only if polling is still true; otherwise the handler drops the
        // message.
        pollHandler?.sendEmptyMessage(0)
    }

    fun stopPolling() {
        snackbar?.dismiss()
        pollHandler?.removeMessages(0)
    }

    /**
     * Can be called when no WebView exists. The view is blanked, stopped and detached from the
     * container before being destroyed and dropped, so the next loadPage builds a new one.
     */
    fun releaseWebView() {
        polling = false
        snackbar?.dismiss()
        webProgressBar.hide()
        webView?.loadUrl("about:blank")
        webView?.stopLoading()
        webView?.clearHistory()
        webView?.let {
            webContainer.removeView(it)
        }
        webView?.destroy()
        webView = null
        pollHandler?.removeMessages(0)
    }

    fun showHistory() {
        val dataSize = loadHistory(null)
        rvHistory.show()
        webContainer.gone()
        releaseWebView()
        mListener.onUrlChanged("")
        // Passes the loaded record count, without the placeholder, with a null view.
        mListener.onProgressChanged(null, dataSize)
    }
}
