/*
 * Feedback screen whose back and submit buttons both close it; submit first shows a long thank-you
 * toast. Nothing entered on the screen is read, stored or sent by this code, and views are found
 * through an id map built on first lookup.
 */
package com.hu.kkjjii.point.activity;

import android.view.View;
import android.widget.Toast;

import com.hu.kkjjii.point.R;
import com.hu.kkjjii.point.ViewIds;
import com.hu.kkjjii.point.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;

public final class FeedbackActivity extends BaseActivity {
    
    private HashMap _$_findViewCache;
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }
    
    @Override
    protected void initViews() {
        ((QMUITopBarLayout)_$_findCachedViewById(ViewIds.topBar)).setTitle("给点意见");
        ((QMUITopBarLayout)_$_findCachedViewById(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FeedbackActivity.this.finish();
            }
        });
        // The toast is shown before finish and stays on screen after the activity closes.
        _$_findCachedViewById(ViewIds.tvSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Toast.makeText(FeedbackActivity.this, "谢谢您的宝贵意见~", Toast.LENGTH_LONG).show();
                FeedbackActivity.this.finish();
            }
        });
    }
    
    // Looks up a view by id once and caches it
    public View _$_findCachedViewById(int id) {
        // The map is created on first lookup; a null view is stored too, so a missing id is looked
        // up again on every call.
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        
        View view = (View)this._$_findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }
        
        return view;
    }
}
