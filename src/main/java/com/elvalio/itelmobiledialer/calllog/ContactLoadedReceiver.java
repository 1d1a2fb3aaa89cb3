/*
 * Makes the call log's adapter rebind its rows when the contact-loaded broadcast arrives, so rows
 * drawn before the names were read pick them up.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Redraws the call log with the contacts' names once the contact cache is filled.
 */
final class ContactLoadedReceiver extends BroadcastReceiver {
	private final CallLogFragment fragment;

	ContactLoadedReceiver(CallLogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Before the fragment has built its adapter there are no rows to redraw, so the broadcast
		// is ignored.
		if (fragment.adapter != null) fragment.adapter.notifyDataSetChanged();
	}
}
