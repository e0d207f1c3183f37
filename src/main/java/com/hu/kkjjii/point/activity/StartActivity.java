/*
 * Entry screen that asks PrivacyDialog.showPrivacy to show the privacy dialog. Declining finishes
 * the screen; accepting opens LauncherActivity and then finishes.
 */
package com.hu.kkjjii.point.activity;

import com.hu.kkjjii.point.R;
import com.hu.kkjjii.point.base.BaseActivity;
import com.hu.kkjjii.point.view.PrivacyDialog;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

public final class StartActivity extends BaseActivity {
   @Override
   protected int getLayoutId() {
      return R.layout.activity_start;
   }

   @Override
   protected void initView() {
      // When showPrivacy returns false, no choice is awaited, so the launcher opens at once and
      // this screen closes.
      if (!PrivacyDialog.showPrivacy(this, new PrivacyDialog.OnClickBottomListener() {
         @Override
         public void onNegtiveClick() {
            StartActivity.this.finish();
         }

         @Override
         public void onPositiveClick() {
            AnkoInternals.internalStartActivity(StartActivity.this, LauncherActivity.class, new Pair[0]);
            StartActivity.this.finish();
         }
      })) {
         AnkoInternals.internalStartActivity(this, LauncherActivity.class, new Pair[0]);
         this.finish();
      }

   }
}
