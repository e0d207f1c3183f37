// Stand-in for the Pangle ad SDK's constants: how an ad reacts to a click.
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    public static final int INTERACTION_TYPE_BROWSER = 2;
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;

    private TTAdConstant() {
    }
}
