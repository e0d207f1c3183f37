// Stand-in for LitePal's set-up call (the app keeps no LitePal tables): keeps the application context it is given.
package org.litepal;

import android.content.Context;

public final class LitePal {
    public static Context context;

    private LitePal() {
    }

    public static void initialize(Context context) {
        LitePal.context = context == null ? null : context.getApplicationContext();
    }
}
