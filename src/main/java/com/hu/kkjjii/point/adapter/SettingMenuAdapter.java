/*
 * Binds one settings row per icon resource id. The icon comes from the data list and the title
 * from a fixed table indexed by the row's layout position, so the order of the icons must match
 * the order of the titles.
 */
package com.hu.kkjjii.point.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hu.kkjjii.point.R;

import java.util.ArrayList;

/**
 * Settings menu rows: the icon given for each position and its fixed title. SettingActivity
 * dispatches a tap by position in this order.
 */
public class SettingMenuAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    private static final String[] TITLES = {"关于我们", "给点意见", "隐私政策", "用户协议"};

    public SettingMenuAdapter(ArrayList<Integer> icons) {
        super(R.layout.item_setting_menu, icons);
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer icon) {
        ((ImageView) holder.getView(R.id.iv_menu_icon)).setImageResource(icon);
        // Any position outside 0..3, such as a fifth icon, shows an empty title instead of
        // throwing.
        int position = holder.getLayoutPosition();
        ((TextView) holder.getView(R.id.tv_menu_title)).setText(
                position >= 0 && position < TITLES.length ? TITLES[position] : "");
    }
}
