/*
 * Runs the splash screen: on a fresh launch it fetches ad settings from the server, stores them in
 * AdConfig's shared fields, then initializes the ad SDK and shows a splash ad before opening
 * MainActivity. loadData picks one of two fetches. Both parse the same response model, set the
 * ad-disabled flag, the ad level and the full-screen and interstitial limits, share retryCount for
 * retries, and end in proceedAfterConfig. That method waits 500 ms and calls initAdAndShowSplash,
 * which either goes straight to MainActivity or initializes the SDK and calls loadSplashAd. Load
 * errors, timeouts, init failure, skip and countdown end all lead to openMainActivity.
 */
package com.hu.kkjjii.point.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.hu.kkjjii.point.R;
import com.hu.kkjjii.point.c.AdConfig;
import com.hu.kkjjii.point.c.AdSdkManager;
import com.hu.kkjjii.point.c.ScreenUtils;
import com.hu.kkjjii.point.base.BaseActivity;
import com.hu.kkjjii.point.entity.AdConfigModel;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpNoBodyParam;
import io.reactivex.observers.DisposableObserver;

import java.util.Map;

/**
 * 启动/闪屏页
 */
public class LauncherActivity extends BaseActivity {

    /**
     * 包含开屏的ViewGroup
     */
    @BindView(R.id.splash_container)
    FrameLayout mSplashContainer;

