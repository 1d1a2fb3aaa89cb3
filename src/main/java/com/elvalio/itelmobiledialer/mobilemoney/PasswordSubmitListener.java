/*
 * Handles the OK press in the password dialog. With a connection, it compares the typed text to
 * the value stored under "password" in the "MobileDialer" preferences. A match closes the dialog,
 * shows a progress dialog, flags a transaction in progress, arms a one-minute timeout and then
 * starts TransferSubmitTask. A mismatch shows an error message and error background, which
 * ConfirmButtonListener clears the next time the dialog opens. Without a connection it closes the
 * dialog and shows the not-connected alert.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.elvalio.mobiledialer.fonogulf.m_star_23117.R;

final class PasswordSubmitListener implements View.OnClickListener
{
	final MoneyTransferConfirmationFragment fragment;
	PasswordSubmitListener(MoneyTransferConfirmationFragment moneyTransferConfirmationFragment)
	{
	  fragment = moneyTransferConfirmationFragment;
	}

	@Override
	public final void onClick(View view)
	{
		if (MoneyTransferActivity.moneyService.isConnected())
		{
			if (fragment.passwordField.getText().toString().equals(fragment.getActivity().
					getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("password", "")))
			{
				fragment.passwordDialog.dismiss();
				MoneyTransferConfirmationFragment.progressDialog = ProgressDialog.show(fragment.getActivity(), "", "", true);
				MoneyTransferConfirmationFragment.progressDialog.setMessage(fragment.getString(R.string.your_transaction_is_processing));
				// This flag is set before the task starts and is cleared below only if the timeout
				// fires.
				MoneyTransferActivity.transactionInProgress = true;
				// If the transaction is still processing after a minute, tell the user to check its status later
				fragment.handler.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						// The timeout acts only while the progress dialog is still showing; if it
						// has already been dismissed, the runnable does nothing. The null check
						// covers the static field never having been assigned.
						if (MoneyTransferConfirmationFragment.progressDialog != null && MoneyTransferConfirmationFragment.progressDialog.isShowing())
						{
							MoneyTransferConfirmationFragment.progressDialog.dismiss();
							fragment.alertBuilder = new AlertDialog.Builder(fragment.getActivity())
								.setMessage(fragment.getString(R.string.your_transaction_is_processing_check_status_later))
								.setPositiveButton(android.R.string.yes, new AlertOkListener(fragment, false));
							fragment.alertBuilder.setCancelable(false);
							fragment.alertBuilder.show();
							MoneyTransferActivity.transactionInProgress = false;
							// Tells the service the wait ran out, after the user alert and the
							// flag reset.
							MobileMoneyService.getInstance(fragment.getActivity()).onTransactionTimeout();
						}
						
					}
					
				}, 60000L);
				// Started after the timeout is posted, so the one-minute window covers the whole
				// send.
				fragment.new TransferSubmitTask().execute();
			}
			else
			{
				fragment.errorMessageView.setText(R.string.password_is_not_correct);
				fragment.passwordField.setBackgroundResource(R.drawable.edit_text_background_error);
			}
		}
		else
		{
			fragment.passwordDialog.dismiss();
			fragment.alertBuilder = new AlertDialog.Builder(fragment.getActivity())
				.setMessage(fragment.getString(R.string.not_connected_to_server)).setPositiveButton(android.R.string.yes, new AlertOkListener(fragment, true));
			fragment.alertBuilder.setCancelable(false);
			fragment.alertBuilder.show();
		}
	}
}
