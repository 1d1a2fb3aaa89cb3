/*
 * Sends a tap on a call row either to the row's box or to the fragment's openInDialer, using the
 * number and holder captured when the row was bound.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * A tap on a call: in selection mode it ticks the row, otherwise the number opens in the dialer.
 */
final class ItemClickListener implements View.OnClickListener {
	private final CallLogFragment.CallLogAdapter adapter;
	private final String number;
	private final CallLogFragment.ViewHolder holder;

	ItemClickListener(CallLogFragment.CallLogAdapter adapter, String number, CallLogFragment.ViewHolder holder) {
		this.adapter = adapter;
		this.number = number;
		this.holder = holder;
	}

	/**
	 * Toggling the box goes through setChecked, so a listener set on the box sees the change as if
	 * the box itself had been tapped.
	 */
	@Override
	public void onClick(View view) {
		// The box is shown only in selection mode.
		if (holder.selectBox.getVisibility() == View.VISIBLE) holder.selectBox.toggle();
		else CallLogFragment.openInDialer(adapter.fragment, number);
	}
}
