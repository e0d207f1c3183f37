/*
 * Defines int constants that each copy the R.id value of the same name when the class is first
 * loaded, so code can write ViewIds.topBar where it would write R.id.topBar and find the same
 * view. The names are kept exactly as the layouts spell them, camelCase and snake_case mixed,
 * because each name must match its R.id field. Adding or renaming a constant here means pointing
 * it at the R.id of the same name. Otherwise it would look up a different view, or fail to compile
 * if no such id exists.
 */
package com.hu.kkjjii.point;

/**
 * View ids under the names the activities use: each is the R.id of the same name.
 */
public final class ViewIds {
    public static final int bannerContainer = R.id.bannerContainer;
    public static final int contentFrame = R.id.contentFrame;
    public static final int emptyView = R.id.emptyView;
    public static final int largeFileButton = R.id.largeFileButton;
    public static final int llScan = R.id.llScan;
    public static final int llSimilarPhotos = R.id.llSimilarPhotos;
    public static final int qev_empty = R.id.qev_empty;
    public static final int qibSave = R.id.qibSave;
    public static final int qib_delete = R.id.qib_delete;
    public static final int qrImage = R.id.qrImage;
    public static final int qtvAllCheck = R.id.qtvAllCheck;
    public static final int qtvDelete = R.id.qtvDelete;
    public static final int qtv_all_check = R.id.qtv_all_check;
    public static final int receiveButton = R.id.receiveButton;
    public static final int recyclerMine = R.id.recyclerMine;
    public static final int recyclerPickerMedia = R.id.recyclerPickerMedia;
    public static final int recyclerScreenshot = R.id.recyclerScreenshot;
    public static final int recyclerSimilarPhotos = R.id.recyclerSimilarPhotos;
    public static final int recycler_large_file = R.id.recycler_large_file;
    public static final int rgFormat = R.id.rgFormat;
    public static final int sbPixel = R.id.sbPixel;
    public static final int sbQuality = R.id.sbQuality;
    public static final int screenshotButton = R.id.screenshotButton;
    public static final int selectButton = R.id.selectButton;
    public static final int sendButton = R.id.sendButton;
    public static final int topBar = R.id.topBar;
    public static final int tvAppVersion = R.id.tvAppVersion;
    public static final int tvCompressPicIndex = R.id.tvCompressPicIndex;
    public static final int tvCompressPicInfo = R.id.tvCompressPicInfo;
    public static final int tvEmpty = R.id.tvEmpty;
    public static final int tvPixel = R.id.tvPixel;
    public static final int tvQuality = R.id.tvQuality;
    public static final int tvSubmit = R.id.tvSubmit;
    public static final int vp2CompressPic = R.id.vp2CompressPic;
    public static final int waitingLinearLayout = R.id.waitingLinearLayout;
    public static final int waitingScrollView = R.id.waitingScrollView;
    public static final int waitingTextView = R.id.waitingTextView;

    /**
     * The private constructor stops the class from being instantiated; it only carries the static
     * constants.
     */
    private ViewIds() {
    }
}
