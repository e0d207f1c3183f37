// Stand-in for Umeng's MobclickAgent: keeps the page collection mode it is given; no network.
package com.umeng.analytics;

public final class MobclickAgent {

    public enum PageMode {
        AUTO, MANUAL
    }

    public static PageMode pageCollectionMode = PageMode.AUTO;

    private MobclickAgent() {
    }

    public static void setPageCollectionMode(PageMode mode) {
        pageCollectionMode = mode;
    }
}
