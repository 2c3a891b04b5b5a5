/*
 * Observer that shows the selected server on the main screen, writing the item's name into the
 * selected-server text and choosing its icon. The fastest-server type gets a fixed drawable. Any
 * other type has its iconUrl loaded through Glide into the same image view, with a placeholder
 * shown until the load completes and the result scaled with fit-center.
 */
package ui.main.helpers;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;


import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.adapter.ServerAdapter;
import com.rallerex.vyprvpn.apr.ui.main.MainFragment;

public final class SelectedServerObserver implements Observer<ServerAdapter.ServerItem> {
    public final MainFragment fragment;

    public SelectedServerObserver(MainFragment mainFragment) {
        this.fragment = mainFragment;
    }

    @Override
    public final void onChanged(ServerAdapter.ServerItem serverItem) {
        TextView textView = (TextView) this.fragment.findCachedViewById(R.id.mainSelectedServer);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(textView, "mainSelectedServer");
        textView.setText(serverItem.name);
        // The early return stops the Glide load below from also writing into the image view for
        // the fastest-server type.
        if (serverItem.type == ServerAdapter.Type.FASTEST_SERVER) {
            ((ImageView) this.fragment.findCachedViewById(R.id.imageViewServer)).setImageResource(R.drawable.ic_fastest_server);
            return;
        }
        // Glide.with is given the image view itself, which scopes the request to the lifecycle
        // that view belongs to.
        com.bumptech.glide.RequestManager requestManager = com.bumptech.glide.Glide.with((ImageView) this.fragment.findCachedViewById(R.id.imageViewServer));
        String iconUrl = serverItem.iconUrl;
        if (requestManager == null) {
            throw null;
        }
        com.bumptech.glide.RequestBuilder<Drawable> requestBuilder = requestManager.load(iconUrl);
        // The placeholder stays in the view until the image at the URL has loaded.
        com.bumptech.glide.RequestBuilder<Drawable> placeholderOptions = requestBuilder.placeholder(R.drawable.ic_placeholder);
        if (placeholderOptions == null) {
            throw null;
        }
        com.bumptech.glide.RequestBuilder<Drawable> options = placeholderOptions.fitCenter();
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(options.into((ImageView) this.fragment.findCachedViewById(R.id.imageViewServer)), "Glide.with(imageViewServ\u2026   .into(imageViewServer)");
    }
}
