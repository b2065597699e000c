package com.selrano.android.amazeplayer.files

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrano.android.amazeplayer.R
import com.selrano.android.amazeplayer.ViewIds

/**
 * First step of adding a server, hosted by AgentActivity: lists the protocols, and a tap opens the
 * server form for that protocol and closes this screen.
 */
class ServerProtocolPickerFragment : BaseFragment() {

    /**
     * Rows follow the enum's declaration order, one per constant.
     */
    private val protocols = Protocol.values().toList()

    /**
     * This when has no else, so adding a Protocol constant fails to compile until it is given an
     * icon here.
     */
    private fun iconOf(protocol: Protocol): Int = when (protocol) {
        Protocol.smb -> R.drawable.ic_share_device_smb
        Protocol.ftp -> R.drawable.ic_share_device_ftp
        Protocol.webdav -> R.drawable.ic_share_device_webdav
    }

    private fun onProtocolSelected(protocol: Protocol) {
        // A tap that arrives after the fragment is detached has no activity to launch from, so it
        // is ignored.
        val activity = activity ?: return
        ServerSettingFragment.launchWithProtocol(activity, protocol)
        // Finishing removes the picker from the back stack, so leaving the form does not come back
        // here.
        activity.finish()
    }

    override fun createContentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_server_protocols, parent, false)
    }

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)
        // Without a toolbar from BaseFragment, the screen gets no title and no back button.
        toolbar?.let { toolbar ->
            toolbar.setTitle(R.string.add_share_device)
            toolbar.setNavigationOnClickListener {
                activity?.finish()
            }
        }
        val rvProtocols = view.findViewById<RecyclerView>(ViewIds.rvProtocols)
        rvProtocols.layoutManager = LinearLayoutManager(view.context)
        rvProtocols.adapter = ProtocolAdapter()
    }

    private class ProtocolViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * item_server_protocol must give its views the platform ids android.R.id.icon and
         * android.R.id.title.
         */
        val iconView: ImageView = view.findViewById(android.R.id.icon)
        val titleView: TextView = view.findViewById(android.R.id.title)
    }

    private inner class ProtocolAdapter : RecyclerView.Adapter<ProtocolViewHolder>() {
        override fun getItemCount(): Int = protocols.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProtocolViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_server_protocol, parent, false)
            return ProtocolViewHolder(view)
        }

        override fun onBindViewHolder(holder: ProtocolViewHolder, position: Int) {
            val protocol = protocols[position]
            holder.iconView.setImageResource(iconOf(protocol))
            holder.titleView.text = protocol.displayName
            // Set on every bind because holders are recycled; the lambda holds the protocol of
            // this position.
            holder.itemView.setOnClickListener {
                onProtocolSelected(protocol)
            }
        }
    }
}
