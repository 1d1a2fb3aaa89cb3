/*
 * Handles the confirm press on the transfer confirmation page. With a live money-service
 * connection it opens the fragment's password dialog. Otherwise it shows a not-connected alert
 * that cannot be cancelled.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.view.View;

import com.elvalio.mobiledialer.fonogulf.m_star_23117.R;

final class ConfirmButtonListener implements View.OnClickListener
{
	final MoneyTransferConfirmationFragment fragment;

	ConfirmButtonListener(MoneyTransferConfirmationFragment moneyTransferConfirmationFragment)
	{
		fragment = moneyTransferConfirmationFragment;
	}

	@Override
	public final void onClick(View view)
	{
		if (MoneyTransferActivity.moneyService.isConnected())
		{
			fragment.passwordDialog.show();
			// Clearing the text, error message and background removes any wrong-password state
			// that PasswordSubmitListener left from an earlier attempt.
			fragment.passwordField.setText("");
			fragment.errorMessageView.setText("");
			fragment.passwordField.setBackgroundResource(R.drawable.edit_text_background);
		}
		else
		{
			fragment.alertBuilder = new AlertDialog.Builder(fragment.getActivity()).setMessage(fragment
					.getString(R.string.not_connected_to_server)).setPositiveButton(android.R.string.yes, new AlertOkListener(fragment, true));
			fragment.alertBuilder.setCancelable(false);
			fragment.alertBuilder.show();
		}
	}
}
