/*
 * Screen that previews pictures passed in the PICS intent extra, lets the user pick a pixel scale,
 * quality and output format, and writes a compressed copy of each picture to the app's Pictures
 * folder. initViews loads the list and wires the pager, while bindListeners stores the slider and
 * radio choices in fields. Tapping save asks for storage permission, and once it is granted
 * runCompression locks the sliders, shows a loading dialog and compresses on a background thread.
 * It then returns to the UI thread to hide the dialog and close the screen.
 */
package com.hu.kkjjii.point.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager2.widget.ViewPager2;

import com.hu.kkjjii.point.App;
import com.hu.kkjjii.point.R;
import com.hu.kkjjii.point.ViewIds;
import com.hu.kkjjii.point.c.AdBaseActivity;
import com.hu.kkjjii.point.adapter.PicPagerAdapter;
import com.hu.kkjjii.point.base.MediaItem;
import com.hu.kkjjii.point.entity.MediaModel;
import com.hu.kkjjii.point.media.PathMediaItem;
import com.hu.kkjjii.point.util.AppUtils;
import com.hu.kkjjii.point.util.FileNameUtil;
import com.hu.kkjjii.point.util.ImageCompressUtil;
import com.hu.kkjjii.point.util.PermissionUtil;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class CompressPicActivity extends AdBaseActivity {
    /**
     * Set only from the intent extra in initViews; stays null when the extra is missing or empty,
     * in which case the screen finishes.
     */
    private ArrayList<MediaModel> pictures;
    /**
     * Defaults used when the user never moves a slider or picks a format: half size, quality 50,
     * JPEG.
     */
    private float pixelScale = 0.5F;
    private int quality = 50;
    /**
     * The radio listener always changes format and suffix together, so the file extension matches
     * the encoder.
     */
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private String suffix = ".jpg";
    /**
     * Kept in a field so onDestroy can unregister this same callback instance from the pager.
     */
    private final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            CompressPicActivity.this.showPictureInfo(position);
        }
    };
    private HashMap _$_findViewCache;

    /**
     * These static accessors let the anonymous classes below read the settings and call the
     * private helpers. The worker thread reads suffix, scale, format and quality through them on
     * each loop pass.
     */
    public static final ArrayList<MediaModel> getPictures(CompressPicActivity activity) {
        return activity.pictures;
    }

    public static final float getPixelScale(CompressPicActivity activity) {
        return activity.pixelScale;
    }

    public static final int getQuality(CompressPicActivity activity) {
        return activity.quality;
    }

    public static final Bitmap.CompressFormat getFormat(CompressPicActivity activity) {
        return activity.format;
    }

    public static final String getSuffix(CompressPicActivity activity) {
        return activity.suffix;
    }

    public static final void hideProgress(CompressPicActivity activity) {
        activity.dismissLoading();
    }

    public static final void startCompress(CompressPicActivity activity) {
        activity.runCompression();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_compress_pic;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout)this._$_findCachedViewById(ViewIds.topBar)).setTitle("图片压缩");
        ((QMUITopBarLayout)this._$_findCachedViewById(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CompressPicActivity.this.finish();
            }
        });
        // An empty list is handled like a missing extra: control falls through to the error toast
        // and finish.
        ArrayList<MediaModel> extraPictures = this.getIntent().getParcelableArrayListExtra("PICS");
        if (extraPictures != null && !extraPictures.isEmpty()) {
            this.pictures = extraPictures;
            // Builds one PathMediaItem per picture in the same order, so a pager position is also
            // an index into pictures.
            ArrayList<MediaItem> mediaBeans = new ArrayList<>();
            Iterator<MediaModel> iterator = this.pictures.iterator();

            while (iterator.hasNext()) {
                MediaModel picture = iterator.next();
                mediaBeans.add(new PathMediaItem(picture.getPath()));
            }

            PicPagerAdapter pagerAdapter = new PicPagerAdapter(this, mediaBeans);
            ViewPager2 pager = (ViewPager2)this._$_findCachedViewById(ViewIds.vp2CompressPic);
            pager.setAdapter(pagerAdapter);
            pager.registerOnPageChangeCallback(this.pageChangeListener);
            // An offscreen limit equal to the item count keeps every page attached once created
            // instead of recycling it.
            pager.setOffscreenPageLimit(pagerAdapter.getItemCount());
            // Fills the index and info labels for the first page directly rather than waiting for
            // a page change.
            this.showPictureInfo(0);
            this.bindListeners();
            this.showBannerAd((FrameLayout)this._$_findCachedViewById(ViewIds.contentFrame));
            return;
        }

        Toast.makeText(this, "图片错误！", Toast.LENGTH_SHORT).show();
        this.finish();
    }

    @SuppressLint(value = {"SetTextI18n"})
    private final void showPictureInfo(int position) {
        // position is zero-based, so for the third of five pictures the index label reads 3/5. The
        // info label reads width x height, then two spaces, then getSize(), as in 1080x1920
        // followed by the size value.
        MediaModel data = this.pictures.get(position);
        TextView indexView = (TextView)this._$_findCachedViewById(ViewIds.tvCompressPicIndex);
        StringBuilder builder = new StringBuilder();
        indexView.setText(builder.append(position + 1).append('/').append(this.pictures.size()).toString());
        TextView infoView = (TextView)this._$_findCachedViewById(ViewIds.tvCompressPicInfo);
        builder = new StringBuilder();
        infoView.setText(builder.append(data.getWidth()).append("x").append(data.getHeight()).append("  ").append(data.getSize()).toString());
    }

    @SuppressLint(value = {"SetTextI18n"})
    private final void bindListeners() {
        // Both seek bars start at 10%
        ((SeekBar)this._$_findCachedViewById(ViewIds.sbPixel)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is offset by 10 so the scale never reaches zero: progress 0 gives 0.10
                // and progress 40 gives 0.50.
                CompressPicActivity.this.pixelScale = (progress + 10) / 100.0F;
                TextView pixelView = (TextView)CompressPicActivity.this._$_findCachedViewById(ViewIds.tvPixel);
                pixelView.setText((progress + 10) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        ((SeekBar)this._$_findCachedViewById(ViewIds.sbQuality)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Quality uses the same offset: progress 0 gives 10 and progress 40 gives 50, the
                // value later passed to the encoder.
                CompressPicActivity.this.quality = progress + 10;
                TextView qualityView = (TextView)CompressPicActivity.this._$_findCachedViewById(ViewIds.tvQuality);
                StringBuilder builder = new StringBuilder();
                qualityView.setText(builder.append(CompressPicActivity.this.quality).append('%').toString());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        ((RadioGroup)this._$_findCachedViewById(ViewIds.rgFormat)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id leaves the current format and suffix unchanged.
                switch(checkedId) {
                    case R.id.rb_format1:
                        CompressPicActivity.this.format = Bitmap.CompressFormat.JPEG;
                        CompressPicActivity.this.suffix = ".jpg";
                        break;
                    case R.id.rb_format2:
                        CompressPicActivity.this.format = Bitmap.CompressFormat.WEBP;
                        CompressPicActivity.this.suffix = ".webp";
                }

            }
        });
        ((QMUIAlphaImageButton)this._$_findCachedViewById(ViewIds.qibSave)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // runCompression is reached only through the onGranted callback of this request.
                PermissionUtil.request(CompressPicActivity.this, new PermissionUtil.PermissionCallback() {
                    @Override
                    public final void onGranted() {
                        CompressPicActivity.startCompress(CompressPicActivity.this);
                    }
                }, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
            }
        });
    }

    private final void runCompression() {
        // Both sliders and the save button are disabled before the thread starts, so scale,
        // quality and a second save tap cannot change during a run. They are never re-enabled
        // because the screen finishes afterwards.
        SeekBar seekBar = (SeekBar)this._$_findCachedViewById(ViewIds.sbPixel);
        seekBar.setEnabled(false);
        seekBar.setAlpha(0.5F);
        seekBar = (SeekBar)this._$_findCachedViewById(ViewIds.sbQuality);
        seekBar.setEnabled(false);
        seekBar.setAlpha(0.5F);
        QMUIAlphaImageButton saveButton = (QMUIAlphaImageButton)this._$_findCachedViewById(ViewIds.qibSave);
        saveButton.setEnabled(false);
        this.showLoading("压缩中...");
        (new Thread(new Runnable() {
            @Override
            public final void run() {
                Iterable<MediaModel> pictureList = CompressPicActivity.getPictures(CompressPicActivity.this);
                Iterator<MediaModel> iterator = pictureList.iterator();

                while(iterator.hasNext()) {
                    MediaModel picture = iterator.next();
                    StringBuilder builder = new StringBuilder();
                    // The output path is Pictures/<app name>/<generated name><suffix>, built fresh
                    // for each picture with the suffix current at that moment.
                    String fileName = builder.append(App.getContext().getPicturesPath()).append("/").append(FileNameUtil.createFileName()).append(CompressPicActivity.getSuffix(CompressPicActivity.this)).toString();
                    ImageCompressUtil.compress(picture.getPath(), CompressPicActivity.getPixelScale(CompressPicActivity.this), CompressPicActivity.getFormat(CompressPicActivity.this), CompressPicActivity.getQuality(CompressPicActivity.this), fileName);
                    AppUtils.refreshMedia(CompressPicActivity.this, fileName);
                }

                // Dismissing the dialog, the toast and finish all touch the UI, so they are posted
                // back to the main thread once every picture is processed.
                CompressPicActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        CompressPicActivity.hideProgress(CompressPicActivity.this);
                        Toast.makeText(CompressPicActivity.this, "压缩完成~", Toast.LENGTH_SHORT).show();
                        CompressPicActivity.this.finish();
                    }
                });
            }
        })).start();
    }

    @Override
    protected void onDestroy() {
        ((ViewPager2)this._$_findCachedViewById(ViewIds.vp2CompressPic)).unregisterOnPageChangeCallback(this.pageChangeListener);
        super.onDestroy();
    }

    // Looks up a view by id once and caches it
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(id);
        // A missing view is stored as null, so get returns null again and the lookup repeats on
        // each call.
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }
}
