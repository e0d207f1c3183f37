// Stand-in for the Pangle ad SDK's base of an app-made dislike dialog (TTNativeExpressAd.setDislikeDialog takes it):
// a plain Dialog that the ad opens when the user closes it.
package com.bytedance.sdk.openadsdk;

import android.app.Dialog;
import android.content.Context;

public abstract class TTDislikeDialogAbstract extends Dialog {

    public TTDislikeDialogAbstract(Context context) {
        super(context);
    }
}
