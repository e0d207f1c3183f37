/*
 * About screen that sets a fixed top bar title, wires the back button to onBackPressed and shows a
 * version label. Views are found through a per-activity map that is filled on first lookup.
 */
package com.hu.kkjjii.point.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.hu.kkjjii.point.R;
import com.hu.kkjjii.point.ViewIds;
import com.hu.kkjjii.point.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;

public final class AboutUsActivity extends BaseActivity {
    
    private HashMap _$_findViewCache;
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }
    
    @Override
    @SuppressLint(value = {"SetTextI18n"})
    protected void initViews() {
        ((QMUITopBarLayout)_$_findCachedViewById(ViewIds.topBar)).setTitle("关于我们");
        ((QMUITopBarLayout)_$_findCachedViewById(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AboutUsActivity.this.onBackPressed();
            }
        });
        ((TextView)this._$_findCachedViewById(ViewIds.tvAppVersion)).setText("V1.1");
    }
    
    // Looks up a view by id once and caches it
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View)this._$_findViewCache.get(id);
        // A missing view is cached as null, so get returns null again and later calls repeat the
        // findViewById lookup.
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }
        
        return view;
    }
}
