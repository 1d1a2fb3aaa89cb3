/*
 * Background task that submits the given pending numbers for the host activity. It first brings up
 * the shared progress dialog, then, off the main thread, refreshes the money service session if it
 * is not valid and sends the numbers with TransactionSender using the service's account and
 * transaction type ids. If the session is still invalid after the refresh, it dismisses the dialog
 * and posts an UpdateFailedRunnable to the activity's handler.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.fonogulf.m_star_23117.R;

final class TransactionLoadTask extends AsyncTask {

	final MoneyTransferActivity activity;

	final String numbers[];

	TransactionLoadTask(MoneyTransferActivity activity, String numbers[]) {
		super();
		this.activity = activity;
		this.numbers = numbers;
	}

	@Override
	protected final void onPreExecute() {
		// A new dialog is shown only when the current one is not showing; either way the resulting
		// dialog is made cancelable.
		if (!MobileMoneyService.progressDialog.isShowing()) {
			MobileMoneyService.progressDialog.dismiss();
			MobileMoneyService.progressDialog = ProgressDialog.show(
					activity, activity.getString(R.string.getting_data), activity.getString(R.string.please_wait)
			);
		}
		MobileMoneyService.progressDialog.setCancelable(true);
	}

	@Override
	protected final Object doInBackground(Object[] objects) {
		if (!MoneyTransferActivity.moneyService.isSessionValid()) {
			MoneyTransferActivity.moneyService.refreshSession();
		}
		if (MoneyTransferActivity.moneyService.isSessionValid()) {
			if (numbers.length > 0) {
				TransactionSender.send(
						MoneyTransferActivity.moneyService.getSessionId(),
						numbers,
						MobileMoneyService.accountTypeId,
						MobileMoneyService.transactionTypeId
				);
			} else {
				MobileMoneyService.progressDialog.dismiss();
			}
		} else {
			MobileMoneyService.progressDialog.dismiss();
			// The failure toast is posted to the activity's handler rather than shown from this
			// background thread.
			activity.handler.post(new UpdateFailedRunnable(this));
		}
		return null;
	}
}
