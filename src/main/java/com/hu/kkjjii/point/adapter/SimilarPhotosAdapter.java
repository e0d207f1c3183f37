/*
 * Lists groups of look-alike pictures, one row per group, with a thumbnail and a check mark for
 * each picture. setList keeps only groups of two or more. Tapping a thumbnail or its mark flips
 * that model's checked flag, and the adapter then recounts the checked pictures and their bytes
 * for the listener. A screen collects the checked models through getCheckModel, and
 * removeCheckedItems then strips them from their groups and drops any group that falls below two.
 */
package com.hu.kkjjii.point.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hu.kkjjii.point.R;
import com.hu.kkjjii.point.entity.MediaModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * One row per group of look-alike pictures, shown side by side with a check mark each. The check
 * state is the models' own checked flag, so it survives a refill with the same groups.
 */
public class SimilarPhotosAdapter extends BaseQuickAdapter<List<MediaModel>, BaseViewHolder> {

    public interface OnSelectionChangeListener {
        /** count and size (bytes) of the checked pictures. */
        void onSelectionChanged(int count, long size);
    }

    /**
     * Optional; while it is null, selection totals are not computed at all.
     */
    private OnSelectionChangeListener onSelectionChangeListener;

    public SimilarPhotosAdapter(ArrayList<List<MediaModel>> groups) {
        super(R.layout.item_similar_photos, groups);
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.onSelectionChangeListener = listener;
    }

    /**
     * Shows the groups of two or more pictures from list. The outer list is copied (the caller
     * may pass the same list again); the groups themselves are shared, so removeCheckedItems
     * updates them for the next refill too.
     */
    @Override
    public void setList(Collection<? extends List<MediaModel>> list) {
        // A group of one has nothing to compare against, so it is skipped, as are null groups. For
        // example, group sizes 3, 1 and 2 keep the first and the last.
        ArrayList<List<MediaModel>> groups = new ArrayList<>();
        for (List<MediaModel> group : list) {
            if (group != null && group.size() >= 2) {
                groups.add(group);
            }
        }
        super.setList(groups);
        // Reports totals at once, so the screen counts any flags still checked in the reused
        // groups.
        notifySelectionChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, List<MediaModel> group) {
        ((TextView) holder.getView(R.id.tv_similar_count)).setText(group.size() + "张相似照片");
        LinearLayout container = holder.getView(R.id.ll_similar_group);
        // Rows are recycled, so the cells of the group last bound to this row must be cleared
        // before this group's cells are added.
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // Each thumbnail is decoded at a third of the screen width in pixels; for example, 1080
        // gives 360.
        int size = container.getResources().getDisplayMetrics().widthPixels / 3;
        for (MediaModel model : group) {
            View cell = inflater.inflate(R.layout.item_similar_photo, container, false);
            ImageView image = cell.findViewById(R.id.iv_similar_photo);
            ImageView check = cell.findViewById(R.id.iv_similar_check);
            image.setImageBitmap(PicPagerAdapter.thumbnail(model.getPath(), size));
            check.setImageResource(model.isChecked() ? R.mipmap.ic_all_check_t : R.mipmap.ic_all_check_f);
            // One listener serves both the image and the mark. It updates only this cell's icon
            // instead of rebinding the row, then recounts across all groups.
            View.OnClickListener toggle = v -> {
                model.setChecked(!model.isChecked());
                check.setImageResource(model.isChecked() ? R.mipmap.ic_all_check_t : R.mipmap.ic_all_check_f);
                notifySelectionChanged();
            };
            image.setOnClickListener(toggle);
            check.setOnClickListener(toggle);
            container.addView(cell);
        }
    }

    /** The checked pictures of every group. */
    public List<MediaModel> getCheckModel() {
        List<MediaModel> checked = new ArrayList<>();
        for (List<MediaModel> group : getData()) {
            for (MediaModel model : group) {
                if (model.isChecked()) {
                    checked.add(model);
                }
            }
        }
        return checked;
    }

    /**
     * Takes the checked pictures out of their groups and drops the groups left with fewer than two.
     * The groups must be mutable lists.
     */
    public void removeCheckedItems() {
        // Iterates mData directly so whole groups can be removed in place.
        Iterator<List<MediaModel>> groups = mData.iterator();
        while (groups.hasNext()) {
            List<MediaModel> group = groups.next();
            group.removeIf(MediaModel::isChecked);
            if (group.size() < 2) {
                groups.remove();
            }
        }
        // A full refresh is needed because rows may vanish and the remaining groups change size.
        notifyDataSetChanged();
        // No checked model is left in the data after removal, so the listener is told 0 and 0.
        notifySelectionChanged();
    }

    private void notifySelectionChanged() {
        if (onSelectionChangeListener == null) {
            return;
        }
        int count = 0;
        long size = 0;
        // Sums the byte lengths; for example, two checked pictures of 1000000 and 500000 bytes
        // report 2 and 1500000.
        for (List<MediaModel> group : getData()) {
            for (MediaModel model : group) {
                if (model.isChecked()) {
                    count++;
                    size += model.getLength();
                }
            }
        }
        onSelectionChangeListener.onSelectionChanged(count, size);
    }
}
