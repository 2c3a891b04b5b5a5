package app.diff;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.ui.license.LicenseItem;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;

/**
 * Adapter class for Licenses RecyclerView.
 */
public final class LicenseAdapter extends x.j.a.b<LicenseAdapter.LicenseLibraryHolder, LicenseAdapter.LicenseTextHolder> {


    public LicenseAdapter(final List<LicenseItem> licenseItems) {
        super(licenseItems);
    }

    /**
     * Row for a library name, with an expand chevron and a divider.
     */
    public final class LicenseLibraryHolder extends x.j.a.e.b {
        public TextView label;
        public View divider;
        public ImageView chevron;

        public LicenseLibraryHolder(final View itemView) {
            super(itemView);
            // Each ID must exist in the inflated layout, and the casts fail if an ID refers to a
            // view of another type.
            final View findViewById = itemView.findViewById(R.id.licensesLibraryLabel);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "itemView.findViewById(R.id.licensesLibraryLabel)");
            label = (TextView) findViewById;
            final View findViewById2 = itemView.findViewById(R.id.divider);
            Intrinsics.checkExpressionValueIsNotNull(findViewById2, "itemView.findViewById(R.id.divider)");
            divider = findViewById2;
            final View findViewById3 = itemView.findViewById(R.id.imageViewChevron);
            Intrinsics.checkExpressionValueIsNotNull(findViewById3, "itemView.findViewById(R.id.imageViewChevron)");
            chevron = (ImageView) findViewById3;
        }

        /**
         * The chevron points up when the text is expanded and down when collapsed.
         */
        public final void setChevronExpanded(final boolean isExpanded) {
            final int functionValue;
            if (isExpanded) {
                functionValue = R.drawable.ic_chevron_up;
            } else {
                functionValue = R.drawable.ic_chevron_down;
            }
            chevron.setImageResource(functionValue);
        }

        /**
         * Hiding uses INVISIBLE rather than GONE, so the divider keeps its space and the row
         * height does not change.
         */
        public final void setDividerVisible(final boolean visible) {
            final int functionValue;
            if (visible) {
                functionValue = View.VISIBLE;
            } else if (!visible) {
                functionValue = View.INVISIBLE;
            } else {
                throw new NoWhenBranchMatchedException();
            }
            this.divider.setVisibility(functionValue);
        }
    }

    public final class LicenseTextHolder extends x.j.a.e.a {
        public TextView text;

        /**
         * Row holding a library's license text.
         */
        public LicenseTextHolder(final View itemView) {
            super(itemView);
            final View findViewById = itemView.findViewById(R.id.licensesLibraryText);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "itemView.findViewById(R.id.licensesLibraryText)");
            text = (TextView) findViewById;
        }
    }
}
