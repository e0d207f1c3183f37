// Stand-in for the Pangle ad SDK's ad manager: makes the ad loader for a context.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return context == null ? null : new TTAdNative(context);
    }
}
