/*
 * Handles OK on an alert shown by the confirmation page; the choice between going back to the form
 * and showing the history is fixed when the listener is built.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

/**
 * OK on an alert of the confirmation page: back to the form (backToForm), else to the history.
 */
final class AlertOkListener implements DialogInterface.OnClickListener {
	private final MoneyTransferConfirmationFragment fragment;
	private final boolean backToForm;

	AlertOkListener(MoneyTransferConfirmationFragment fragment, boolean backToForm) {
		this.fragment = fragment;
		this.backToForm = backToForm;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The back button's listener ignores its view, so passing null reuses its way back to the
		// form with the choices kept.
		if (backToForm) new BackButtonListener(fragment).onClick(null);
		else ((MoneyTransferActivity) fragment.getActivity()).showFragment(new MoneyTransferLogFragment());
	}
}
