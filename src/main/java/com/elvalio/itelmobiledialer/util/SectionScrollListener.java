/*
 * Calls notifyDataSetChanged on the adapter each time the list comes to rest, so the list rebinds
 * its visible rows. Nothing happens while it scrolls.
 */
package com.elvalio.itelmobiledialer.util;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Rebinds the rows shown once the list stops scrolling, so their section headers match the rows
 * above them.
 */
public final class SectionScrollListener implements AbsListView.OnScrollListener {
    private final BaseAdapter adapter;

    public SectionScrollListener(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the idle state triggers it, so a fling rebinds once at its end and not on every
        // frame.
        if (scrollState == SCROLL_STATE_IDLE) adapter.notifyDataSetChanged();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
