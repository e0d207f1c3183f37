/*
 * Binds large-file models to check-box rows and keeps checkModels equal to the set of models whose
 * checked flag is true. Every change to the checks goes through notifyCheckChanged, which tells
 * the listener whether all rows are checked. setData carries checks across a rescan by file path.
 * selectAll sets every row at once. removeModel drops a row but leaves checkModels for the caller
 * to update.
 */
package com.hu.kkjjii.point.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hu.kkjjii.point.R;
import com.hu.kkjjii.point.entity.LargeFileModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Large files found by the scan: name, path, size and a check box per row. The checked models are
 * kept in a list the screen reads (and iterates on a worker thread while deleting), so it is a
 * copy-on-write list.
 */
public class LargeFileAdapter extends BaseQuickAdapter<LargeFileModel, BaseViewHolder> {

    /** Called with true when every row is checked, false otherwise, whenever the checks change. */
    public interface CheckChangeListener {
        /**
         * allChecked is false whenever the list is empty, so an empty result never reads as all
         * checked.
         */
        void onCheckChanged(boolean allChecked);
    }

    private final List<LargeFileModel> checkModels = new CopyOnWriteArrayList<>();
    /**
     * There is only one listener; setting a new one replaces the old, and null stops the
     * notifications.
     */
    private CheckChangeListener checkChangeListener;

    public LargeFileAdapter(ArrayList<LargeFileModel> models) {
        super(R.layout.item_large_file, models);
    }

    public void setCheckChangeListener(CheckChangeListener listener) {
        this.checkChangeListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder holder, LargeFileModel item) {
        ((TextView) holder.getView(R.id.tv_large_file_name)).setText(item.getName());
        ((TextView) holder.getView(R.id.tv_large_file_path)).setText(item.getPath());
        ((TextView) holder.getView(R.id.tv_large_file_size)).setText(item.getSize());
        CheckBox checkBox = holder.getView(R.id.cb_large_file);
        // A recycled check box still has the listener of the row it showed before. Removing it
        // before setChecked keeps the new value from being written into that old model.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.isChecked());
        checkBox.setOnCheckedChangeListener((button, isChecked) -> {
            item.setChecked(isChecked);
            if (isChecked) {
                // Guards against duplicates, so the size check in notifyCheckChanged stays a true
                // count.
                if (!checkModels.contains(item)) {
                    checkModels.add(item);
                }
            } else {
                checkModels.remove(item);
            }
            notifyCheckChanged();
        });
        // Tapping anywhere on the row toggles the box, which runs the listener above just as a tap
        // on the box does.
        holder.getView(R.id.ll_large_file).setOnClickListener(v -> checkBox.toggle());
    }

    /**
     * Shows a copy of models (the caller reuses its own list for the next scan). Files that were
     * checked before, matched by path, stay checked.
     */
    public void setData(List<LargeFileModel> models) {
        // Paths are collected before checkModels is cleared, because the new scan brings new model
        // objects and only the path ties them to the old checks.
        Set<String> checkedPaths = new HashSet<>();
        for (LargeFileModel model : checkModels) {
            checkedPaths.add(model.getPath());
        }
        ArrayList<LargeFileModel> copy = new ArrayList<>(models);
        checkModels.clear();
        for (LargeFileModel model : copy) {
            // Every model's flag is overwritten. A file whose path was not checked before comes in
            // unchecked, even if its object was flagged.
            model.setChecked(checkedPaths.contains(model.getPath()));
            if (model.isChecked()) {
                checkModels.add(model);
            }
        }
        setList(copy);
        notifyCheckChanged();
    }

    /** The checked models, live: the caller iterates and clears it. */
    public List<LargeFileModel> getCheckModels() {
        return checkModels;
    }

    /** Removes the model's row; the checked list is left to the caller. */
    public void removeModel(LargeFileModel model) {
        remove(model);
    }

    /** Checks or unchecks every row. */
    public void selectAll(boolean checked) {
        // Clearing first and re-adding each row keeps checkModels free of duplicates. With checked
        // false, the list simply ends up empty.
        checkModels.clear();
        for (LargeFileModel model : getData()) {
            model.setChecked(checked);
            if (checked) {
                checkModels.add(model);
            }
        }
        // Redraws every row so the boxes show the new flags. convert detaches the listeners before
        // setting the boxes, so this redraw does not change the list again.
        notifyDataSetChanged();
        notifyCheckChanged();
    }

    private void notifyCheckChanged() {
        if (checkChangeListener != null) {
            // The check compares sizes, which relies on checkModels holding only rows that are
            // still in the data. For example, 3 rows with 3 checked gives true, and 0 rows gives
            // false.
            checkChangeListener.onCheckChanged(!getData().isEmpty() && checkModels.size() == getData().size());
        }
    }
}
