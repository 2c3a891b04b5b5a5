/*
 * A RecyclerView holder that registers itself as its row's click listener; on a click it toggles
 * the group at its adapter position through the listener, then sets elevation and indicator from
 * the result.
 */
package app.expand.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.diff.LicenseAdapter;
import app.expand.core.ExpandableLicenseAdapter;
import app.expand.listener.ExpandableItemListener;

/**
 * 可以点击的
 */
public abstract class ExpandableClickHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ExpandableItemListener listener;


    public ExpandableClickHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    //设置点击监控
    @Override
    public void onClick(View v) {
        // Clicks are ignored until the public listener field is set. The casts below require the
        // listener to be an ExpandableLicenseAdapter and this holder a
        // LicenseAdapter.GroupViewHolder.
        if (listener != null) {
            //每次点击获取当前item点击的位置
            int pos=getAdapterPosition();
           //如果当前点击状态为展开，点击后就收起，反之亦然
           if(((ExpandableLicenseAdapter)listener).toggleGroup(pos)){
               LicenseAdapter.GroupViewHolder holder = (LicenseAdapter.GroupViewHolder) this;
               holder.setElevation(true);
               holder.setIndicatorMore(false);
           }else {
               LicenseAdapter.GroupViewHolder holder = (LicenseAdapter.GroupViewHolder) this;
               holder.setElevation(false);
               holder.setIndicatorMore(true);
           }
        }
    }

}
