/*
 * Shows licences as an expandable list built on the thoughtbot ExpandableRecyclerViewAdapter. Each
 * LicenseItem group is a library row, and its children are LicenseBody texts shown while the group
 * is expanded. The base adapter creates and binds group and child holders through the four
 * overrides and tracks which groups are open. Group rows show the library name, a chevron pointing
 * up when open, and a divider only when closed; these are refreshed on bind and again after each
 * tap.
 */
package app.diff;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.ui.license.LicenseItem;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.rallerex.vyprvpn.repository.databasemodel.LicenseBody;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

/**
 * Adapter class for Licenses RecyclerView.
 */
public final class LicenseAdapter extends ExpandableRecyclerViewAdapter<LicenseAdapter.LicenseLibraryHolder, LicenseAdapter.LicenseTextHolder> {


    /**
     * The groups are passed straight to the base adapter, which owns the expansion state.
     */
    public LicenseAdapter(final List<LicenseItem> licenseItems) {
        super(licenseItems);
    }

    /**
     * Holder for a library row. Its label, divider and chevron are looked up once, and a missing
     * view fails at once in the constructor.
     */
    public final class LicenseLibraryHolder extends GroupViewHolder {
        public TextView label;
        public View divider;
        public ImageView chevron;

        public LicenseLibraryHolder(final View itemView) {
            super(itemView);
            final View labelView = itemView.findViewById(R.id.licensesLibraryLabel);
            Intrinsics.checkExpressionValueIsNotNull(labelView, "itemView.findViewById(R.id.licensesLibraryLabel)");
            label = (TextView) labelView;
            final View dividerView = itemView.findViewById(R.id.divider);
            Intrinsics.checkExpressionValueIsNotNull(dividerView, "itemView.findViewById(R.id.divider)");
            divider = dividerView;
            final View chevronView = itemView.findViewById(R.id.imageViewChevron);
            Intrinsics.checkExpressionValueIsNotNull(chevronView, "itemView.findViewById(R.id.imageViewChevron)");
            chevron = (ImageView) chevronView;
        }

        public final void setChevronExpanded(final boolean isExpanded) {
            final int chevronIcon;
            if (isExpanded) {
                chevronIcon = R.drawable.ic_chevron_up;
            } else {
                chevronIcon = R.drawable.ic_chevron_down;
            }
            chevron.setImageResource(chevronIcon);
        }

        public final void setDividerVisible(final boolean visible) {
            final int visibility;
            if (visible) {
                visibility = View.VISIBLE;
            } else if (!visible) {
                // Invisible rather than gone, so the row keeps its height when the divider is
                // hidden.
                visibility = View.INVISIBLE;
            } else {
                throw new NoWhenBranchMatchedException();
            }
            this.divider.setVisibility(visibility);
        }

        /**
         * A tap toggles the group; the chevron and divider then show its new state.
         */
        @Override
        public void onClick(View view) {
            // The base class handles the toggle, so the expansion state must be read after this
            // call to get the new state.
            super.onClick(view);
            showExpanded(isGroupExpanded(getAdapterPosition()));
        }

        public final void showExpanded(boolean expanded) {
            setChevronExpanded(expanded);
            // The divider shows only when the group is closed.
            setDividerVisible(!expanded);
        }
    }

    /**
     * Holder for one licence text row under an expanded group.
     */
    public final class LicenseTextHolder extends ChildViewHolder {
        public TextView text;

        public LicenseTextHolder(final View itemView) {
            super(itemView);
            final View textView = itemView.findViewById(R.id.licensesLibraryText);
            Intrinsics.checkExpressionValueIsNotNull(textView, "itemView.findViewById(R.id.licensesLibraryText)");
            text = (TextView) textView;
        }
    }

    @Override
    public LicenseLibraryHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return new LicenseLibraryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_license_header, parent, false));
    }

    @Override
    public LicenseTextHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return new LicenseTextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_license_body, parent, false));
    }

    /**
     * The library's name, with the chevron and divider of the group's state.
     */
    @Override
    public void onBindGroupViewHolder(LicenseLibraryHolder holder, int flatPosition, ExpandableGroup group) {
        holder.label.setText(group.getTitle());
        // The state comes from the adapter's expansion record, so a recycled holder shows the
        // right chevron and divider.
        holder.showExpanded(isGroupExpanded(group));
    }

    /**
     * The licence text of the group's one body.
     */
    @Override
    public void onBindChildViewHolder(LicenseTextHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        // Children are cast to LicenseBody, so every group's items must be LicenseBody objects.
        holder.text.setText(((LicenseBody) group.getItems().get(childIndex)).body);
    }
}
