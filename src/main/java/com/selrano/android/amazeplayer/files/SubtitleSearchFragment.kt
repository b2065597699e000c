/*
 * Lets the user pick a subtitle file, either from subtitles already saved in the app's subtitle
 * storage directory or from a remote keyword search filtered by language. The fragment is both the
 * data source and the click listener of its GroupedAdapter, and the showingLocalFiles flag decides
 * whether counts, header, binding and clicks read localFiles or remoteSubtitles. When the view is
 * created, it restores the saved language, loads and sorts the language list from a raw JSON
 * resource, then lists local files, starting a remote search at once if an initial query was
 * passed in and nothing is saved. Searches and downloads run as ObservableUtil observables whose
 * emitters always emit one value, so the UI is always updated. Choosing an item finishes the
 * activity and hands the file's path to fileSelectedCallback, which by default posts it on RxBus.
 */
package com.selrano.android.amazeplayer.files

import common.utils.core.app.app
import common.utils.core.app.dpToPx
import common.utils.core.app.gone
import common.utils.core.app.show
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrano.android.amazeplayer.R
import com.selrano.android.amazeplayer.ViewIds
import com.selrano.android.amazeplayer.adapters.GroupedAdapter
import com.selrano.android.amazeplayer.adapters.IndexPath
import com.selrano.android.amazeplayer.ui.viewholder.MediaItemViewHolder
import com.selrano.android.amazeplayer.p.AppInfo
import com.selrano.android.amazeplayer.p.SettingsStore
import com.selrano.android.amazeplayer.util.AppConstants
import com.selrano.android.amazeplayer.util.ObservableUtil
import com.selrano.android.amazeplayer.util.formatSize
import com.selrano.android.amazeplayer.util.hideKeyboard
import com.selrano.android.amazeplayer.util.isSubtitleFile
import com.selrano.android.amazeplayer.util.setGone
import com.selrano.android.player.log.MediaFiles
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.hwangjr.rxbus.RxBus
import org.apache.commons.io.FileUtils
import io.reactivex.ObservableEmitter
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import java.net.URLEncoder
import java.util.zip.GZIPInputStream

/**
 * fragment to select subtitle file
 */
class SubtitleSearchFragment : BaseFragment(), GroupedAdapter.DataSource<MediaItemViewHolder>, GroupedAdapter.OnItemClickListener {

    /**
     * Preference key that holds the chosen language id; it is read in createContentView and
     * written in selectLanguage.
     */
    private val languagePrefKey = "opensubtitles.org.languageid"
    /**
     * The system property can override the base URL; the two %s slots take the URL-encoded keyword
     * and then the language id, e.g. "my movie" with "eng" gives
     * .../search/query-my+movie/sublanguageid-eng.
     */
    private val searchUrlFormat = System.getProperty("opensubtitles.base.url", "https://rest.opensubtitles.org") + "/search/query-%s/sublanguageid-%s"

    /**
     * Filled from the fragment arguments in onCreate, which runs before createContentView copies
     * it into the search bar.
     */
    private var searchQuery: String? = null
    private var fileSelectedCallback: (path: String) -> Unit = PathSelectionCallback
    /**
     * Stays null if listFiles returns null, and every reader treats null as zero files.
     */
    private var localFiles: List<File>? = null
    private var remoteSubtitles: List<SubtitleData> = emptyList()
    /**
     * Starts true and is set to false by the first remote search; nothing in this class sets it
     * back to true.
     */
    private var showingLocalFiles = true
    private var selectedLanguage = "eng"
    /**
     * Built lazily by createHeaderView and reused for every later header request.
     */
    private var headerView: TextView? = null

