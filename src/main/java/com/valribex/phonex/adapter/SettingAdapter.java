/*
 * Drives a RecyclerView from a shared list of MultiItemEntity rows. Each entry's item type picks
 * the layout: groups and ads have their own, while settings and themes share one, and the Holder
 * finds whatever views that layout has. Binding then branches on the entry's class, not its type,
 * so each entry's class must match a layout that has the views its branch uses. The edit helpers
 * change the list in place and send the matching notification, and expandAll inlines each group's
 * rows.
 */
package com.valribex.phonex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lockscreen.ios13.iphonex.notification.lockscreenios13.R;
import com.valribex.phonex.model.SettingAinAdItem;
import com.valribex.phonex.model.SettingExpandableItem;
import com.valribex.phonex.model.SettingItem;
import com.valribex.phonex.model.SettingThemeItem;

import java.util.List;

/**
 * Shows the settings list: group headers, setting rows (with a switch or as a tappable action),
 * theme rows with a check mark on the theme in use, and ad rows. It works on the very list it is
 * given, so changes the caller makes to that list are what it shows.
 */
public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.Holder> {
    public static final int TYPE_GROUP = 0;
    public static final int TYPE_SETTING = 1;
    public static final int TYPE_THEME = 2;
    public static final int TYPE_AD = 3;

    public interface MarketListener {
        void onClick(SettingAinAdItem item);
    }

    public interface ActionListener {
        void onClick(SettingItem item);
    }

    public interface SwitchListener {
        void onChanged(SettingItem item, boolean isChecked);
    }

    private final Context context;
    private final List<MultiItemEntity> data;
    private MarketListener marketListener;
    private ActionListener themeListener;
    private ActionListener actionListener;
    private SwitchListener switchListener;

    public SettingAdapter(Context context, List<MultiItemEntity> data) {
        this.context = context;
        this.data = data;
    }

    public List<MultiItemEntity> getData() {
        return data;
    }

    /**
     * Replaces the entry in place and redraws only that row.
     */
    public void setData(int position, MultiItemEntity item) {
        data.set(position, item);
        notifyItemChanged(position);
    }

    /**
     * Shifts the later rows down by one; the insert notification lets the list animate rather than
     * rebuild.
     */
    public void addData(int position, MultiItemEntity item) {
        data.add(position, item);
        notifyItemInserted(position);
    }

    public void refreshItem(SettingItem item) {
        // Finds the row with equals, so the first matching entry is the one redrawn.
        notifyItemChanged(data.indexOf(item));
    }

    /** Puts every group's rows right after the group, in the list itself. */
    public void expandAll() {
        // Example: with [A, B], where A has rows a1 and a2, the rows go in at positions 1 and 2,
        // and i jumps past them so B is next. Inserted rows are never examined, so a group among
        // them is not expanded.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) instanceof SettingExpandableItem) {
                List<MultiItemEntity> rows = ((SettingExpandableItem) data.get(i)).getSubItems();
                data.addAll(i + 1, rows);
                i += rows.size();
            }
        }
        notifyDataSetChanged();
    }

    public void setOnMarketClickListener(MarketListener listener) {
        marketListener = listener;
    }

    public void setOnThemeClickListener(ActionListener listener) {
        themeListener = listener;
    }

    public void setOnSwitchChangedListener(SwitchListener listener) {
        switchListener = listener;
    }

    public void setOnActionClickListener(ActionListener listener) {
        actionListener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getItemType();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Theme and setting rows share item_setting, which holds both the check mark and the
        // switch; each bind hides the one that row does not use.
        int layout = viewType == TYPE_GROUP ? R.layout.item_setting_group
                : viewType == TYPE_AD ? R.layout.item_setting_ad : R.layout.item_setting;
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MultiItemEntity entity = data.get(position);
        if (entity instanceof SettingExpandableItem) {
            holder.title.setText(((SettingExpandableItem) entity).getTitleRes());
        } else if (entity instanceof SettingAinAdItem) {
            SettingAinAdItem ad = (SettingAinAdItem) entity;
            holder.title.setText(ad.getTitle());
            holder.content.setText(ad.getContent());
            // Glide ties each load to its target view, so binding a recycled row replaces the load
            // that row started earlier.
            Glide.with(context).load(ad.getIcon()).into(holder.icon);
            holder.itemView.setOnClickListener(v -> marketListener.onClick(ad));
        } else if (entity instanceof SettingThemeItem) {
            SettingThemeItem theme = (SettingThemeItem) entity;
            holder.title.setText(theme.getTitleRes());
            holder.toggle.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the check mark's space, so the titles of unchecked
            // themes line up with the checked one.
            holder.check.setVisibility(theme.isChecked() ? View.VISIBLE : View.INVISIBLE);
            holder.itemView.setOnClickListener(v -> themeListener.onClick(theme));
        } else {
            SettingItem item = (SettingItem) entity;
            holder.title.setText(item.getId());
            holder.check.setVisibility(View.GONE);
            holder.toggle.setVisibility(item.hasSwitch() ? View.VISIBLE : View.GONE);
            // The listener is detached while the stored state is shown, so binding never reports
            // a change.
            holder.toggle.setOnCheckedChangeListener(null);
            holder.toggle.setChecked(item.isChecked());
            // switchListener is read on each change, so it must be set before the user flips a
            // switch.
            holder.toggle.setOnCheckedChangeListener((button, isChecked) -> switchListener.onChanged(item, isChecked));
            holder.itemView.setOnClickListener(v -> {
                if (item.hasSwitch()) {
                    // A tap on the row flips the switch, which reports the change through the
                    // switch listener; rows without a switch go to the action listener instead.
                    holder.toggle.toggle();
                } else {
                    actionListener.onClick(item);
                }
            });
        }
    }

    /** Views of one row; those a row's layout lacks are null. */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView content;
        final ImageView icon;
        final ImageView check;
        final CompoundButton toggle;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.setting_title);
            content = view.findViewById(R.id.setting_content);
            icon = view.findViewById(R.id.setting_icon);
            check = view.findViewById(R.id.setting_check);
            toggle = view.findViewById(R.id.setting_switch);
        }
    }
}
