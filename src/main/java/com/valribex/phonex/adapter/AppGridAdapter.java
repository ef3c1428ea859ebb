/*
 * Adapts a list of ControlCenterApp items to image cells for a grid. Every bind resizes the cell
 * to the set item size, gives it a new rounded panel-coloured background and picks its icon. The
 * flashlight entry, recognised by a fixed package name, shows its active icon while SettingsHelper
 * reports the torch on. Anything that changes the torch must therefore lead to a rebind, which the
 * click handler and the panel shown and hidden calls trigger by notifying a data change.
 */
package com.valribex.phonex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lockscreen.ios13.iphonex.notification.lockscreenios13.R;
import com.lockscreen.uielements.ios12.ShapeUtils;
import com.valribex.phonex.model.ControlCenterApp;
import com.valribex.phonex.util.SettingsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The shortcut tiles of the control center: rounded square cells with the app's icon; the
 * flashlight cell shows its active icon while the torch is on.
 */
public class AppGridAdapter extends BaseAdapter {
    private static final String FLASHLIGHT_ACTION = "_____android.flash.light";

    private final Context context;
    private List<ControlCenterApp> apps = new ArrayList<>();
    private AppSelectListener listener;
    /**
     * Until setItemSize runs, cells keep wrap-content size and radius 0.
     */
    private int itemWidth = AbsListView.LayoutParams.WRAP_CONTENT;
    private int itemHeight = AbsListView.LayoutParams.WRAP_CONTENT;
    private int radius;

    public interface AppSelectListener {
        void onAppSelect(ControlCenterApp app);
    }

    public AppGridAdapter(Context context) {
        this.context = context;
    }

    public void setApps(List<ControlCenterApp> apps) {
        // The list is kept as given, not copied, so later changes to it show on the next rebind.
        this.apps = apps;
        notifyDataSetChanged();
    }

    public void setAppSelectListener(AppSelectListener listener) {
        this.listener = listener;
    }

    public void setItemSize(int width, int height, int radius) {
        itemWidth = width;
        itemHeight = height;
        this.radius = radius;
        notifyDataSetChanged();
    }

    /**
     * Redraws the cells, so the flashlight cell shows the torch as it is now.
     */
    public void onPanelShown() {
        notifyDataSetChanged();
    }

    public void onPanelHidden() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public ControlCenterApp getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is; new and recycled cells alike are fully rebound
        // below.
        ImageView view = (ImageView) convertView;
        if (view == null) {
            view = (ImageView) LayoutInflater.from(context).inflate(R.layout.ios12x_cc_app_item, parent, false);
        }
        ControlCenterApp app = apps.get(position);
        // The cell keeps the params GridView gave it, whose flags say how to attach it.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        view.setLayoutParams(params);
        int color = context.getResources().getColor(R.color.ios12_panel_default_normal);
        view.setBackground(ShapeUtils.createRoundRect(radius, color));
        // Only the entry whose package name equals the marker looks at the torch state; every
        // other entry always shows its normal icon.
        boolean active = FLASHLIGHT_ACTION.equals(app.getPackageName()) && SettingsHelper.isFlashlightOn();
        view.setImageResource(active ? app.getActiveIcon() : app.getIcon());
        // A new listener on each bind captures this position's app, so a recycled cell never
        // reports the app it showed before.
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAppSelect(app);
            }
            // The flashlight cell shows the torch's new state at once.
            notifyDataSetChanged();
        });
        return view;
    }
}
