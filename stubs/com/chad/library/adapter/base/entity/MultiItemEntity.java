// Stand-in for the BaseRecyclerViewAdapterHelper library's row interface: a row that says which
// kind of view it is shown with.
package com.chad.library.adapter.base.entity;

/**
 * A list row that tells its adapter which view type shows it.
 */
public interface MultiItemEntity {
    int getItemType();
}
