/*
 * Returns from the confirmation page to a new form, marking through fragmentName that the form was
 * opened from the confirmation page.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/**
 * Back on the confirmation page: the form again, with the chosen country and types kept.
 */
final class BackButtonListener implements View.OnClickListener {
	private final MoneyTransferConfirmationFragment fragment;

	BackButtonListener(MoneyTransferConfirmationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		MoneyTransferActivity activity = (MoneyTransferActivity) fragment.getActivity();
		// Set before showFragment because that commit happens at once, so the form can see the
		// value while it is being created.
		activity.fragmentName = "MoneyTransferConfirmFragment";
		activity.showFragment(new MoneyTransferInputFragment());
	}
}
