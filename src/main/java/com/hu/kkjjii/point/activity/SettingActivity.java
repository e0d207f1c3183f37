/*
 * Settings screen with a top bar and back button above a vertical list of four icon rows. Tapping
 * a row opens the about page, the feedback page or one of two privacy pages. findViewCached
 * memoizes view lookups in viewCache.
 */
package com.hu.kkjjii.point.activity;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.hu.kkjjii.point.R;
import com.hu.kkjjii.point.ViewIds;
import com.hu.kkjjii.point.adapter.SettingMenuAdapter;
import com.hu.kkjjii.point.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.ArrayList;
import java.util.HashMap;

public final class SettingActivity extends BaseActivity {
   private HashMap viewCache;

   /**
    * Static accessor for the inherited activity field, so the anonymous item listener can pass it
    * to PrivacyActivity.Companion.start.
    */
   public static final Activity getActivity(SettingActivity settingActivity) {
      return settingActivity.activity;
   }

   @Override
   protected int getLayoutId() {
      return R.layout.activity_setting;
   }

   @Override
   protected void initView() {
      ((QMUITopBarLayout)this.findViewCached(ViewIds.topBar)).setTitle("我的");
      ((QMUITopBarLayout)this.findViewCached(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            SettingActivity.this.finish();
         }
      });
      // Icons are added in the order the click listener expects by position, and this list becomes
      // the adapter's data.
      ArrayList<Integer> icons = new ArrayList<>();
      icons.add(R.mipmap.icon_set_about_us);
      icons.add(R.mipmap.icon_set_feedback);
      icons.add(R.mipmap.icon_set_privacy_policy);
      icons.add(R.mipmap.icon_set_user_agreement);
      SettingMenuAdapter menuAdapter = new SettingMenuAdapter(icons);
      menuAdapter.setOnItemClickListener(new OnItemClickListener() {
         @Override
         public final void onItemClick(BaseQuickAdapter<?, ?> baseAdapter, View view, int position) {
            // Position 0 opens AboutUsActivity, 1 opens FeedbackActivity, 2 starts PrivacyActivity
            // with 0 and 3 starts it with 1; any other position does nothing.
            if (position != 0) {
               if (position != 1) {
                  if (position != 2) {
                     if (position == 3) {
                        PrivacyActivity.Companion.start(SettingActivity.getActivity(SettingActivity.this), 1);
                     }
                  } else {
                     PrivacyActivity.Companion.start(SettingActivity.getActivity(SettingActivity.this), 0);
                  }
               } else {
                  AnkoInternals.internalStartActivity(SettingActivity.this, FeedbackActivity.class, new Pair[0]);
               }
            } else {
               AnkoInternals.internalStartActivity(SettingActivity.this, AboutUsActivity.class, new Pair[0]);
            }

         }
      });
      RecyclerView recyclerView = (RecyclerView)this.findViewCached(ViewIds.recyclerMine);
      recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
      recyclerView.setAdapter(menuAdapter);
   }

   /**
    * Looks each id up once with findViewById and stores the view in viewCache, which is created on
    * the first call; a null result reads back as null, so that id is searched again next time.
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
}
