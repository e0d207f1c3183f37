/*
 * Shows one row per file being sent, with its name, size, progress bar and status text. The rows
 * are a snapshot of TransferState.mediaList taken when the adapter is built. A null list gives an
 * empty adapter.
 */
package com.hu.kkjjii.point.adapter;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hu.kkjjii.point.R;
import com.hu.kkjjii.point.entity.MediaModel;
import com.hu.kkjjii.point.util.TransferState;

import java.util.ArrayList;

/**
 * Rows of the send in progress: name, size and progress of each file in TransferState.mediaList.
 * The rows are the same model objects the sender updates; the list itself is copied, because the
 * sender clears TransferState.mediaList when it is done while this screen still shows them.
 */
public class MediaAdapter2 extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    public MediaAdapter2() {
        // Files added to TransferState.mediaList after construction do not appear here. Changes to
        // the shared models show only when rows are redrawn.
        super(R.layout.item_media2, TransferState.mediaList == null
                ? new ArrayList<>() : new ArrayList<>(TransferState.mediaList));
    }

    @Override
    protected void convert(BaseViewHolder holder, MediaModel item) {
        ((TextView) holder.getView(R.id.tv_media2_name)).setText(item.getName());
        ((TextView) holder.getView(R.id.tv_media2_size)).setText(item.getSize());
        int progress = item.getProgress();
        ((ProgressBar) holder.getView(R.id.pb_media2)).setProgress(Math.max(progress, 0));
        String text;
        // Any negative value reads as failed, and 100 or more reads as done. For example, -100
        // shows failure, 100 shows done and 42 shows "42%".
        if (progress < 0) {
            text = "失败";
        } else if (progress >= 100) {
            text = "完成";
        } else {
            text = progress + "%";
        }
        ((TextView) holder.getView(R.id.tv_media2_progress)).setText(text);
    }
}
