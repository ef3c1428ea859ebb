/*
 * Binds PermissionItem rows into a RecyclerView. Each row shows its item's title and content text,
 * and a click passes the row view and its item to the listener. setNewData swaps in another list
 * and redraws every row. The list is held, not copied, so getData returns that same list.
 */
package com.valribex.phonex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lockscreen.ios13.iphonex.notification.lockscreenios13.R;
import com.valribex.phonex.model.PermissionItem;

import java.util.List;

/**
 * Lists the missing permissions, each with its title and why it is needed; a tap on a row goes to
 * the listener.
 */
public class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.Holder> {

    public interface OnPermissionClickListener {
        void onClick(View view, PermissionItem item);
    }

    private List<PermissionItem> data;
    private OnPermissionClickListener listener;

    /**
     * The list must not be null, since getItemCount reads its size.
     */
    public PermissionAdapter(List<PermissionItem> data) {
        this.data = data;
    }

    public void setNewData(List<PermissionItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public List<PermissionItem> getData() {
        return data;
    }

    public void setOnPermissionClickListener(OnPermissionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_permission, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        PermissionItem item = data.get(position);
        holder.title.setText(item.getTitle());
        holder.content.setText(item.getContent());
        // The listener field is read when the row is clicked, so it may be set after binding; each
        // bind captures the item shown at that moment.
        holder.itemView.setOnClickListener(v -> listener.onClick(v, item));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView content;

        /**
         * Finds the two text views once per row view, so binding does no lookups.
         */
        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.permission_title);
            content = view.findViewById(R.id.permission_content);
        }
    }
}
