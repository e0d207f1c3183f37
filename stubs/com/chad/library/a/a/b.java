// Stand-in for BRVAH's BaseViewHolder: a RecyclerView.ViewHolder that finds row views by id.
package com.chad.library.a.a;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

public class b extends RecyclerView.ViewHolder {

    public b(View view) {
        super(view);
    }

    public <V extends View> V getView(@IdRes int id) {
        return itemView.findViewById(id);
    }
}
