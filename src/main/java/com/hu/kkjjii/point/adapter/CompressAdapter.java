/*
 * Binds video models to rows that show a thumbnail, the name and a progress label. setItemProgress
 * writes a new value into one model and redraws only that row. Thumbnails come from
 * PicPagerAdapter's shared decoder and cache, at a quarter of the screen width.
 */
package com.hu.kkjjii.point.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hu.kkjjii.point.R;
import com.hu.kkjjii.point.entity.MediaModel;

import java.util.ArrayList;

/**
 * Horizontal strip of the videos being compressed: thumbnail, name and the row's progress
 * ("N%", "完成" at 100, "失败" at -100).
 */
public class CompressAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    public CompressAdapter(ArrayList<MediaModel> videos) {
        super(R.layout.item_compress, videos);
    }

    @Override
    protected void convert(BaseViewHolder holder, MediaModel item) {
        ImageView thumb = holder.getView(R.id.iv_compress_thumb);
        // At a quarter of the screen width, for example 270 px on a 1080 px screen, the cache key
        // matches the one MediaAdapter and ScreenshotAdapter use, so the same video is decoded
        // once.
        int size = thumb.getResources().getDisplayMetrics().widthPixels / 4;
        thumb.setImageBitmap(PicPagerAdapter.thumbnail(item.getPath(), size));
        ((TextView) holder.getView(R.id.tv_compress_name)).setText(item.getName());
        int progress = item.getProgress();
        String text;
        // Only the exact values -100 and 100 get words. Any other value, negative ones included,
        // is shown as the number followed by "%".
        if (progress == -100) {
            text = "失败";
        } else if (progress == 100) {
            text = "完成";
        } else {
            text = progress + "%";
        }
        ((TextView) holder.getView(R.id.tv_compress_progress)).setText(text);
    }

    /** Stores progress in the model at index and redraws that row. */
    public void setItemProgress(int index, int progress) {
        // An index outside the current rows is ignored instead of throwing, so progress for a row
        // that is already gone does nothing.
        if (index < 0 || index >= getData().size()) {
            return;
        }
        getData().get(index).setProgress(progress);
        notifyItemChanged(index);
    }
}
