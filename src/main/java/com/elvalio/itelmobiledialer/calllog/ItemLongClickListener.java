/*
 * Turns a long press on a call row into that view's context menu.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * A long press on a call opens the list's context menu for that row.
 */
final class ItemLongClickListener implements View.OnLongClickListener {
	ItemLongClickListener(CallLogFragment.CallLogAdapter adapter) {
	}

	@Override
	public boolean onLongClick(View view) {
		// Returning whether a menu was shown tells the view whether the long press was consumed.
		return view.showContextMenu();
	}
}
