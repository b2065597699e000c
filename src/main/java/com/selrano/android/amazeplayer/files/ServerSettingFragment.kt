/*
 * Add and edit screen for one network share server. onCreate reads the protocol and login-failure
 * flag from the activity intent and takes the server that launch() put in shared prefs.
 * onContentViewCreated then builds the field rows and buttons from that state, so it must run
 * after onCreate. Save and the Done menu item read the rows back through collectForm, update the
 * server, finish the activity and post a ServerSettingResult on RxBus under
 * "server_settings_update".
 */
package com.selrano.android.amazeplayer.files

import android.app.Activity
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.selrano.android.amazeplayer.R
import com.selrano.android.amazeplayer.activity.AgentActivity
import com.selrano.android.amazeplayer.server.ServerField
import com.selrano.android.amazeplayer.server.ServerFieldView
import com.selrano.android.amazeplayer.manager.share.samba.SMBFileServer
import com.selrano.android.amazeplayer.cache.NetworkRoot
import com.selrano.android.amazeplayer.model.server.ShareServer
import com.selrano.android.amazeplayer.network.NetworkUtils
import com.selrano.android.amazeplayer.util.AppConstants
import com.selrano.android.amazeplayer.util.setGone
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.hwangjr.rxbus.RxBus
import common.utils.core.app.app
import common.utils.core.app.openActivity
import lib.common.kit.store.SharedPrefsStore
import org.jetbrains.anko.coroutines.experimental.asReference

// The form's views, looked up by id in the layout
private val View.itemAlias: View get() = findViewById(R.id.itemAlias)
private val View.itemProtocol: View get() = findViewById(R.id.itemProtocol)
private val View.itemHost: View get() = findViewById(R.id.itemHost)
private val View.itemPort: View get() = findViewById(R.id.itemPort)
private val View.itemUsername: View get() = findViewById(R.id.itemUsername)
private val View.itemPassword: View get() = findViewById(R.id.itemPassword)
/**
 * The separator is looked up inside the row the property is called on, so each row hides its own
 * line.
 */
private val View.sepLine: View get() = findViewById(R.id.sepLine)
private val View.buttonSSL: TextView get() = findViewById(R.id.buttonSSL)
private val View.buttonRememberPwd: TextView get() = findViewById(R.id.buttonRememberPwd)
private val View.buttonDelete: View get() = findViewById(R.id.buttonDelete)
private val View.buttonSave: View get() = findViewById(R.id.buttonSave)
private val View.itemActions: View get() = findViewById(R.id.itemActions)

class ServerSettingFragment : BaseFragment() {
    // Null means add mode: no server was handed over, and saving builds a new one from the form.
    private var server: ShareServer? = null
    private lateinit var cellItems: List<ServerFieldView>
    private val controlColor = ResourcesCompat.getColor(app.resources, R.color.controlColorBlue, null)
    // Set from the intent; when true the action row is hidden and an alert is shown on resume.
    private var loginFailed: Boolean = false
    private var protocol = Protocol.smb
    // Remember-password state, kept here because the button's selected state is only redrawn from
    // it.
    private var enabled: Boolean = false

    companion object {
        // Local address cut after its last '.', used to prefill the host of a new server
        private fun hostPrefix(): String? {
            // Drops trailing characters up to the last dot and keeps the dot, so "a.b.c.d" becomes
            // "a.b.c."; null when there is no local address.
            return NetworkUtils.localIpAddress?.dropLastWhile { it != '.' }
        }

        /**
         * Opens the screen with a protocol but no server in prefs, so it starts in add mode.
         */
        fun launchWithProtocol(activity: Activity, protocol: Protocol) {
            val intent = AgentActivity.companion.createIntent(app, ServerSettingFragment::class.java)
            intent.putExtra(AppConstants.INSTANCE.protocolKey, protocol.name)
            activity.openActivity(intent)
        }

        /**
         * With a server, it is parked in shared prefs for onCreate to take; without one, the
         * protocol picker opens instead.
         */
        fun launch(activity: Activity, server: ShareServer?, loginFailed: Boolean) {
            if (server != null) {
                val intent = AgentActivity.companion.createIntent(app, ServerSettingFragment::class.java)
                intent.putExtra(AppConstants.INSTANCE.authErrorKey, loginFailed)
                intent.putExtra(AppConstants.INSTANCE.protocolKey, server.serverProtocol)
                SharedPrefsStore.instance.put(AppConstants.INSTANCE.deviceKey, server)
                activity.openActivity(intent)
            } else {
                val intent = AgentActivity.companion.createIntent(app, ServerProtocolPickerFragment::class.java)
                activity.openActivity(intent)
            }
        }
    }

