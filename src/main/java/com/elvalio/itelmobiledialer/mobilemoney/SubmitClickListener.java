/*
 * On submit, copies the two number fields into the state that the quote request reads, then starts
 * the request.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/**
 * Submit on the form: keeps the numbers typed in and asks the server for a quote.
 */
final class SubmitClickListener implements View.OnClickListener {
	private final MoneyTransferInputFragment fragment;

	SubmitClickListener(MoneyTransferInputFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.accountNumberValue = fragment.transactionNumber.getText().toString();
		// sendTransferRequest takes the notification number from this shared field and not from a
		// parameter, so it is stored before submitTransfer runs.
		MoneyTransferActivity.transferDetails.notificationNumber = fragment.notificationNumber.getText().toString();
		fragment.submitTransfer();
	}
}
