package com.rallerex.vyprvpn.apr.adapter

import android.view.KeyEvent
import android.widget.TextView
import app.ui.span.UiHelper

/**
 * The server search field's keyboard action: hides the keyboard and moves the focus off the field,
 * so the list shows the results.
 */
class SearchEditorActionListener(private val holder: ServerAdapter.SearchViewHolder) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        UiHelper.hideSoftInput(holder.context, holder.searchInput)
        holder.focusView.requestFocus()
        return true
    }
}
