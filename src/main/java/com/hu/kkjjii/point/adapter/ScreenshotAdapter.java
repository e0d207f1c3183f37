/*
 * Shows a grid of screenshots with a check mark on each. checkModels holds exactly the models
 * whose flag is set. Taps, checkAll, setList and remove each update the flag and the list
 * together, then call notifyCheckChanged. That call sends the listener whether all rows are
 * checked, how many are checked and their total size. setList carries checks over to new model
 * objects by path.
 */
package com.hu.kkjjii.point.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hu.kkjjii.point.R;
import com.hu.kkjjii.point.entity.MediaModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Grid of screenshots with a check mark each. The checked models are a copy-on-write list: the
 * screen iterates it on a worker thread while rows are removed on the UI thread.
 */
public class ScreenshotAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    public interface CheckChangeListener {
        /** allChecked: every row checked; count and size (bytes) of the checked ones. */
        void onCheckChanged(boolean allChecked, int count, long size);
    }

    /**
     * Code outside this class iterates and clears this list while taps may add to it, and the
     * copy-on-write list keeps each iteration on a fixed snapshot.
     */
    private final List<MediaModel> checkModels = new CopyOnWriteArrayList<>();
    private CheckChangeListener checkChangeListener;

    public ScreenshotAdapter(ArrayList<MediaModel> models) {
        super(R.layout.item_screenshot, models);
    }

    public void setCheckChangeListener(CheckChangeListener listener) {
        this.checkChangeListener = listener;
    }

    /** Replaces the items; screenshots that were checked before, matched by path, stay checked. */
    @Override
    public void setList(Collection<? extends MediaModel> list) {
        Set<String> checkedPaths = new HashSet<>();
        for (MediaModel model : checkModels) {
            checkedPaths.add(model.getPath());
        }
        checkModels.clear();
        // Every model's flag is overwritten, so a model in the new list is checked only if its
        // path was checked before.
        for (MediaModel model : list) {
            model.setChecked(checkedPaths.contains(model.getPath()));
            if (model.isChecked()) {
                checkModels.add(model);
            }
        }
        super.setList(list);
        notifyCheckChanged();
    }

    /** Removes the row, and the model from the checked list. */
    @Override
    public void remove(MediaModel item) {
        super.remove(item);
        // The listener is told only when the removed model was checked, because only then do the
        // count and size change.
        if (checkModels.remove(item)) {
            notifyCheckChanged();
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, MediaModel item) {
        ImageView thumb = holder.getView(R.id.iv_screenshot_thumb);
        int size = thumb.getResources().getDisplayMetrics().widthPixels / 4;
        thumb.setImageBitmap(PicPagerAdapter.thumbnail(item.getPath(), size));
        ((ImageView) holder.getView(R.id.iv_screenshot_check)).setImageResource(
                item.isChecked() ? R.mipmap.ic_all_check_t : R.mipmap.ic_all_check_f);
        // Toggling keeps the flag and checkModels in step. An unchecked model is not in the list,
        // so adding it on check cannot make a duplicate.
        thumb.setOnClickListener(v -> {
            item.setChecked(!item.isChecked());
            if (item.isChecked()) {
                checkModels.add(item);
            } else {
                checkModels.remove(item);
            }
            // The model is looked up again at tap time, so the redraw hits the row's current
            // position.
            int position = getData().indexOf(item);
            if (position >= 0) {
                notifyItemChanged(position);
            }
            notifyCheckChanged();
        });
    }

    /** Checks or unchecks every row. */
    public void checkAll(boolean checked) {
        // Clearing first means checkAll(false) leaves the list empty and checkAll(true) holds each
        // row once.
        checkModels.clear();
        for (MediaModel model : getData()) {
            model.setChecked(checked);
            if (checked) {
                checkModels.add(model);
            }
        }
        notifyDataSetChanged();
        notifyCheckChanged();
    }

    /** The checked models, live: the caller iterates and clears it. */
    public List<MediaModel> getCheckModels() {
        return checkModels;
    }

    private void notifyCheckChanged() {
        if (checkChangeListener == null) {
            return;
        }
        // Adds up getLength over the checked models. For example, two checked screenshots of
        // 1,000,000 and 2,500,000 give count 2 and size 3,500,000.
        long size = 0;
        for (MediaModel model : checkModels) {
            size += model.getLength();
        }
        // An empty grid always reports false, so nothing shows as all checked when there are no
        // rows.
        checkChangeListener.onCheckChanged(!getData().isEmpty() && checkModels.size() == getData().size(),
                checkModels.size(), size);
    }
}