    /**
     * Pairs of (language id, display name), whose positions are also the item indices of the
     * language dialog.
     */
    private val languages = ArrayList<Pair<String, String>>()

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_search_subtitle, container, false)

        val adapter = GroupedAdapter<MediaItemViewHolder>()
        adapter.setDataSource(this)
        adapter.setItemClickListener(this)
        v.findViewById<RecyclerView>(ViewIds.rvFiles).adapter = adapter
        v.findViewById<RecyclerView>(ViewIds.rvFiles).layoutManager = LinearLayoutManager(v.context)

        toolbar?.apply {
            setTitle(R.string.subtitle)
            setNavigationOnClickListener {
                activity?.finish()
            }
        }

        // The saved language is restored before any search, so the auto-search in loadLocalFiles
        // already uses it.
        selectedLanguage = SettingsStore.getString(languagePrefKey, "eng")
        // Each key of the JSON object is a language id and its string value is the display name.
        app.resources.openRawResource(R.raw.subtitle_languageid).bufferedReader().use {
            val json = Gson().fromJson(it.readText(), JsonObject::class.java)
            for (key in json.keySet()) {
                languages.add(Pair(key, json.get(key).asString))
            }
        }
        // Sorting by display name puts the dialog in alphabetical order; indices from the dialog
        // refer to this sorted order.
        if (languages.size > 1) {
            languages.sortWith(LanguageComparator())
        }

        v.findViewById<EditText>(ViewIds.etSearchBar).setText(searchQuery)
        // Only the IME search action is handled; any other action returns false so the default
        // editor behaviour still runs.
        v.findViewById<EditText>(ViewIds.etSearchBar).setOnEditorActionListener(fun(view: TextView, actionId: Int, _: KeyEvent?): Boolean {
            return when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> submitSearch(view)
                else -> false
            }
        })

        // Called after the adapter is attached so that its notifyDataSetChanged reaches the list.
        loadLocalFiles(v)

        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An initial search keyword may arrive as the Intent.EXTRA_TEXT argument.
        searchQuery = arguments?.getString(Intent.EXTRA_TEXT)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.search_subtitle_menus, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.menu_language) {
            showLanguageDialog()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun loadLocalFiles(view: View) {
        localFiles = AppConstants.INSTANCE.subtitleStorageDir.listFiles(SavedSubtitleFilter)?.toList()

        view.findViewById<RecyclerView>(ViewIds.rvFiles).adapter?.notifyDataSetChanged()

        // Searches remotely only when a non-blank initial query exists and no saved subtitles were
        // found; otherwise the search bar gets focus for typing.
        if (searchQuery?.isNotBlank() == true && (localFiles?.size ?: 0) <= 0) {
            searchSubtitles(searchQuery!!)
            return
        }

        view.findViewById<EditText>(ViewIds.etSearchBar).requestFocus()
    }

    @SuppressLint("CheckResult")
    private fun searchSubtitles(keyword: String) {

        // Clears the list and switches to remote mode before the early returns, so a keyword that
        // cannot be encoded still leaves an empty remote list with the empty view visible.
        showRemoteSubtitles(emptyList())

        val filename = runCatching { URLEncoder.encode(keyword, "UTF-8") }.getOrNull() ?: return
        if (filename.isEmpty()) {
            return
        }

        val searchUrl = String.format(searchUrlFormat, filename, selectedLanguage)
        // The spinner stays visible and the empty view hidden until the searcher emits.
        contentView?.findViewById<ProgressBar>(ViewIds.viewLoading)?.apply { show() }
        contentView?.findViewById<LinearLayout>(ViewIds.viewEmpty)?.apply { gone() }

        // The searcher emits exactly once, even after errors, so showRemoteSubtitles always runs
        // and hides the spinner.
        ObservableUtil.INSTANCE.createObservable(RemoteSubtitleSearcher(searchUrl), true).subscribe {
            showRemoteSubtitles(it)
        }
    }

    private fun showRemoteSubtitles(data: List<SubtitleData>) {
        remoteSubtitles = data
        showingLocalFiles = false
        contentView?.findViewById<RecyclerView>(ViewIds.rvFiles)?.adapter?.notifyDataSetChanged()
        contentView?.findViewById<ProgressBar>(ViewIds.viewLoading)?.apply { gone() }
        // The empty view is shown only when the result list is empty.
        contentView?.findViewById<LinearLayout>(ViewIds.viewEmpty)?.apply { setGone(data.isNotEmpty()) }
    }

    /**
     * Returns true, consuming the IME action, only when the text is non-blank and a search was
     * started.
     */
    private fun submitSearch(view: TextView): Boolean {
        val filename = view.text.toString()
        if (filename.isNotBlank()) {
            view.hideKeyboard()
            searchSubtitles(filename)
            return true
        }
        return false
    }

    private fun selectLanguage(index: Int) {
        // Choosing the language that is already selected does nothing; otherwise the choice is
        // saved and the current search-bar text, if not blank, is searched again.
        if (languages[index].first == selectedLanguage) {
            return
        }
        selectedLanguage = languages[index].first
        SettingsStore.put(languagePrefKey, selectedLanguage)

        val keyword = contentView?.findViewById<EditText>(ViewIds.etSearchBar)?.text?.toString()
        if (keyword?.isNotBlank() == true) {
            searchSubtitles(keyword)
        }
    }

    private fun showLanguageDialog() {
        contentView?.findViewById<EditText>(ViewIds.etSearchBar)?.let { it.hideKeyboard() }
        // Yields -1 when the saved id is not in the list, in which case no dialog item is
        // preselected.
        val currentIndex = languages.indexOfFirst { it.first == selectedLanguage }
        val items = languages.map { it.second }.toTypedArray()
        activity?.let {
            AlertDialog.Builder(it).setSingleChoiceItems(items, currentIndex) { dialogInterface, index ->
                selectLanguage(index)
                dialogInterface.dismiss()
            }.setCancelable(true).show()
        }
    }

    override fun getSectionCount(): Int = GroupedAdapter.DataSource.DataSourceDefaults.getDefaultSectionCount(this)

    override fun getItemCountInSection(section: Int): Int {
        return if (showingLocalFiles) {
            localFiles?.size ?: 0
        } else {
            remoteSubtitles.size
        }
    }

    override fun getHeaderHeight(section: Int, parent: RecyclerView): Int {
        // A 32dp header is shown only in local mode and only when there is at least one saved
        // file.
        return if (showingLocalFiles && getItemCountInSection(section) > 0) {
            32.dpToPx()
        } else {
            0
        }
    }

    override fun createHeaderView(section: Int, parent: RecyclerView): View? {
        // Remote results and an empty local list get no header, in line with a header height of 0.
        if (!showingLocalFiles || getItemCountInSection(section) <= 0) {
            return null
        }
        if (headerView == null) {
            headerView = TextView(parent.context).apply {
                setBackgroundColor(Color.parseColor("#f4f4f4"))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F)
                setPadding(15.dpToPx(), 0, 15.dpToPx(), 0)
                setTypeface(Typeface.DEFAULT_BOLD)
                gravity = Gravity.CENTER_VERTICAL
                setTextColor(Color.BLACK)
                setText(R.string.subtitle_history)
            }
        }
        return headerView
    }

    override fun createViewHolder(section: Int, parent: ViewGroup): MediaItemViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_search_subtitle, parent, false)
        return MediaItemViewHolder(itemView)
    }

    override fun getItemViewType(indexPath: IndexPath): Int = GroupedAdapter.DataSource.DataSourceDefaults.getDefaultItemViewType(this, indexPath)

    override fun bindViewHolder(holder: MediaItemViewHolder, indexPath: IndexPath, payloads: List<Any>?) {
        // In both modes an index outside the current list hides the row instead of throwing.
        val index = indexPath.index
        if (showingLocalFiles) {
            val file = localFiles?.getOrNull(index)
            if (file != null) {
                holder.itemView.show()
                holder.titleView?.setText(file.name)
                holder.subtitleView?.setText(formatSize(file.length()))
            } else {
                holder.itemView.gone()
            }
        } else {
            val data = remoteSubtitles.getOrNull(index)
            if (data != null) {
                holder.itemView.show()
                holder.titleView?.setText(data.fileName)
                // Remote rows show the language name, a space, then the formatted size.
                holder.subtitleView?.setText(data.languageName + " " + formatSize(data.size))
            } else {
                holder.itemView.gone()
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun onItemClick(indexPath: IndexPath, holder: RecyclerView.ViewHolder) {
        val index = indexPath.index
        if (showingLocalFiles) {
            val file = localFiles?.getOrNull(index)
            if (file != null) {
                // The activity is finished before the callback receives the absolute path of the
                // saved file.
                activity?.finish()
                fileSelectedCallback.invoke(file.absolutePath)
            }
        } else {
            val data = remoteSubtitles.getOrNull(index)
            if (data != null) {
                // The loading indicator stays up until the downloader emits; an empty path means
                // the download failed, and the fragment then stays open.
                showLoading()
                ObservableUtil.INSTANCE.createObservable(SubtitleDownloader(data), true).subscribe {
                    dismissLoading()
                    if (it.isNotBlank()) {
                        activity?.finish()
                        fileSelectedCallback.invoke(it)
                    }
                }
            }
        }
    }

    /**
     * The default selection callback posts the path on RxBus with the tag
     * "subtitle_file_selected".
     */
    object PathSelectionCallback : (String) -> Unit {
        override fun invoke(path: String) {
            RxBus.get().post("subtitle_file_selected", path)
        }
    }

    object SavedSubtitleFilter : FileFilter {
        /**
         * Accepts only non-directory files whose names do not start with "." and pass
         * isSubtitleFile.
         */
        override fun accept(file: File): Boolean {
            if (file.isDirectory) {
                return false
            }
            return !file.name.startsWith(".") && file.name.isSubtitleFile
        }
    }

    class LanguageComparator : Comparator<Pair<String, String>> {
        override fun compare(o1: Pair<String, String>, o2: Pair<String, String>): Int {
            // Compares display names with String.compareTo, so the order is case-sensitive and
            // follows UTF-16 code units.
            return o1.second.compareTo(o2.second)
        }
    }

    class RemoteSubtitleSearcher(val url: String) : (ObservableEmitter<List<SubtitleData>>) -> Unit {
        /**
         * Makes a blocking HTTP call on whatever thread the observable uses, and emits one list of
         * parsed results.
         */
        override fun invoke(emitter: ObservableEmitter<List<SubtitleData>>) {
            val data = ArrayList<SubtitleData>()
            try {
                val okHttpClient = OkHttpClient()
                val request = Request.Builder().url(url).addHeader("X-User-Agent", "YOUR_USER_AGENT").build()
                val response = okHttpClient.newCall(request).execute()
                // Any status other than 200 closes the response and leaves the list empty.
                if (response.code() == 200) {
                    val json = response.body()?.string()
                    val array = Gson().fromJson(json, JsonArray::class.java)
                    for (element in array) {
                        val obj = element.asJsonObject
                        // SubSize comes as a string; a value that cannot be parsed becomes 0, and
                        // such entries are skipped, as are entries with a blank link or name.
                        val size = obj.get("SubSize").asString.toLongOrNull() ?: 0L
                        val link = obj.get("SubDownloadLink").asString
                        val name = obj.get("SubFileName").asString
                        if (size <= 0 || link.isNullOrBlank() || name.isNullOrBlank()) {
                            continue
                        }
                        val langName = obj.get("LanguageName").asString ?: "Unknown"
                        data.add(SubtitleData(name, size, link, langName))
                    }
                } else {
                    response.close()
                }
            } catch (e: Exception) {
            }
            // Emitted after the try/catch, so a network, JSON or missing-field error yields the
            // entries parsed before it, or an empty list.
            emitter.onNext(data)
        }
    }

    /**
     * Downloads the gzipped subtitle, unpacks it into the subtitle folder and emits its path, or "" on failure.
     */
    class SubtitleDownloader(val subtitle: SubtitleData) : (ObservableEmitter<String>) -> Unit {
        override fun invoke(emitter: ObservableEmitter<String>) {
            // Stays "" unless a decompressed file is written and then found on disk.
            var outputFilename = ""
            try {
                AppInfo.FileSharer.download(subtitle.downloadLink, null) { file, _, _ ->
                    val storageDir = AppConstants.INSTANCE.subtitleStorageDir
                    // Taking .name drops any directory part of the remote name, e.g. "sub/x.srt"
                    // becomes "x.srt"; the canonical-parent check then rejects names such as "..",
                    // which do not resolve directly inside the storage directory.
                    val baseName = File(subtitle.fileName).name
                    val targetFile = File(storageDir, baseName)
                    if (baseName.isEmpty() || targetFile.canonicalFile.parentFile != storageDir.canonicalFile) {
                        return@download
                    }
                    // The downloaded file is gzip data, and the stream is decompressed straight
                    // into the target file.
                    val sb = GZIPInputStream(FileInputStream(file))
                    FileUtils.forceMkdir(AppConstants.INSTANCE.subtitleStorageDir)
                    val filePath = targetFile.path
                    // The path returned by uniqueFilePath is the one written, checked and emitted,
                    // not the original target path.
                    val nonConflictedPath = MediaFiles.instance.uniqueFilePath(filePath)
                    FileUtils.copyInputStreamToFile(sb, File(nonConflictedPath))
                    val outputFile = File(nonConflictedPath)
                    if (outputFile.exists()) {
                        outputFilename = nonConflictedPath
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Emitted after the catch, so the subscriber receives exactly one value, the empty
            // string on any failure.
            emitter.onNext(outputFilename)
        }
    }
}
