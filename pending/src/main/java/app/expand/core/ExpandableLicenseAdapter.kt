/*
 * Shows license headers and their license texts as one flat RecyclerView list that can be expanded
 * and collapsed. ExpandableGroupList converts each flat row position into a group index, a child
 * index and a row type. ExpandableConfig does the expanding and collapsing and gets this adapter
 * as its listener. View holders are created by casting this adapter to LicenseAdapter, so the
 * concrete subclass must be LicenseAdapter.
 */
package app.expand.core

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.diff.LicenseAdapter
import app.expand.holder.ExpandableClickHolder
import app.expand.holder.ExpandableGroupViewHolder
import app.expand.listener.ExpandableItemListener
import app.expand.listener.ItemStateListener
import app.expand.model.ExpandableGroupList
import com.rallerex.vyprvpn.apr.R
import com.rallerex.vyprvpn.repository.databasemodel.LicenseBody
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

abstract class ExpandableLicenseAdapter<GVH : ExpandableClickHolder, CVH : ExpandableGroupViewHolder> (groups: List<ExpandableGroup<*>>)  :
  RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemStateListener, ExpandableItemListener {
  /**
   * Row types; the row type found for a flat position is compared against these values.
   */
  companion object {
    const val TYPE_CHILD = 1
    const val TYPE_GROUP = 2
  }

    var expandableList: ExpandableGroupList? = null
      protected set
    var expansionController: ExpandableConfig? = null

  init {
    expandableList = ExpandableGroupList(groups)
    // The list must be built first, because the controller receives it at construction; the
    // adapter passes itself as the controller's listener.
    expansionController = ExpandableConfig(expandableList, this)
  }

  /**
   * Toggles the expansion state of a group.
   *
   * @param flatPos the flat position of a group view
   * @return whether the group was expanded before the toggle
   */
  fun toggleGroup(flatPos: Int): Boolean {
    // Delegates to the controller, which works on flat positions, not group indices.
    return expansionController!!.toggleGroup(flatPos)
  }

  override fun getItemCount(): Int {
    var result = 0
    // The flat row count is the sum of the counts each group reports, so it changes as groups
    // expand or collapse.
    for (i in 0 until expandableList!!.groups.size) {
      result += expandableList!!.getItemCount(i)
    }
    return result
  }

  // Holders are created and bound by the license adapter, the concrete subclass
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):  RecyclerView.ViewHolder {
    when (viewType) {
      TYPE_CHILD -> {
        // Throws ClassCastException if the concrete adapter is not a LicenseAdapter.
        val adapter = this as LicenseAdapter
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_license_body, parent, false)
        return adapter.BodyViewHolder(view)
      }
      TYPE_GROUP -> {
        val adapter = this as LicenseAdapter
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_license_header, parent, false)
        val holder: ExpandableClickHolder = adapter.HeaderViewHolder(view)
        // Header clicks go to this adapter through the listener, which lets a tapped header toggle
        // its group.
        holder.listener = this
        return holder
      }
      else -> throw IllegalArgumentException("viewType is not valid")
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // Turns the flat row into a group index and a child index within that group.
    val listPos = expandableList!!.getUnflattenedPosition(position)
    val group = expandableList!!.groups[listPos.groupPos]
    when (listPos.type) {
      TYPE_CHILD -> {
        val bodyHolder = holder as LicenseAdapter.BodyViewHolder
        // Every child item in a group is expected to be a LicenseBody; any other type makes this
        // cast throw.
        val body = group.items[listPos.childPos] as LicenseBody
        bodyHolder.licenseText.text = body.content
      }
      TYPE_GROUP -> {
        val headerHolder = holder as LicenseAdapter.HeaderViewHolder
        headerHolder.titleText.text = group.title
        // The expansion check takes the flat position of the header row, not the group index.
        val expanded = expansionController!!.isGroupExpanded(position)
        // Exactly one of the two indicators is shown, matching the current state.
        headerHolder.showCollapsed(!expanded)
        headerHolder.showExpanded(expanded)
      }
    }
  }

  /**
   * Determine the type of a view given the flat position of a list.
   *
   * @param flatPos the flat position in the list
   */
  override fun getItemViewType(flatPos: Int): Int {
    // The type returned here decides which branch of onCreateViewHolder builds the holder.
    val pos = expandableList!!.getUnflattenedPosition(flatPos)
    return pos.type
  }

}
