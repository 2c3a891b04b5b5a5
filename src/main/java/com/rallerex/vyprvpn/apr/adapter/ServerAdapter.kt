/*
 * Shows a RecyclerView list made of a search row, section headers, a fastest-server row, server
 * rows and a no-result row, chosen by the int value of each ServerItem's Type. getItemViewType
 * reports that value, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder fills that holder from the item at the same position. Server rows look up their
 * ping in pingByIp by serverHost. They color it against medianPing and p90Ping, so a row shows the
 * borders that were current when it was last bound. Clicks go to the optional listener, which is
 * read on each bind.
 */
package com.rallerex.vyprvpn.apr.adapter

import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.rallerex.vyprvpn.apr.R
import app.common.TypefaceSpan
import com.rallerex.vyprvpn.patterns.BorderedTextInput
import timber.log.Timber
import app.diff.ServerClickListener
import java.util.Collections

class ServerAdapter(private val context: Application) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Rows are read from this list by position on every count, type and bind call, so any change
     * to it must be followed by a RecyclerView notify call.
     */
    val items = mutableListOf<ServerItem>()
    /**
     * Returns the same list object as items, not a copy.
     */
    val serverItems get() = items
    var listener: ServerItemListener? = null
    /**
     * Keys are server hosts matched against ServerItem.serverHost. Individual get and put calls
     * are synchronized, and a null key is allowed, so it matches items that have no host.
     */
    val pingByIp: MutableMap<String?, Int> = Collections.synchronizedMap(mutableMapOf())
    /**
     * Loaded once and handed to every ServerViewHolder for the bold ping number. It may be null if
     * the font can't be loaded.
     */
    private var typeface: Typeface? = ResourcesCompat.getFont(context, R.font.open_sans_bold)
    /**
     * Both defaults sit on the 300..1000 clamp that recalculatePingBorders applies, and they stay
     * in use until it first succeeds.
     */
    var medianPing = 300
    var p90Ping = 1000

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        // The enum's int is the view type, which lets onCreateViewHolder map it back to a layout.
        return items[position].type.value
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val viewType = items[position].type.value
        when {
            viewType == Type.SEARCH.value -> {
                // The cast holds only because onCreateViewHolder builds a SearchViewHolder for the
                // same type value; any other holder would throw ClassCastException.
                holder as SearchViewHolder
                if (!TextUtils.isEmpty(item.name)) {
                    holder.headerText.text = item.name
                    holder.headerText.visibility = View.VISIBLE
                } else {
                    holder.headerText.visibility = View.GONE
                }
                with(holder.searchInput) {
                    // A recycled holder already has the watcher attached, so removing it first
                    // keeps it from being added twice and firing twice per edit.
                    editText.removeTextChangedListener(holder.textWatcher)
                    editText.addTextChangedListener(holder.textWatcher)
                    // A fresh editor-action listener is made on each bind, bound to this holder.
                    setOnEditorActionListener(SearchEditorActionListener(holder))
                }
            }
            viewType == Type.HEADER.value -> {
                holder as HeaderViewHolder
                // Copied to a local so the non-null check below can smart-cast it; a mutable
                // property can't be smart-cast.
                val listener = listener
                holder.titleText.text = item.name
                // The sort control shows only when the header has secondary text and a listener
                // exists; otherwise it is hidden, including on recycled headers.
                if (!TextUtils.isEmpty(item.secondaryText) && listener != null) {
                    holder.sortLayout.setOnClickListener(ServerClickListener(listener))
                    holder.sortLayout.visibility = View.VISIBLE
                    holder.sortText.text = item.secondaryText
                } else {
                    holder.sortLayout.visibility = View.GONE
                }
            }
            viewType == Type.SERVER.value -> {
                holder as ServerViewHolder
                holder.bind(item, listener)
            }
            // Bound the same way as SERVER; the fastestServer flag fixed at creation decides how
            // it looks.
            viewType == Type.FASTEST_SERVER.value -> {
                holder as ServerViewHolder
                holder.bind(item, listener)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when {
            viewType == Type.SEARCH.value -> {
                val searchLayout = inflater.inflate(R.layout.item_server_search, parent, false) as ViewGroup
                SearchViewHolder(searchLayout, searchTextWatcher, context)
            }
            viewType == Type.HEADER.value -> {
                val headerLayout = inflater.inflate(R.layout.item_server_header, parent, false) as ViewGroup
                HeaderViewHolder(headerLayout)
            }
            viewType == Type.FASTEST_SERVER.value -> {
                val fastestLayout = inflater.inflate(R.layout.item_server, parent, false) as ViewGroup
                ServerViewHolder(fastestLayout, true, context, typeface)
            }
            viewType == Type.SERVER.value -> {
                val serverLayout = inflater.inflate(R.layout.item_server, parent, false) as ViewGroup
                ServerViewHolder(serverLayout, false, context, typeface)
            }
            else -> {
                val serverLayout = inflater.inflate(R.layout.item_server_no_result, parent, false) as TextView
                NoResultViewHolder(serverLayout)
            }
        }
    }

    /**
     * Read only when a search holder is created, so it must be set before that happens; later
     * changes do not reach holders that already exist.
     */
    var searchTextWatcher: TextWatcher? = null

    /**
     * Inner class so that bind and bindPing can read the adapter's pingByIp, medianPing and
     * p90Ping.
     */
    inner class ServerViewHolder(val viewGroup: ViewGroup, val fastestServer: Boolean, private val context: Context, private val typeface: Typeface?) : RecyclerView.ViewHolder(viewGroup) {
        val leftIcon: ImageView = viewGroup.findViewById(R.id.imageViewLeft)
        val nameText: TextView = viewGroup.findViewById(R.id.textViewText)
        val valueText: TextView = viewGroup.findViewById(R.id.textViewValue)
        val rightIcon: ImageView = viewGroup.findViewById(R.id.imageViewRight)

        fun bind(item: ServerItem, listener: ServerItemListener?) {
            try {
                // Glide shows the placeholder until the icon URL loads, and it caches the data on
                // disk.
                Glide.with(leftIcon)
                    .load(item.iconUrl)
                    .placeholder(R.drawable.ic_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(leftIcon)
            } catch (e: Resources.NotFoundException) {
                Timber.e(e)
            }
            nameText.text = item.name

            // The fastest row clears the ping text and the right icon, since a recycled holder may
            // still show old values.
            if (fastestServer) {
                rightIcon.setImageDrawable(null)
                valueText.text = null
                leftIcon.setImageResource(R.drawable.ic_fastest_server)
                viewGroup.setBackgroundResource(R.drawable.fastest_server_bg)
                listener?.let {
                    viewGroup.setOnClickListener { listener.onFastestServerClick() }
                }
            } else {
                val outValue = TypedValue()
                // Resolves the theme's selectable background attribute to a resource id, with
                // references followed, so it can be set as a background.
                context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                viewGroup.setBackgroundResource(outValue.resourceId)
                rightIcon.setImageResource(
                    if (item.favorite) R.drawable.ic_favorite_active
                    else R.drawable.ic_favorite_inactive
                )
                val editedPrefs = pingByIp
                // A host with no recorded ping gives 0, which bindPing hides.
                bindPing(editedPrefs.getOrElse(item.serverHost) { 0 })
                listener?.let {
                    viewGroup.setOnClickListener { listener.onServerClick(item) }
                    rightIcon.setOnClickListener { listener.onFavoriteClick(item) }
                }
            }
        }

        fun bindPing(ping: Int) {
            if (ping > 0) {
                // The number is bolded by locating its digits inside the localized string.
                val fullText = context.getString(R.string.time_miillis, ping)
                val subText = ping.toString()
                val spanIndexStart = fullText.indexOf(subText, 0, false)
                val spanIndexEnd = spanIndexStart + subText.length
                val spannable = SpannableStringBuilder(fullText)
                // A string without the digits gives -1, and then the text is shown without the
                // span.
                if (spanIndexStart > -1 && spanIndexEnd <= fullText.length) {
                    spannable.setSpan(TypefaceSpan(typeface), spanIndexStart, spanIndexEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                }
                valueText.text = spannable
                // Red above 1000 ms or the 90th percentile, yellow from 300 ms and the median, green below
                val colorRes = if (ping <= 1000 && ping <= this@ServerAdapter.p90Ping) {
                    when {
                        ping >= 300 && ping >= this@ServerAdapter.medianPing -> {
                            R.color.millis_yellow
                        }
                        else -> R.color.millis_green
                    }
                } else {
                    R.color.millis_red
                }
                valueText.setTextColor(ContextCompat.getColor(context, colorRes))
                valueText.visibility = View.VISIBLE
            } else {
                // A ping of zero or below hides the value rather than printing it.
                valueText.visibility = View.GONE
            }
        }
    }

    /**
     * The views are looked up once per holder and reused on every bind.
     */
    class HeaderViewHolder(viewGroup: ViewGroup) : RecyclerView.ViewHolder(viewGroup) {
        val titleText: TextView = viewGroup.findViewById(R.id.textViewHeader)
        val sortLayout: LinearLayout = viewGroup.findViewById(R.id.linearLayoutSort)
        val sortText: TextView = viewGroup.findViewById(R.id.textViewSort)
    }

    class NoResultViewHolder(layout: TextView) : RecyclerView.ViewHolder(layout)

    /**
     * Keeps the watcher so onBindViewHolder can detach it and attach it again on each bind.
     */
    class SearchViewHolder(viewGroup: ViewGroup, val textWatcher: TextWatcher?, val context: Context) : RecyclerView.ViewHolder(viewGroup) {
        val headerText: TextView = viewGroup.findViewById(R.id.textViewHeader)
        val searchInput: BorderedTextInput = viewGroup.findViewById(R.id.borderedTextInput)
        val focusView: View = viewGroup.findViewById(R.id.focusView)
    }

    /**
     * Server and favorite clicks pass the bound item; the fastest-server click passes nothing.
     */
    interface ServerItemListener {
        fun onServerClick(item: ServerItem)
        fun onFavoriteClick(item: ServerItem)
        fun onSortClick()
        fun onFastestServerClick()
    }

    class ServerItem(
        @JvmField
        val type: Type,
        @JvmField
        val name: String? = null,
        @JvmField
        val iconUrl: String? = null,
        @JvmField
        val favorite: Boolean = false,
        @JvmField
        val serverHost: String? = null,
        @JvmField
        val secondaryText: String? = null,
        val ip: String = "",
        val rank: Int = 0,
        val hasOpenVpn: Boolean = true,
        val hasWireGuard: Boolean = true,
        val hasChameleon: Boolean = true,
        val hasChameleon2: Boolean = true
    ) {
        /**
         * Equality uses only type and serverHost, so items differing only in name, favorite, rank
         * or protocol flags are equal.
         */
        override fun equals(other: Any?): Boolean {
            with(other as ServerItem) {
                return type == this@ServerItem.type && serverHost == this@ServerItem.serverHost
            }
        }

        /**
         * Hashes the same two fields that equals compares, which keeps the two consistent.
         */
        override fun hashCode(): Int {
            var result = type.hashCode()
            // A null host contributes 0, the usual 31-multiplier combination.
            result = 31 * result + (serverHost?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            // Lists every field, including those that equals ignores.
            return "ServerItem(type=$type, name=$name, iconUrl=$iconUrl, favorite=$favorite, serverHost=$serverHost, secondaryText=$secondaryText, ip=$ip, rank=$rank, hasOpenVpn=$hasOpenVpn, hasWireGuard=$hasWireGuard, hasChameleon=$hasChameleon, hasChameleon2=$hasChameleon2)"
        }
    }

    /**
     * The values must stay distinct, because they are the RecyclerView view types and are also
     * compared in the adapter's when branches.
     */
    enum class Type(@JvmField val value: Int) {
        SEARCH(1),
        HEADER(2),
        SERVER(3),
        FASTEST_SERVER(4),
        NO_RESULT(5)
    }
}