    private fun saveSettings() {

        val contentView = contentView ?: return
        // A null form means an alert was already shown, so the screen stays open.
        val config = collectForm() ?: return

        // An existing server is edited in place, so host, path and protocol from the form are only
        // used when a new server is built.
        this.server = server ?: config.build()
        server?.alias = config.alias
        server?.username = config.username
        server?.password = config.password
        // The port is only kept for secure protocols, matching the port row being hidden for the
        // others.
        server?.port = if (protocol.isSecure) config.port else null
        server?.rememberPassword = enabled
        server?.sslEnabled = contentView.buttonSSL.isSelected

        // A server with no diskCacheName has not been stored yet, so it is added to NetworkRoot;
        // otherwise it is rewritten with saveOnDisk.
        val isSavedOnDisk = server?.diskCacheName != null

        showLoading()

        // The fragment is only held weakly while the server is saved in the background
        val ref = asReference()
        GlobalScope.launch {
            // Reads the server assigned above through the weak reference after the coroutine has
            // started.
            val device = ref().server
            if (device != null && !isSavedOnDisk) {
                NetworkRoot.shared.addDevice(device)
            } else if (device != null) {
                device.saveOnDisk()
            }
            (device as? SMBFileServer)?.updateCredential()
            // Dismissing the spinner and finishing touch the UI, so they run back on the main
            // thread.
            withContext(Dispatchers.Main) {
                ref().dismissLoading()
                ref().closeAndNotify(saved = true)
            }
        }
    }

    // Walks the rows in list order and returns null, after an alert, when the host row is empty.
    private fun collectForm(): ServerConfigBuilder? {
        val config = ServerConfigBuilder()
        for (item in cellItems) {
            when (item.type) {
                ServerField.alias -> config.alias = item.value
                // The protocol row is always filled from protocol.displayName, which the non-null
                // assertion relies on.
                ServerField.protol -> config.protocol = item.value!!.lowercase(Locale.getDefault())
                ServerField.host -> if (item.value.isNullOrEmpty()) {
                    showAlertDialog(app.getString(R.string.alert_cannot_empty, app.getString(R.string.host)), null, app.getString(android.R.string.ok), null, null)
                    return null
                } else {
                    config.host = item.value
                }
                ServerField.port -> config.port = item.value
                ServerField.username -> config.username = item.value
                ServerField.password -> config.password = item.value
                else -> Unit
            }
        }

        //Now parsing leading data from config.host

        val parsedHost = parseServerUri(config.host)

        // The port row takes priority over a port parsed from the host: with an empty port row and
        // a parsed port of 445, config.port becomes "445", while a parsed port of 0 or less leaves
        // it null.
        config.host = parsedHost.host ?: config.host
        config.port = config.port ?: if (parsedHost.port > 0) parsedHost.port.toString() else null
        config.path = parsedHost.path
        return config
    }

    // With no argument it flips enabled, otherwise it sets it; the checkbox icon is tinted
    // controlColor when selected and the view's text colour when not. mutate keeps the tint off
    // other users of the same drawable.
    private fun toggleRememberPassword(view: TextView, isSelected: Boolean? = null) {
        enabled = isSelected ?: !enabled
        view.isSelected = enabled
        val color = if (view.isSelected) controlColor else view.currentTextColor
        val drawable = ContextCompat.getDrawable(app, R.drawable.ic_checkbox)?.mutate()
        drawable?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
    }

    // Same drawing as the remember-password toggle, but the state lives only in view.isSelected,
    // which saving reads back.
    private fun toggleSsl(view: TextView, isSelected: Boolean? = null) {
        view.isSelected = isSelected ?: !view.isSelected
        val color = if (view.isSelected) controlColor else view.currentTextColor
        val drawable = ContextCompat.getDrawable(app, R.drawable.ic_checkbox)?.mutate()
        drawable?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
    }

    // Posts the current server even after removal, so listeners receive the removed device
    // together with the flags.
    private fun closeAndNotify(saved: Boolean, removed: Boolean = false) {
        activity?.finish()
        RxBus.get().post("server_settings_update", ServerSettingResult(server, saved, removed))
    }

    private fun confirmDelete() {
        val device = server ?: return
        // Only servers that were stored, that is those with a diskCacheName, can be deleted.
        if (device.diskCacheName == null) return
        showAlertDialog(null, app.getString(R.string.alert_delete_immediately_one, device.alias ?: device.defaultAlias ?: ""), app.getString(android.R.string.cancel), app.getString(R.string.delete), { _, _ ->
            NetworkRoot.shared.removeDevice(device)
            closeAndNotify(saved = true, removed = true)
        })
    }

    // Applies only username, password and SSL; unlike saveSettings it leaves alias, port and
    // remember-password alone and calls neither addDevice nor saveOnDisk.
    private fun applyMenuChanges() {

        val contentView = contentView ?: return
        val config = collectForm() ?: return

        server?.username = config.username
        server?.password = config.password
        server?.sslEnabled = contentView.buttonSSL.isSelected
        (server as? SMBFileServer)?.updateCredential()
        closeAndNotify(saved = true)
    }

