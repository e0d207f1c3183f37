package com.hu.kkjjii.point.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.b.a;

import com.hu.kkjjii.point.R;

public class LauncherActivity_ViewBinding implements Unbinder {

    public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
        // Binds the splash container. unbind clears nothing, so the field stays set after
        // unbinding.
        target.mSplashContainer = a.c(source, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {

    }

}
