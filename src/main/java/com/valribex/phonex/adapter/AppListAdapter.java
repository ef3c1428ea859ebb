/*
 * Feeds an ExpandableListView with group rows only, built from three index-aligned lists: names,
 * package names and icon drawables. The one extra position past the end of names is the edit row.
 * A name equal to a marker string makes its position a separator row, and every other position is
 * an app row. Three group view types keep recycled views going back only to rows of the same kind,
 * which the view reuse below relies on. A click on an app row hands that row's package to the app
 * listener, and the edit button calls the edit listener.
 */
package com.valribex.phonex.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lockscreen.ios13.iphonex.notification.lockscreenios13.R;
import com.valribex.phonex.controlcenter3.LockScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * The app list of the lock screen home: one row per app (icon and name), a separator row before
 * the extra apps, and a last row with the edit button. Groups have no children.
 */
public class AppListAdapter extends BaseExpandableListAdapter {
    private static final String SEPARATOR = "com.expand.expand_blank_type";
    private static final int TYPE_APP = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_EDIT = 2;

    public interface OnEditClickListener {
        void onEditClick();
    }

    public interface OnAppClickListener {
        void onAppClick(String pkn);
    }

    private final LayoutInflater inflater;
    private List<String> names = new ArrayList<>();
    private List<String> pkns = new ArrayList<>();
    /**
     * A raw list, because only app positions are read from it, each cast to Drawable.
     */
    private List items = new ArrayList<>();
    private OnEditClickListener editClickListener;
    private OnAppClickListener appClickListener;

    public AppListAdapter(LockScreen lockScreen) {
        inflater = LayoutInflater.from(lockScreen.getRootView().getContext());
    }

    /**
     * Three lists aligned by index: the label, the package and the icon (a Drawable; the
     * separator's entry is not used).
     */
    public void setData(List<String> names, List<String> pkns, List items) {
        this.names = names;
        this.pkns = pkns;
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnEditClickListener(OnEditClickListener listener) {
        editClickListener = listener;
    }

    public void setOnAppClickListener(OnAppClickListener listener) {
        appClickListener = listener;
    }

    @Override
    public int getGroupCount() {
        // One more than the names, for the edit row; with no names, the edit row is the only row.
        return names.size() + 1;
    }

    @Override
    public int getGroupTypeCount() {
        return 3;
    }

    @Override
    public int getGroupType(int position) {
        // Checked before names is read, since the edit position has no entry there.
        if (position == names.size()) {
            return TYPE_EDIT;
        }
        return SEPARATOR.equals(names.get(position)) ? TYPE_SEPARATOR : TYPE_APP;
    }

    @Override
    public View getGroupView(int position, boolean isExpanded, View convertView, ViewGroup parent) {
        int type = getGroupType(position);
        if (type == TYPE_SEPARATOR) {
            // Separator rows have nothing to bind, so a recycled one is returned unchanged.
            return convertView != null ? convertView : inflater.inflate(R.layout.ios12x_lock_app_separator_row, parent, false);
        }
        if (type == TYPE_EDIT) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ios12x_lock_app_edit_row, parent, false);
                // Wired once, when the row is inflated; the lambda reads editClickListener at
                // click time, so a listener set after the row exists still takes effect.
                convertView.findViewById(R.id.ios12x_lock_app_edit_button).setOnClickListener(v -> editClickListener.onEditClick());
            }
            return convertView;
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ios12x_lock_app_row, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.ios12x_lock_app_iconImageView)).setImageDrawable((Drawable) items.get(position));
        ((TextView) convertView.findViewById(R.id.ios12x_lock_app_nameTextView)).setText(names.get(position));
        // The package is captured on each bind, so a recycled row reports the app it now shows.
        String pkn = pkns.get(position);
        convertView.setOnClickListener(v -> appClickListener.onAppClick(pkn));
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The edit row has no package, so null stands for it.
        return groupPosition < names.size() ? pkns.get(groupPosition) : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are bare positions, which refer to different rows once setData replaces the lists.
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
