/*
 * Data-selection screen with a back button, a title and a banner ad. Its select button gets
 * EmptyClickListener, so taps on it do nothing.
 */
package com.hu.kkjjii.point.activity;

import android.view.View;
import android.widget.FrameLayout;

import com.hu.kkjjii.point.R;
import com.hu.kkjjii.point.ViewIds;
import com.hu.kkjjii.point.c.AdBaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;

public final class TransSelectDataActivity extends AdBaseActivity {
   private HashMap viewCache;

   @Override
   protected int getLayoutId() {
      return R.layout.activity_trans_select_data;
   }

   /**
    * Looks each id up once with findViewById and stores the view in viewCache, created lazily; a
    * null result is looked up again on the next call.
    */
   public View findViewCached(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(id);
      if (view == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   @Override
   protected void initView() {
      ((QMUITopBarLayout)this.findViewCached(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            TransSelectDataActivity.this.finish();
         }
      });
      ((QMUITopBarLayout)this.findViewCached(ViewIds.topBar)).setTitle("选择数据");
      this.showBannerAd((FrameLayout)this.findViewCached(ViewIds.bannerContainer));
      // EmptyClickListener.INSTANCE is a shared listener whose onClick is empty.
      this.findViewCached(ViewIds.selectButton).setOnClickListener(EmptyClickListener.INSTANCE);
   }
}
