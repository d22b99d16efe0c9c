package com.galnodor.ui.adapter;

/**
 * Callback for a clicked item.
 */
public interface ItemClickListener<T> {
    /**
     * Single abstract method, so a lambda can implement this listener.
     */
    void onItemClick(T item);
}
