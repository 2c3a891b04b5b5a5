package ui.main.helpers;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.ui.nav.ViewIds;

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
        TextView textView = (TextView) this.fragment.findCachedViewById(ViewIds.mainSelectedServer);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(textView, "mainSelectedServer");
        textView.setText(serverItem.name);
        // The fastest-server entry uses a bundled icon and returns before any image request is
        // built.
        if (serverItem.type == ServerAdapter.Type.FASTEST_SERVER) {
            ((ImageView) this.fragment.findCachedViewById(ViewIds.imageViewServer)).setImageResource(R.drawable.ic_fastest_server);
            return;
        }
        // Every other server loads its icon from iconUrl into the same ImageView through Glide,
        // with a placeholder drawable set on the request.
        x.c.a.g requestManager = x.c.a.b.d((ImageView) this.fragment.findCachedViewById(ViewIds.imageViewServer));
        String iconUrl = serverItem.iconUrl;
        if (requestManager == null) {
            throw null;
        }
        x.c.a.f requestBuilder = new x.c.a.f(requestManager.e, requestManager, Drawable.class, requestManager.f);
        requestBuilder.J = iconUrl;
        requestBuilder.M = true;
        x.c.a.o.a placeholderOptions = (x.c.a.f) requestBuilder.h(R.drawable.ic_placeholder);
        if (placeholderOptions == null) {
            throw null;
        }
        x.c.a.o.a options = placeholderOptions.o(DownsampleStrategy.b, new x.c.a.k.r.c.j());
        options.C = true;
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(((x.c.a.f) options).u((ImageView) this.fragment.findCachedViewById(ViewIds.imageViewServer)), "Glide.with(imageViewServ\u2026   .into(imageViewServer)");
    }
}
