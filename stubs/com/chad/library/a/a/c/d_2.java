// Stand-in for BRVAH's OnItemClickListener: called with the adapter, the clicked row view and its position.
package com.chad.library.a.a.c;

import android.view.View;

public interface d_2 {
    void c(com.chad.library.a.a.a<?, ?> adapter, View view, int position);
}
