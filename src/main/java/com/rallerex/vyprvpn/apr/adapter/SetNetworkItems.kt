package com.rallerex.vyprvpn.apr.adapter

import androidx.recyclerview.widget.DiffUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun CoroutineScope.setNetworkItems(adapter: UntrustedNetworkAdapter, networkItems: List<Any>, oldItems: List<Any>) {
    // Passing true makes DiffUtil also detect moved items.
    val diff = DiffUtil.calculateDiff(UntrustedNetworkDiffCallback(networkItems, oldItems), true)
    // The diff is computed on the caller's thread, then applied to the adapter on Main.
    launch(Dispatchers.Main) {
        diff.dispatchUpdatesTo(adapter)
    }
}
