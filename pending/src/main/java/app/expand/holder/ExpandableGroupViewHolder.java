/*
 * A RecyclerView holder that only passes its row view to the base class.
 */
package app.expand.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ExpandableGroupViewHolder extends RecyclerView.ViewHolder {


    public ExpandableGroupViewHolder(View itemView) {
        super(itemView);
    }

}
