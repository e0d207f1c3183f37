/*
 * Shows a grid of media models, each with a thumbnail, a duration badge for videos and a check
 * mark. A tap on the thumbnail picks or unpicks the item, limited to maxCount. selected keeps the
 * picks in the order they were made. Each model's checked flag mirrors whether it is in that list.
 * setList carries picks over to a new list by path, and getSelectedMedia hands out a copy of the
 * picks.
 */
package com.hu.kkjjii.point.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hu.kkjjii.point.R;
import com.hu.kkjjii.point.entity.MediaModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Grid of pictures or videos to pick from. A tap toggles the item, up to maxCount items; the
 * selection is kept in the order it was made.
 */
public class MediaAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {
    /**
     * Once this many items are picked, further picks are refused with a toast. A value of 0 or
     * less refuses every pick.
     */
    private final int maxCount;
    private final ArrayList<MediaModel> selected = new ArrayList<>();

    public MediaAdapter(ArrayList<MediaModel> models, int maxCount) {
        super(R.layout.item_media, models);
        this.maxCount = maxCount;
    }

    /**
     * Replaces the items. Items picked before, matched by path, stay picked in their order; the
     * others are dropped from the selection.
     */
    @Override
    public void setList(Collection<? extends MediaModel> list) {
        // Every incoming model starts unchecked, so only the paths restored below end up checked.
        // If two models share a path, the map keeps the later one.
        Map<String, MediaModel> byPath = new HashMap<>();
        for (MediaModel model : list) {
            model.setChecked(false);
            byPath.put(model.getPath(), model);
        }
        ArrayList<MediaModel> kept = new ArrayList<>();
        // Walking the old selection keeps the old order. For example, old picks [B, A] with a new
        // list [A', B', C'] gives [B', A']. The isChecked test stops a model from being added
        // twice when two old picks had the same path.
        for (MediaModel old : selected) {
            MediaModel now = byPath.get(old.getPath());
            if (now != null && !now.isChecked()) {
                now.setChecked(true);
                kept.add(now);
            }
        }
        selected.clear();
        selected.addAll(kept);
        super.setList(list);
    }

    @Override
    protected void convert(BaseViewHolder holder, MediaModel item) {
        ImageView thumb = holder.getView(R.id.iv_media_thumb);
        int size = thumb.getResources().getDisplayMetrics().widthPixels / 4;
        thumb.setImageBitmap(PicPagerAdapter.thumbnail(item.getPath(), size));
        TextView duration = holder.getView(R.id.tv_media_duration);
        // Only a positive duration shows the badge, which tells videos from pictures. Because rows
        // are recycled, the GONE branch is needed to hide a badge left over from a video row.
        if (item.getDurationV() > 0) {
            duration.setVisibility(View.VISIBLE);
            duration.setText(item.getDuration());
        } else {
            duration.setVisibility(View.GONE);
        }
        ((ImageView) holder.getView(R.id.iv_media_check)).setImageResource(
                item.isChecked() ? R.mipmap.ic_all_check_t : R.mipmap.ic_all_check_f);
        thumb.setOnClickListener(v -> toggle(v, item));
    }

    private void toggle(View v, MediaModel item) {
        if (item.isChecked()) {
            item.setChecked(false);
            selected.remove(item);
        } else if (selected.size() >= maxCount) {
            Toast.makeText(v.getContext(), "最多选择" + maxCount + "个", Toast.LENGTH_SHORT).show();
            return;
        } else {
            item.setChecked(true);
            selected.add(item);
        }
        // The model is looked up again at tap time, because its position may have changed since
        // the row was bound.
        int position = getData().indexOf(item);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    /** The picked items in the order they were picked. */
    public ArrayList<MediaModel> getSelectedMedia() {
        // Returns a copy, so the caller can change it without affecting the adapter's selection.
        return new ArrayList<>(selected);
    }
}
