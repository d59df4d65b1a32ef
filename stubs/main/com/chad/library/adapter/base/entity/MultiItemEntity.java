/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base), which no registry
 * reachable here serves: only what this project calls, written from its callers.
 */
package com.chad.library.adapter.base.entity;

/**
 * An item whose type picks the layout of its cell.
 */
public interface MultiItemEntity {
    int getItemType();
}
