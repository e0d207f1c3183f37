/*
 * Click listener that ignores every click, shared through the static INSTANCE.
 */
package com.hu.kkjjii.point.activity;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {
   public static final EmptyClickListener INSTANCE = new EmptyClickListener();

   @Override
   public final void onClick(View view) {
   }
}
