// Stand-in for the app's multidex helper: hands on to androidx.multidex.MultiDex.install.
package support.multidex;

import android.content.Context;

import androidx.multidex.MultiDex;

public final class MultiDexHelper {

    private MultiDexHelper() {
    }

    public static void install(Context context) {
        MultiDex.install(context);
    }
}
