/*
 * Base for pages that show ads. It keeps the activity registered on EventBus from onCreate to
 * onDestroy and routes every ad request through the AdManager singleton after handing it this
 * activity. checkAndShowAd stores the running class name in the static currentActivityName. An
 * AdCloseEvent calls onAdFinished only in an activity of that class, and it clears the name first,
 * so later subscribers see no match.
 */
package com.hu.kkjjii.point.c;

import android.os.Bundle;
import android.view.ViewGroup;

import com.hu.kkjjii.point.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AdBaseActivity extends BaseActivity {

    /**
     * Shared by all instances and matched by class name, so it identifies a page type rather than
     * a single instance.
     */
    public static String currentActivityName = null;
    protected boolean adDialogShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    private void initAdView(ViewGroup bannerContainer) {
        if (AdConfig.adDisabled) {
            return;
        }
        AdManager adManager = AdManager.getInstance();
        adManager.setActivity(this);
        adManager.showBannerAd(bannerContainer);
    }

    /**
     * Empty here; it runs when an ad flow ends or ads are disabled, and subclasses can override it
     * to continue their work.
     */
    protected void onAdFinished() {

    }

    protected void showInterstitial() {
        // With adLevel 0 no interstitial is attempted, and adDialogShowing stays false.
        if (AdConfig.adDisabled || AdConfig.adLevel == 0) {
            return;
        }
        adDialogShowing = true;
        AdManager adManager = AdManager.getInstance();
        adManager.setActivity(this);
        adManager.showInterstitialAd();
    }

    protected void showBannerAd(ViewGroup bannerContainer) {
        showInterstitial();
        initAdView(bannerContainer);
    }

    protected void showAd() {
        checkAndShowAd();
    }

    protected void checkAndShowAd() {
        if (AdConfig.adDisabled) {
            onAdFinished();
            return;
        }
        currentActivityName = getClass().getName();
        if (AdConfig.adLevel == 0) {
            AdManager adManager = AdManager.getInstance();
            adManager.setActivity(this);
            adManager.showAdDialog();
        } else {
            AdManager adManager = AdManager.getInstance();
            adManager.setActivity(this);
            adManager.showVideoOrSkip();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent event) {
        if (getClass().getName().equals(currentActivityName)) {
            currentActivityName = null;
            onAdFinished();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adDialogClose(AdDialogEvent event) {
        if (adDialogShowing) {
            adDialogShowing = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