    override fun createContentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_server_setting, parent, false)
    }

    // Alias and password rows lose their separators; for non-secure protocols the port row is
    // hidden and the host row's separator goes instead.
    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)
        view.itemAlias.sepLine.setGone(true)
        view.itemPassword.sepLine.setGone(true)
        if (protocol.isSecure) {
            view.itemPort.sepLine.setGone(true)
        } else {
            view.itemHost.sepLine.setGone(true)
            view.itemPort.setGone(true)
        }

        // A new server prefills the local address prefix; an existing one shows its host followed
        // by its path.
        val prefetchName = if (server == null) {
            hostPrefix()
        } else {
            "${server!!.host}${server!!.path.orEmpty()}"
        }
        val securityOptional = app.getString(R.string.optional)
        // Rows are listed in form order, and collectForm reads them in that order.
        cellItems = listOf(
                ServerFieldView(view.itemAlias, ServerField.alias, server?.alias, server?.defaultAlias ?: securityOptional, !loginFailed),
                ServerFieldView(view.itemProtocol, ServerField.protol, protocol.displayName, null, false),
                ServerFieldView(view.itemHost, ServerField.host, prefetchName, app.getString(R.string.hint_server_host), server == null),
                ServerFieldView(view.itemPort, ServerField.port, server?.port, null, server == null),
                ServerFieldView(view.itemUsername, ServerField.username, server?.username, null, true),
                ServerFieldView(view.itemPassword, ServerField.password, server?.password, null, true)
        )

        val setupMode = server == null
        toolbar?.let { toolbar ->
            toolbar.setTitle(if (setupMode) R.string.add_share_device else R.string.set_share_device)
            toolbar.setNavigationOnClickListener {
                activity?.finish()
            }
        }
        // The Done menu exists only when editing an existing server.
        setHasOptionsMenu(server != null)
        val sslLabel = protocol.secureLabel ?: ""
        // Protocols without a secure label get no SSL button, but its text is still set.
        view.buttonSSL.setGone(sslLabel.isEmpty())
        view.buttonSSL.text = app.getString(R.string.ssl_encrypt, sslLabel)
        view.buttonSSL.setOnClickListener {
            toggleSsl(view.buttonSSL)
        }
        // Starts from the stored SSL flag, and false when adding.
        toggleSsl(view.buttonSSL, server?.sslEnabled == true)
        // Delete is enabled only for favorites, and disabled it is dimmed to 40% opacity.
        view.buttonDelete.isEnabled = server?.isFavorite == true
        view.buttonDelete.alpha = if (view.buttonDelete.isEnabled) 1f else 0.4f
        view.buttonDelete.setOnClickListener {
            confirmDelete()
        }
        view.buttonSave.setOnClickListener {
            saveSettings()
        }
        // After a failed login only the Done menu remains for applying changes.
        view.itemActions.setGone(loginFailed)

        view.buttonRememberPwd.let { btn ->
            toggleRememberPassword(btn, enabled)
            btn.setOnClickListener {
                toggleRememberPassword(btn)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = activity?.intent
        // An empty string fails Protocol.valueOf below and falls back to the default.
        val prefetchProtocol = intent?.getStringExtra(AppConstants.INSTANCE.protocolKey) ?: ""
        // The server is handed over through shared prefs by launch(); take() consumes it so a
        // later open of this screen without a server starts in add mode.
        this.server = SharedPrefsStore.instance.take<ShareServer>(AppConstants.INSTANCE.deviceKey)
        enabled = server?.rememberPassword == true
        loginFailed = intent?.getBooleanExtra(AppConstants.INSTANCE.authErrorKey, false) ?: false
        // Unknown names throw inside runCatching, so the protocol stays smb.
        protocol = runCatching { Protocol.valueOf(prefetchProtocol) }.getOrNull() ?: protocol
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.server_setting_menus, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuItemDone) {
            applyMenuChanges()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // Hides the soft keyboard when the screen goes to the background.
    override fun onPause() {
        super.onPause()
        val imm = ContextCompat.getSystemService(app, InputMethodManager::class.java)
        if (imm != null) {
            imm.hideSoftInputFromWindow(view?.windowToken, 0)
        }
    }

    override fun onResume() {
        super.onResume()
        // Whenever resumeCount is above 1 the login-failed alert is skipped.
        if (resumeCount > 1) {
            return
        }
        if (loginFailed) {
            showAlertDialog(app.getString(R.string.alert_login_failed_title), app.getString(R.string.alert_login_failed_msg), app.getString(android.R.string.ok), null, null)
        }
    }
}