    /**
     * 重试次数
     */
    private int retryCount = 1;
    /**
     * 穿山甲广告管理
     */
    private TTAdNative adNative;
    /**
     * 是否是紧凑的开屏
     */
    private boolean compactSplash = false;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void loadData() {

        int intentFlags = getIntent().getFlags();
        // Returning here, before the counter reset and the config fetch, leaves the ad state of
        // the already running task untouched.
        if ((intentFlags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {

            // 如果这个Task已经启动, 则直接关闭当前Activity

            finish();
            return;
        }

        // Both per-launch ad counters restart at zero on every cold start of the splash.
        AdConfig.fullScreenCounter = 0;
        AdConfig.interstitialCounter = 0;

        // fetchAppConfig is the path that sets the version and all code ids, and it runs when the
        // version is "1" or no banner id is stored. Otherwise fetchAdConfigByChannel queries with
        // the stored version as key and leaves the ids as they are.
        if ("1".equals(AdConfig.getVersion()) || TextUtils.isEmpty(AdConfig.getBannerCodeId())) {

            fetchAppConfig(); //获取服务器配置

        } else {

            fetchAdConfigByChannel(); //获取渠道对应服务器配置

        }

    }

    @Override
    public void finish() {
        // overridePendingTransition has to follow finish so that it applies to this exit
        // transition.
        super.finish();
        // 关闭时不使用过场动画
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Both window calls come before super.onCreate because window features must be requested
        // before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Detaches the splash ad view so the container no longer holds it once the activity is
        // destroyed.
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        super.onDestroy();
    }

    /**
     * 打开主页Activity
     */
    private void openMainActivity() {

        // Finishing right after starting MainActivity removes the splash from the back stack, so
        // Back does not return to it.
        Intent intent = new Intent(context, MainActivity.class);
        startActivity(intent);
        finish();

    }

    /**
     * 根据渠道获取服务器广告配置
     */
    private void fetchAdConfigByChannel() {

        // Uses the stored version value as the query key; a 200 response carries a string map
        // whose entries drive the settings below.
        RxHttpNoBodyParam request = RxHttp.get("api/queryConfigByKey"); // 判断广告是否需要开启

        // 参数
        request.add("key", AdConfig.getVersion());

        // RxLife delivers results on the main thread and ties the subscription to this activity's
        // lifecycle, so the callbacks can call getString and reach the views.
        request.asClass(AdConfigModel.class)
                .as(RxLife.asOnMain(this))
                .subscribe(new DisposableObserver<AdConfigModel>() {
                    @Override
                    public void onNext(AdConfigModel model) {

                        // Only code 200 is parsed. Any other code sets adDisabled from closeAd
                        // alone, and in every branch proceedAfterConfig runs at the end of the
                        // callback.
                        if (model.getCode() == 200) {

                            Map<String, String> map = model.getObj();

                            if (map != null) {

                                String status = map.get("status");

                                // Status "0" together with a map entry (named by the channel
                                // resource) equal to "1.1", ignoring case, turns ads off without
                                // consulting closeAd.
                                if ("0".equals(status) && "1.1".equalsIgnoreCase(map.get(getString(R.string.channel)))) {

                                    AdConfig.adDisabled = true;

                                } else {

                                    String channel = getString(R.string.channel);

                                    // || binds tighter than ?:, so the test is (closeAd == -1, or
                                    // the channel is neither of the two named ones). When it
                                    // holds, ads are off only if the channel's map entry is "1.1";
                                    // otherwise they are off only if closeAd is 1. Example:
                                    // closeAd 0 on one of the two named channels gives 0 == 1,
                                    // which is false, so ads stay on.
                                    AdConfig.adDisabled = model.getCloseAd() == -1 || !("huawei".equals(channel) || "vivo".equals(channel)) ? "1.1".equalsIgnoreCase(map.get(getString(R.string.channel))) : model.getCloseAd() == 1;

                                }

                                // 控制广告级别

                                AdConfig.adLevel = model.getVacation();

                                // Status "0" overrides the vacation level with level 0 and the 10
                                // full-screen / 8 interstitial limits.
                                if ("0".equals(status)) {

                                    AdConfig.adLevel = 0;
                                    AdConfig.fullScreenLimit = 10;
                                    AdConfig.interstitialLimit = 8;

                                } else {

                                    // Maps the level to the two limits: 0 gives 10/8, 1 gives 3/3
                                    // and 2 gives 1/1. Any other level leaves both limits at
                                    // whatever they held before this response.
                                    switch (AdConfig.adLevel) {

                                        case 0: {
                                            AdConfig.fullScreenLimit = 10;
                                            AdConfig.interstitialLimit = 8;
                                            break;
                                        }

                                        case 1: {
                                            AdConfig.fullScreenLimit = 3;
                                            AdConfig.interstitialLimit = 3;
                                            break;
                                        }

                                        case 2: {
                                            AdConfig.fullScreenLimit = 1;
                                            AdConfig.interstitialLimit = 1;
                                            break;
                                        }

                                        default:
                                            break;

                                    }

                                }

                                // 各大厂商来控制全屏广告次数

                                String meizu = map.get("meizu");  //第一个是全屏广告

                                // A numeric entry under this key replaces the full-screen limit
                                // set above, e.g. "5" gives 5; text that does not parse is only
                                // logged and the level-based value stays.
                                if (!TextUtils.isEmpty(meizu)) {

                                    try {

                                        AdConfig.fullScreenLimit = Integer.parseInt(meizu);

                                    } catch (NumberFormatException e) {

                                        e.printStackTrace();

                                    }
                                }

                                String baidu = map.get("baidu"); //第二个是插屏广告

                                // Same rule for the interstitial limit: an entry of "2" sets it to
                                // 2, and unparsable text keeps the earlier value.
                                if (!TextUtils.isEmpty(baidu)) {

                                    try {

                                        AdConfig.interstitialLimit = Integer.parseInt(baidu);

                                    } catch (NumberFormatException e) {

                                        e.printStackTrace();
                                    }
                                }

                                // 分别给各大应用商店配置不同的广告降级策略;

                                String wandoujia = map.get("wandoujia");

                                // Applied last, so a "1" or "2" here wins over the status, level
                                // and per-key limits above. "1" forces level 1 with limits 3/3,
                                // "2" forces level 2 with 1/1, and any other value changes
                                // nothing.
                                if ("1".equals(wandoujia)) {

                                    AdConfig.adLevel = 1;
                                    AdConfig.fullScreenLimit = 3;
                                    AdConfig.interstitialLimit = 3;

                                } else if ("2".equals(wandoujia)) {

                                    AdConfig.adLevel = 2;
                                    AdConfig.fullScreenLimit = 1;
                                    AdConfig.interstitialLimit = 1;
                                }


                            } else {

                                // A 200 response without a map leaves level and limits as they
                                // were and sets only adDisabled from closeAd.
                                AdConfig.adDisabled = model.getCloseAd() == 1;

                            }

                        } else {

                            AdConfig.adDisabled = model.getCloseAd() == 1;

                        }

                        proceedAfterConfig();

                    }

                    @Override
                    public void onError(Throwable e) {

                        // retryCount starts at 1 and is shared with fetchAppConfig. Trace: the
                        // first failure moves it from 1 to 2 and retries, the second from 2 to 3
                        // and retries, and the third sees 3 > 2 and proceeds. At most three
                        // requests are made before continuing with whatever AdConfig holds.
                        if (retryCount > 2) {

                            proceedAfterConfig(); // 重试超过2次后继续后续流程

                        } else {

                            retryCount++;

                            fetchAdConfigByChannel(); //重试
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 初始化Umeng
     */
    private void initUmengAnalytics() {
        UMConfigure.init(this, AdConfig.appId, getString(R.string.channel), UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /**
     * 初始化广告并展示开屏广告
     */
    private void initAdAndShowSplash() {


        if (!AdConfig.adDisabled) {

            // Analytics is set up only on the ads-enabled path, before the ad SDK; with ads
            // disabled neither runs.
            initUmengAnalytics();

            Log.i("广告TAG", "开始初始化");

            // An SDK that has already been initialized loads the splash at once; otherwise
            // AdSdkManager.init runs and loading waits for its success callback.
            boolean initSuccess = TTAdSdk.isInitSuccess(); // 判断是否广告初始化成功;

            if (initSuccess) {

                Log.i("广告TAG", "初始化成功1");

                loadSplashAd(); //初始化成功就直接去加载广告

            } else {

                // 走 AdSdkManager 中的 init() 方法进行初始化;

                AdSdkManager.init(new TTAdSdk.InitCallback() {
                    @Override
                    public void fail(int code, String msg) {

                        Log.i("广告TAG", "初始化失败");
                        // Marking ads disabled here also makes MainActivity.setupBannerAd skip its
                        // full-screen preload and banner.
                        AdConfig.adDisabled = true;
                        //初始化失败，打开主页Activity
                        openMainActivity();
                    }

                    @Override
                    public void success() {
                        Log.i("广告TAG", "初始化成功");
                        loadSplashAd();
                    }
                });
            }
        } else {

            //打开主页Activity
            openMainActivity();
        }
    }

    /**
     * 加载开屏广告
     */
    private void loadSplashAd() {

        WindowManager manager = getWindowManager();

        DisplayMetrics outMetrics = new DisplayMetrics();

        manager.getDefaultDisplay().getRealMetrics(outMetrics);

        float expressViewAcceptedWidth = 0;
        float expressViewAcceptedHeight = 0;
        int imageAcceptedWidth = 0;
        int imageAcceptedHeight = 0;

        //计算开屏广告期望宽高值

        expressViewAcceptedWidth = ScreenUtils.getExpressWidth(this);
        //加载的图片宽高
        imageAcceptedWidth = ScreenUtils.getImageWidth(this);
        imageAcceptedHeight = ScreenUtils.getImageHeight(this);
        //计算开屏广告期望宽高值
        expressViewAcceptedHeight = ScreenUtils.getExpressHeight(this, imageAcceptedHeight);

        // When compactSplash is set, both heights shrink to four fifths. For example, an image
        // height of 1921 becomes 1921*4/5.0f = 1536.8, truncated to 1536, and an express height of
        // 1000f becomes 800f.
        if (compactSplash) {
            expressViewAcceptedHeight = expressViewAcceptedHeight * 4.0f / 5;
            imageAcceptedHeight = (int) (imageAcceptedHeight * 4 / 5.0f);
        }

        // A fresh native loader is created on each call, from the manager that AdSdkManager
        // exposes.
        adNative = AdSdkManager.getTTAdManager().createAdNative(this);

        // The slot requests the stored banner code id with the sizes computed above.
        // proceedAfterConfig has already turned ads off when that id is empty, so this path runs
        // only with a non-empty id.
        AdSlot adSlot = new AdSlot.Builder()

                .setCodeId(AdConfig.getBannerCodeId()) //广告位id

                .setExpressViewAcceptedSize(expressViewAcceptedWidth, expressViewAcceptedHeight) //期望模板广告view的大小

                .setImageAcceptedSize(imageAcceptedWidth, imageAcceptedHeight)

                .build();

        // Load errors and timeouts both fall through to MainActivity; 3000 is passed to the SDK as
        // the load time limit.
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {

                Log.d("广告TAG", String.valueOf(message));

                openMainActivity();

            }

            @Override
            public void onTimeout() {

                openMainActivity();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {

                Log.d("广告TAG", "开屏广告请求成功");

                if (ad == null) {
                    return;
                }

                //获取SplashView

                View splashView = ad.getSplashView();

                // The view is attached only while the activity is still alive. A missing view, a
                // missing container or a finishing activity goes straight to MainActivity.
                if (splashView != null && mSplashContainer != null && !LauncherActivity.this.isFinishing()) { // 如果容器存在, 并且splashView 也存在

                    mSplashContainer.removeAllViews();

                    //把SplashView 添加到ViewGroup中

                    mSplashContainer.addView(splashView);

                    mSplashContainer.setVisibility(View.VISIBLE);

                    // With adDisabled set, the container and the ad view are marked neither
                    // clickable nor enabled.
                    if (AdConfig.adDisabled) {

                        mSplashContainer.setClickable(false);

                        mSplashContainer.setEnabled(false);

                        splashView.setClickable(false);

                        splashView.setEnabled(false);

                    }

                } else {
                    //直接进入主页面
                    openMainActivity();
                }

                //设置SplashView的交互监听器

                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    // Only skip and countdown end navigate; click and show are just logged.
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("广告TAG", "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("广告TAG", "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d("广告TAG", "onAdSkip");

                        openMainActivity();

                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("广告TAG", "onAdTimeOver");

                        //开屏广告倒计时结束时关闭

                        openMainActivity();
                    }
                });


                // The download listener is attached only to ads whose interaction type is a
                // download.
                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {

                    //监听下载进度

                    ad.setDownloadListener(new TTAppDownloadListener() {
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                            if (!hasShow) {
                                hasShow = true;
                            }

                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {


                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                        }

                    });
                }
            }

        }, 3000);

    }

    /**
     * 获取应用配置
     */
    private void fetchAppConfig() {

        // Queries the same endpoint as fetchAdConfigByChannel but with a fixed key, and unlike it
        // also stores the version and code ids from the response.
        RxHttpNoBodyParam request = RxHttp.get("api/queryConfigByKey");

        // 参数
        request.add("key", "com.hu.kkjjii.point");

        request.asClass(AdConfigModel.class)
                .as(RxLife.asOnMain(this))
                .subscribe(new DisposableObserver<AdConfigModel>() {
                    @Override
                    public void onNext(AdConfigModel model) {
                        if (model.getCode() == 200) {

                            Map<String, String> map = model.getObj();

                            if (map != null) {

                                // These values feed later steps: getBannerCodeId is checked in
                                // proceedAfterConfig and used as the splash slot id, and
                                // getVersion is the key for fetchAdConfigByChannel.
                                AdConfig.setVersion(map.get("appName"));
                                AdConfig.setBannerCodeId(map.get("huawei"));
                                AdConfig.setInterstitialCodeId(map.get("vivo"));
                                AdConfig.setFullScreenCodeId(map.get("xiaomi"));
                                AdConfig.setNativeCodeId(map.get("oppo"));
                                AdConfig.setReserved1(map.get("three"));

                                String channel = getString(R.string.channel);

                                // Same ad-disabled rule as in fetchAdConfigByChannel, but without
                                // the status "0" / "1.1" shortcut that method tries first.
                                AdConfig.adDisabled = model.getCloseAd() == -1 || !("huawei".equals(channel) || "vivo".equals(channel)) ? "1.1".equalsIgnoreCase(map.get(getString(R.string.channel))) : model.getCloseAd() == 1;

                                // 控制广告级别

                                AdConfig.adLevel = model.getVacation();

                                String status = map.get("status");

                                if ("0".equals(status)) {

                                    AdConfig.adLevel = 0;
                                    AdConfig.fullScreenLimit = 10;
                                    AdConfig.interstitialLimit = 8;

                                } else {

                                    // The level table differs from the channel fetch only at level
                                    // 1, which here allows 4 full-screen ads instead of 3.
                                    switch (AdConfig.adLevel) {

                                        case 0: {
                                            AdConfig.fullScreenLimit = 10;
                                            AdConfig.interstitialLimit = 8;
                                            break;
                                        }

                                        case 1: {
                                            AdConfig.fullScreenLimit = 4;   //全屏广告最大数
                                            AdConfig.interstitialLimit = 3; //插屏广告最大数
                                            break;
                                        }

                                        case 2: {
                                            AdConfig.fullScreenLimit = 1;
                                            AdConfig.interstitialLimit = 1;
                                            break;
                                        }

                                        default:
                                            break;

                                    }

                                }

                                // 各大厂商来控制全屏广告次数

                                String meizu = map.get("meizu");  //第一个是全屏广告

                                // The per-key overrides and the final level override follow in the
                                // same order as in fetchAdConfigByChannel, so the last one set
                                // wins.
                                if (!TextUtils.isEmpty(meizu)) {

                                    try {

                                        AdConfig.fullScreenLimit = Integer.parseInt(meizu);

                                    } catch (NumberFormatException e) {

                                        e.printStackTrace();

                                    }
                                }

                                String baidu = map.get("baidu");     //第二个是插屏广告

                                if (!TextUtils.isEmpty(baidu)) {

                                    try {

                                        AdConfig.interstitialLimit = Integer.parseInt(baidu);

                                    } catch (NumberFormatException e) {

                                        e.printStackTrace();
                                    }
                                }

                                // 分别给各大应用商店配置不同的广告降级策略;

                                String wandoujia = map.get("wandoujia");

                                if ("1".equals(wandoujia)) {

                                    AdConfig.adLevel = 1;
                                    AdConfig.fullScreenLimit = 3;
                                    AdConfig.interstitialLimit = 3;

                                } else if ("2".equals(wandoujia)) {

                                    AdConfig.adLevel = 2;
                                    AdConfig.fullScreenLimit = 1;
                                    AdConfig.interstitialLimit = 1;
                                }


                            } else {

                                AdConfig.adDisabled = model.getCloseAd() == 1;
                            }

                        } else {

                            AdConfig.adDisabled = model.getCloseAd() == 1;

                        }

                        proceedAfterConfig();
                    }

                    @Override
                    public void onError(Throwable e) {

                        // Shares retryCount with fetchAdConfigByChannel, so the same trace
                        // applies: at most three requests, then the flow continues.
                        if (retryCount > 2) {

                            proceedAfterConfig();

                        } else {
                            retryCount++;
                            fetchAppConfig();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 获取应用配置后执行操作
     */
    private void proceedAfterConfig() {

        // Without a banner id there is no slot to request, so ads are switched off and
        // initAdAndShowSplash goes straight to MainActivity.
        if (TextUtils.isEmpty(AdConfig.getBannerCodeId())) {

            AdConfig.adDisabled = true;

        }
        // Waits 500 ms before ad init, unless the splash has been left by then. The Handler posts
        // to the Looper of the thread that calls this method.
        new Handler().postDelayed(() -> {
            if (!isFinishing()) {
                initAdAndShowSplash();
            }
        }, 500);
    }
}
