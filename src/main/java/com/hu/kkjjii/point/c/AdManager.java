/*
 * Wraps one lazily created TTAdNative in a singleton and shows three kinds of ads through it: an
 * interstitial loaded as a full-screen video, a banner rendered into a given container, and a
 * full-screen video ad gated by a dialog or a counter. Callers pass the host activity with
 * setActivity before each show call, and every ad is shown into that activity. Outcomes go back
 * over EventBus as AdCloseEvent or AdDialogEvent, which AdBaseActivity turns into onAdFinished or
 * a cleared flag. Throttling uses the static counters in AdConfig, and a closed full-screen ad
 * triggers a silent preload kept in fullScreenAd for the next showing.
 */
package com.hu.kkjjii.point.c;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.hu.kkjjii.point.App;
import com.hu.kkjjii.point.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class AdManager {

    /**
     * Created through AdSdkManager and may be null; getInstance retries it, and
     * showInterstitialAd, showVideoOrSkip and showAdDialog treat null as ads being off.
     */
    private TTAdNative adNative;
    /**
     * Host for every dialog and ad shown. It holds whatever setActivity set last, as a strong
     * reference, until it is replaced.
     */
    private Activity activity;
    /**
     * Created on first use, with no locking.
     */
    private static AdManager instance;
    /**
     * A full-screen ad preloaded by loadFullScreenAd(false), or null; showFullScreenVideo consumes
     * it.
     */
    private TTFullScreenVideoAd fullScreenAd;


    private AdManager() {
        adNative = AdSdkManager.get().createAdNative(App.getContext());
    }

    private void postAdCloseEvent() {
        EventBus.getDefault().post(new AdCloseEvent());
    }
    private void postAdDialogEvent() {
        EventBus.getDefault().post(new AdDialogEvent());
    }

    /**
     * If the SDK returned null before, each call tries to create the TTAdNative again, so a later
     * call can recover.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        if (instance.adNative == null) {
            instance.adNative = AdSdkManager.get().createAdNative(App.getContext());
        }
        return instance;
    }

    /**
     * A cached ad is shown at once; with none cached, the ad is loaded and shown in one step
     * through loadFullScreenAd(true). Either way, an AdCloseEvent follows when the ad closes or,
     * on the loading path, when the load fails.
     */
    private void showFullScreenVideo() {
        if (fullScreenAd == null) {
            loadFullScreenAd(true);
        } else {
            fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    Log.d("广告TAG", "Callback --> FullVideoAd show");
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.d("广告TAG", "Callback --> FullVideoAd bar click");
                }

                @Override
                public void onAdClose() {
                    Log.d("广告TAG", "Callback --> FullVideoAd close");
                    // Cleared before the next preload so the ad just shown is not reused; the
                    // preload fills it again on success.
                    fullScreenAd = null;
                    postAdCloseEvent();
                    loadFullScreenAd(false);
                }

                @Override
                public void onVideoComplete() {
                    Log.d("广告TAG", "Callback --> FullVideoAd complete");
                }

                @Override
                public void onSkippedVideo() {
                    Log.d("广告TAG", "Callback --> FullVideoAd skipped");
                }
            });
            fullScreenAd.showFullScreenVideoAd(activity);
        }
    }

    public void showInterstitialAd() {
        // An AdDialogEvent is still posted here, so the activity's adDialogShowing gets cleared.
        if(adNative == null || !AdConfig.adEnabled || AdConfig.adDisabled) {
            postAdDialogEvent();
            return;
        }
        // A counter of 0 means show now and move to 1. Any other value only counts toward the wrap
        // at interstitialLimit + 1 and reports a skip.
        if(AdConfig.interstitialCounter == 0) {
            AdConfig.interstitialCounter++;
        } else {
            AdConfig.interstitialCounter++;
            if (AdConfig.interstitialCounter == AdConfig.interstitialLimit + 1) {
                AdConfig.interstitialCounter = 0;
            }
            postAdDialogEvent();
            return;
        }

        // The interstitial uses the full-screen video load with the interstitial code id, a 500 x
        // 500 express size and orientation 1.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getInterstitialCodeId())
                .setExpressViewAcceptedSize(500, 500)
                .setSupportDeepLink(true)
                .setOrientation(1)
                .build();
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("广告TAG", "插屏广告，" + code + " : " + message);
                postAdDialogEvent();
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // Shown straight away with no interaction listener, so a successful interstitial
                // posts neither event and adDialogShowing stays true.
                ad.showFullScreenVideoAd(activity);
            }

            @Override
            public void onFullScreenVideoCached() {

            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {

            }
        });
    }

    /**
     * With show true, the ad is loaded and displayed, and AdCloseEvent is posted when it closes or
     * fails to load. With show false, the ad is only stored in fullScreenAd and errors pass
     * silently, so the next showFullScreenVideo loads afresh.
     */
    public void loadFullScreenAd(final boolean show) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getFullScreenCodeId())
                .build();
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("广告TAG", "全屏视频广告，" + code + " : " + message);
                if(show) {
                    postAdCloseEvent();
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                if (!show) {
                    fullScreenAd = ad;
                } else {
                    ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            Log.d("广告TAG", "Callback --> FullVideoAd show");
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            Log.d("广告TAG", "Callback --> FullVideoAd bar click");
                        }

                        @Override
                        public void onAdClose() {
                            Log.d("广告TAG", "Callback --> FullVideoAd close");
                            postAdCloseEvent();
                            // Starts the preload that the next showFullScreenVideo can use.
                            loadFullScreenAd(false);
                        }

                        @Override
                        public void onVideoComplete() {
                            Log.d("广告TAG", "Callback --> FullVideoAd complete");
                        }

                        @Override
                        public void onSkippedVideo() {
                            Log.d("广告TAG", "Callback --> FullVideoAd skipped");
                        }

                    });
                    ad.showFullScreenVideoAd(activity);
                }
            }

            @Override
            public void onFullScreenVideoCached() {

            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
            }
        });
    }
    /**
     * Returns this so it can be chained before a show call.
     */
    public AdManager setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public void showBannerAd(final ViewGroup bannerContainer) {
        // Unlike the interstitial path, nothing is posted when ads are off, and adNative is not
        // checked.
        if (!AdConfig.adEnabled || AdConfig.adDisabled) {
            return;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getBannerCodeId())
                .setSupportDeepLink(true)
                .setAdCount(3)
                .setExpressViewAcceptedSize(600,90)
                .build();

        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("广告TAG", "showBannerBottom code==" + code + ", message = " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // Up to three ads are requested but only the first is used; a null or empty list
                // leaves the container untouched.
                if (list == null || list.isEmpty() || list.get(0) == null) {
                    return;
                }
                TTNativeExpressAd ad = list.get(0);

                //设置广告轮播时间
                ad.setSlideIntervalTime(3000);

                //设置Banner广告行为监听
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {

                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        //渲染成功、将广告view添加到广告容器内
                        if (bannerContainer != null) {
                            // Any earlier banner is removed first, so the container holds a single
                            // ad view.
                            bannerContainer.removeAllViews();
                            bannerContainer.addView(view);
                        }
                    }
                });

                // The custom dislike dialog is attached only when the ad offers filter words to
                // choose from.
                DislikeInfo dislikeInfo = ad.getDislikeInfo();
                if (dislikeInfo != null && dislikeInfo.getFilterWords() != null
                        && !dislikeInfo.getFilterWords().isEmpty()) {
                    DislikeDialog dislikeDialog = new DislikeDialog(activity, dislikeInfo);
                    dislikeDialog.setWordSelectListener(new DislikeDialog.WordSelectListener() {
                        @Override
                        public void onWordSelected(FilterWord filterWord) {
                            //用户选择不喜欢原因后，移除广告展示
                            bannerContainer.removeAllViews();
                        }
                    });
                    dislikeDialog.setDismissListener(new DislikeDialog.DismissListener() {
                    });
                    ad.setDislikeDialog(dislikeDialog);
                }
                // Rendering triggers onRenderSuccess or onRenderFail on the listener set above;
                // only success fills the container.
                ad.render();
            }
        });
    }

    /**
     * Plays a full-screen video without asking when fullScreenCounter is 0; otherwise it counts
     * toward the wrap at fullScreenLimit + 1 and posts AdCloseEvent at once. With a limit of 8,
     * calls 1 and 10 play and calls 2 to 9 are skipped.
     */
    public void showVideoOrSkip() {
        if(adNative == null || !AdConfig.adEnabled || AdConfig.adDisabled) {
            postAdCloseEvent();
            return;
        }
        if(AdConfig.fullScreenCounter == 0) {
            AdConfig.fullScreenCounter++;
            showFullScreenVideo();
        } else {
            AdConfig.fullScreenCounter++;
            if (AdConfig.fullScreenCounter == AdConfig.fullScreenLimit + 1) {
                AdConfig.fullScreenCounter = 0;
                postAdCloseEvent();
            } else {
                postAdCloseEvent();
            }
        }

    }

    /**
     * Uses the same counter as showVideoOrSkip, but at 0 it first asks in a dialog.
     */
    public void showAdDialog() {
        if(adNative == null || !AdConfig.adEnabled || AdConfig.adDisabled) {
            postAdCloseEvent();
            return;
        }
        // The counter moves only when the user agrees. Cancel leaves it at 0 and posts no event,
        // so the dialog appears again on the next call and onAdFinished does not run.
        if(AdConfig.fullScreenCounter == 0) {
            AlertDialog adDialog = new AlertDialog.Builder(activity)
                    .setTitle("提示")
                    .setMessage("观看广告可以解锁所有功能哦！")
                    .setIcon(R.mipmap.ic_launcher)
                    .setCancelable(false)
                    .setPositiveButton("观看广告", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Counted before playing, so with a limit of 8 the next 8 calls skip,
                            // whatever the outcome of this video.
                            AdConfig.fullScreenCounter++;
                            showFullScreenVideo();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).create();
            adDialog.show();
        } else {
            AdConfig.fullScreenCounter++;
            if (AdConfig.fullScreenCounter == AdConfig.fullScreenLimit + 1) {
                AdConfig.fullScreenCounter = 0;
                postAdCloseEvent();
            } else {
                postAdCloseEvent();
            }
        }

    }
}
