package com.jalnoria.eber.driver.interfaces;

import android.view.View;

/**
 * Taps on a list row, with the row's view and its position.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
