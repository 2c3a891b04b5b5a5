/*
 * Shows per-app VPN rules as a RecyclerView list: a fixed feature header at position 0, a search
 * field at position 1, and one row per PerAppRule from position 2 on. getItemViewType maps
 * positions to types 1, 2 and 3, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it, reading apps at position - 2. The enabled flag is shared state that
 * every holder reads through its adapter field to dim rows, disable input or block taps. User
 * actions reach the outside through PerAppListener, which is wired into click and toggle listeners
 * at bind time, so listener, searchTextWatcher and editorActionListener take effect only for rows
 * bound after they are set.
 */
package app.diff;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.database.model.PerAppRule;
import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.patterns.BorderedTextInput;
import com.rallerex.vyprvpn.patterns.TitleBar;

import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;

/**
 * Adapter for the per-app connection list: a feature header, a search field, then one row per app.
 */
public final class ConnectionPerAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to resolve app icons through its PackageManager and to resolve the header's text
     * colors.
     */
    public final Application application;
    /**
     * Backs the app rows; getItemCount is its size plus 2 for the header and search rows.
     */
    public List<PerAppRule> apps;
    public PerAppListener listener;
    public TextWatcher searchTextWatcher;
    public TextView.OnEditorActionListener editorActionListener;
    /**
     * Starts true. When false, the header shows off, the search field is disabled, and app rows
     * are dimmed and not clickable.
     */
    public boolean enabled;

    /**
     * Constructor for ConnectionPerAppAdapter.
     */
    public ConnectionPerAppAdapter(final Application application) {
        if (application == null) {
            Intrinsics.checkNotNullParameter(null, "application");
            throw null;
        }
        this.application = application;
        enabled = true;
        apps = new ArrayList<>();
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder,
            final int position) {
        if (holder == null) {
            Intrinsics.checkNotNullParameter(null, "holder");
            throw null;
        }
        // Type 1 is the header, 2 is the search field, and anything else is an app row, following
        // getItemViewType.
        final int viewType = getItemViewType(position);
        if (viewType == 1) {
            final PerAppListener listener = this.listener;
            final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // The label and the switch both mirror enabled rather than the switch's previous
            // state, so a recycled header shows the adapter's current state.
            headerViewHolder.bindState(headerViewHolder.adapter.enabled);
            final SwitchCompat switchCompat = headerViewHolder.toggle;
            Intrinsics.checkExpressionValueIsNotNull(switchCompat, "switch");
            switchCompat.setChecked(headerViewHolder.adapter.enabled);
            if (listener != null) {
                // Without a PerAppListener, no icon or toggle listener is attached in this bind.
                headerViewHolder.titleBar.setIconClickListener(new IconClickListener(headerViewHolder, listener));
                headerViewHolder.toggle.setOnCheckedChangeListener(new ToggleCheckedListener(headerViewHolder,
                        listener));
            }
        } else if (viewType == 2) {
            final SearchViewHolder searchViewHolder = (SearchViewHolder) holder;
            final TextWatcher textWatcher = searchTextWatcher;
            final TextView.OnEditorActionListener editorActionListener = this.editorActionListener;
            if (textWatcher != null) {
                // Removing the watcher before adding it keeps the same watcher from being
                // registered twice when this row is bound again.
                searchViewHolder.searchInput.editText.removeTextChangedListener(textWatcher);
                searchViewHolder.searchInput.editText.addTextChangedListener(textWatcher);
            }
            if (editorActionListener != null) {
                searchViewHolder.searchInput.setOnEditorActionListener(editorActionListener);
            }
            // The wrapper and its inner EditText are enabled or disabled together.
            searchViewHolder.searchInput.setEnabled(searchViewHolder.adapter.enabled);
            final EditText editText = searchViewHolder.searchInput.getEditText();
            Intrinsics.checkExpressionValueIsNotNull(editText, "borderedTextInput.editText");
            editText.setEnabled(searchViewHolder.adapter.enabled);
            if (searchViewHolder.adapter.enabled) {
                final EditText searchEditText = searchViewHolder.searchInput.getEditText();
                final PerAppListener listener = searchViewHolder.adapter.listener;
                // While enabled, the field is refilled from the listener's current search text on
                // every bind, so a rebound row shows the query the listener holds. With no
                // listener, the text is set with null.
                searchEditText.setText(listener != null ? listener.getSearchText() : null);
            }
        } else {
            final AppViewHolder appViewHolder = (AppViewHolder) holder;
            // Example: position 4 binds apps index 2, because the first two positions are the
            // header and search rows.
            final PerAppRule app = apps.get(position - 2);
            if (app == null) {
                Intrinsics.checkNotNullParameter(null, "app");
                throw null;
            }
            final ViewGroup viewGroup = appViewHolder.container;
            // A new click listener is made on each bind so it carries this row's current app.
            viewGroup.setOnClickListener(new AppClickListener(appViewHolder, app));
            appViewHolder.container.setClickable(appViewHolder.adapter.enabled);
            appViewHolder.container.setFocusable(appViewHolder.adapter.enabled);
            // Disabled rows are drawn at 30% opacity and neither take clicks nor take focus.
            final float alpha = appViewHolder.adapter.enabled ? 1.0f : 0.3f;
            appViewHolder.container.setAlpha(alpha);
            if (!Intrinsics.areEqual(app, null)) {
                final TextView textView = appViewHolder.label;
                Intrinsics.checkExpressionValueIsNotNull(textView, "textViewTitle");
                textView.setText(app.appName);
                Drawable icon;
                try {
                    // A package that cannot be found throws NameNotFoundException. The icon then
                    // becomes null, which clears any icon left from a recycled row.
                    icon = appViewHolder.adapter.application.getPackageManager().getApplicationIcon(app.packageName);
                } catch (final PackageManager.NameNotFoundException exception) {
                    icon = null;
                }
                appViewHolder.icon.setImageDrawable(icon);
                final int functionValue;
                // Chooses the state label by the ordinal of vpnSetting. Ordinal 0 shows the
                // VPN-preferred text. Ordinal 1 shows the auto-connect text below Android N and
                // the VPN-preferred text from N on. Ordinal 2 shows the bypass text, and any other
                // ordinal throws.
                switch (app.vpnSetting.ordinal()) {
                    case 0:
                        functionValue = R.string.settings_per_app_setting_vpn_preferred;
                        break;
                    case 1:
                        functionValue = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? R.string.settings_per_app_setting_auto_connect
                                : R.string.settings_per_app_setting_vpn_preferred;
                        break;
                    case 2:
                        functionValue = R.string.settings_per_app_setting_bypass_vpn;
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                appViewHolder.stateText.setText(functionValue);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
            final int viewType) {
        RecyclerView.ViewHolder functionValue;
        if (parent == null) {
            Intrinsics.checkNotNullParameter(null, "parent");
            throw null;
        }
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            final View view = layoutInflater.inflate(R.layout.item_feature_header, parent, false);
            // Each root view is tagged with the name of its row kind.
            view.setTag("header_view");
            functionValue = new HeaderViewHolder((ViewGroup) view);
        } else if (viewType == 2) {
            final View view = layoutInflater.inflate(R.layout.item_cpa_search, parent, false);
            view.setTag("search_view");
            // The search layout's root is cast to BorderedTextInput and the app layout's root to
            // LinearLayout, so these layouts must keep those root types.
            functionValue = new SearchViewHolder((BorderedTextInput) view);
        } else {
            final View view = layoutInflater.inflate(R.layout.item_per_app, parent, false);
            view.setTag("app_view");
            functionValue = new AppViewHolder((LinearLayout) view);
        }
        return functionValue;
    }

    @Override
    public final int getItemViewType(final int position) {
        final int functionValue;
        // Only positions 0 and 1 are special; every later position is an app row.
        if (position == 0) {
            functionValue = 1;
        } else if (position == 1) {
            functionValue = 2;
        } else {
            functionValue = 3;
        }
        return functionValue;
    }

    @Override
    public final int getItemCount() {
        return apps.size() + 2;
    }

    /**
     * ViewHolder class for HeaderView.
     */
    public final class HeaderViewHolder extends RecyclerView.ViewHolder {
        // Adapter that created this holder.
        final ConnectionPerAppAdapter adapter = ConnectionPerAppAdapter.this;
        public final TextView stateText;
        public final TitleBar titleBar;
        public final SwitchCompat toggle;

        /**
         * Sets the feature's fixed description, icon and title once at creation; binding then
         * updates only the label, switch and listeners.
         */
        public HeaderViewHolder(final ViewGroup itemView) {
            super(itemView);
            stateText = itemView.findViewById(R.id.textViewToggle);
            titleBar = itemView.findViewById(R.id.titleBar);
            toggle = itemView.findViewById(R.id.switchToggle);
            final TextView textView = itemView.findViewById(R.id.textViewDescription);
            textView.setText(R.string.connection_per_app_description);
            final ImageView imageView = itemView.findViewById(R.id.imageViewIcon);
            imageView.setImageResource(R.drawable.ic_per_app);
            final TextView textView2 = itemView.findViewById(R.id.textViewFeatureTitle);
            textView2.setText(R.string.connection_per_app);
        }

        /**
         * Updates the on/off label and its text color.
         */
        public final void bindState(final boolean connected) {
            final TextView textView = this.stateText;
            final int functionValue;
            if (connected) {
                functionValue = R.string.on;
            } else {
                functionValue = R.string.off;
            }
            textView.setText(functionValue);
            final TextView textView2 = this.stateText;
            // On uses the toggle-on text color and off uses black, both resolved through the
            // application.
            Application context = application;
            final int functionValue2;
            if (connected) {
                functionValue2 = R.color.text_color_toggle_on;
            } else {
                functionValue2 = R.color.text_color_black;
            }
            textView2.setTextColor(ContextCompat.getColor(context, functionValue2));
        }
    }

    /**
     * ViewHolder class for SearchView.
     */
    public final class SearchViewHolder extends RecyclerView.ViewHolder {
        // Adapter that created this holder.
        final ConnectionPerAppAdapter adapter = ConnectionPerAppAdapter.this;
        public final BorderedTextInput searchInput;

        public SearchViewHolder(final BorderedTextInput searchInput) {
            super(searchInput);
            this.searchInput = searchInput;
        }
    }

    /**
     * ViewHolder class for AppView.
     */
    public final class AppViewHolder extends RecyclerView.ViewHolder {
        // Adapter that created this holder.
        final ConnectionPerAppAdapter adapter = ConnectionPerAppAdapter.this;
        public final ViewGroup container;
        public final ImageView icon;
        public final TextView label;
        public final TextView stateText;

        /**
         * Looks up the icon, label and state views once so each bind reuses them.
         */
        public AppViewHolder(final ViewGroup container) {
            super(container);
            this.container = container;
            icon = this.container.findViewById(R.id.connectionPerAppIcon);
            label = this.container.findViewById(R.id.connectionPerAppLabel);
            stateText = this.container.findViewById(R.id.connectionPerAppState);
        }
    }

    /**
     * Listener interface for Connection Per App features.
     */
    public interface PerAppListener {
        /**
         * Read on each search-row bind to restore the field's text.
         */
        String getSearchText();

        /**
         * Called by AppClickListener with the tapped row's rule, only while the adapter is
         * enabled.
         */
        void onAppClicked(PerAppRule app);

        void onIconClicked();

        /**
         * Called by ToggleCheckedListener with the switch's new state, before the header label
         * updates.
         */
        void onToggled(boolean isOn);

        void onAdvancedClicked();
    }
}
