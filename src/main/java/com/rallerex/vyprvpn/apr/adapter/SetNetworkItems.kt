package com.rallerex.vyprvpn.apr.adapter

import androidx.recyclerview.widget.DiffUtil
import app.database.model.WifiNetwork
import app.diff.TrustedNetworkDiffCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun CoroutineScope.setNetworkItems(adapter: UntrustedNetworkAdapter, networkItems: List<WifiNetwork>, oldItems: List<WifiNetwork>) {
    // Passing true makes DiffUtil also detect moved items.
    val diff = DiffUtil.calculateDiff(TrustedNetworkDiffCallback(networkItems, oldItems), true)
    // The diff is computed on the caller's thread, then applied to the adapter on Main. A later
    // update may have replaced the shown items meanwhile; the diff no longer fits them then, and
    // the whole list is shown again instead.
    launch(Dispatchers.Main) {
        val shownItems = adapter.items
        adapter.items = networkItems
        if (shownItems !== oldItems) adapter.notifyDataSetChanged() else diff.dispatchUpdatesTo(adapter)
    }
}
