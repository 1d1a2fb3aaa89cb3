/*
 * Receives the broadcast sent when the server finishes the status checks and passes it on to
 * MoneyTransferLogFragment.postLogUpdate for the fragment it was built with.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The status checks are answered: the history is loaded again.
 */
final class CheckStatusReceiver extends BroadcastReceiver {
	private final MoneyTransferLogFragment fragment;

	CheckStatusReceiver(MoneyTransferLogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		MoneyTransferLogFragment.postLogUpdate(fragment);
	}
}
