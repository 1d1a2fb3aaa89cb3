/*
 * Runs the form's startLoginTask when the user agrees on the alert shown after the connection
 * closed; the dialog and button arguments are not used.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

/**
 * Yes on the connection-closed alert of the form connects and logs in again.
 */
final class ConnectionAlertClickListener implements DialogInterface.OnClickListener {
	private final MoneyTransferInputFragment fragment;

	ConnectionAlertClickListener(MoneyTransferInputFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.startLoginTask();
	}
}
