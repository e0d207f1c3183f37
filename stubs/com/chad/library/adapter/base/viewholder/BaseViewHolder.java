// Stand-in for BRVAH's BaseViewHolder: a RecyclerView.ViewHolder that finds row views by id.
package com.chad.library.adapter.base.viewholder;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }

    public <V extends View> V getView(@IdRes int id) {
        // Gives null for an id with no view, where BRVAH throws.
        return itemView.findViewById(id);
    }
}
