/*
 * Shows one fixed action row at position 0, followed by one row per entry of items, so each
 * position p above 0 maps to items[p - 1]. Both row kinds inflate the same layout and differ only
 * in their holder class. onBindViewHolder checks that class to pick the row's text and click
 * listener. setNetworkItems does not assign items itself; it hands the current list and the new
 * one to a launched coroutine.
 */
package com.rallerex.vyprvpn.apr.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.database.model.WifiNetwork
import app.diff.ActionClickListener
import app.diff.ItemClickListener
import com.rallerex.vyprvpn.apr.R
import com.rallerex.vyprvpn.patterns.RowView
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The choose-trusted-network list: row 0 adds a network by hand, each row after it is a network
 * not trusted yet, which a tap adds to the trusted ones.
 */
class UntrustedNetworkAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var items: List<WifiNetwork> = emptyList()
    @JvmField
    var actionListener: ActionListener? = null

    /**
     * The extra row is the action row, so an empty list still shows one row.
     */
    override fun getItemCount() = items.size + 1

    /**
     * With two networks, position 0 is ACTION_ROW and positions 1 and 2 are ITEM_ROW.
     */
    override fun getItemViewType(position: Int) = if (position == 0) ACTION_ROW else ITEM_ROW

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val row = LayoutInflater.from(parent.context).inflate(R.layout.item_trusted_network, parent, false)
        return if (viewType == ACTION_ROW) ActionRowHolder(row) else ItemRowHolder(row)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val rowView: RowView = holder.itemView.findViewById(R.id.rowViewWifi)
        // The right icon is cleared on every bind, so a reused row shows no icon.
        rowView.setIconRight(null as Drawable?)
        if (holder is ActionRowHolder) {
            rowView.setText(R.string.manually_enter_wifi)
            rowView.setOnClickListener(ActionClickListener(holder))
        } else {
            // Subtracts the action row: position 3 reads items[2].
            val item = items[position - 1]
            rowView.setText(item.ssid)
            rowView.setOnClickListener(ItemClickListener(holder as ItemRowHolder, item))
        }
    }

    /** Diffs the new networks against the shown ones off the main thread, then shows them. */
    fun setNetworkItems(networkItems: List<WifiNetwork>) {
        // The list is read before the launch, so the coroutine gets the rows shown at call time
        // even if items changes in the meantime.
        val oldItems = items
        GlobalScope.launch { setNetworkItems(this@UntrustedNetworkAdapter, networkItems, oldItems) }
    }

    inner class ActionRowHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Exposes the owning adapter to Java code as a plain field.
         */
        @JvmField
        val outer = this@UntrustedNetworkAdapter
    }

    inner class ItemRowHolder(view: View) : RecyclerView.ViewHolder(view) {
        @JvmField
        val outer = this@UntrustedNetworkAdapter
    }

    interface ActionListener {
        fun onManualAddNetwork()
        fun onNetworkClick(network: WifiNetwork)
    }

    companion object {
        const val ACTION_ROW = 1
        const val ITEM_ROW = 2
    }
}
