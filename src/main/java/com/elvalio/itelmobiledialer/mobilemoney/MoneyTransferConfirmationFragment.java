/*
 * Shows the last page of a money transfer, filled from the transfer details and quote held
 * statically in MoneyTransferActivity, and builds the password dialog that gates submission.
 * Confirm opens that dialog through ConfirmButtonListener. PasswordSubmitListener checks the
 * password, arms a one-minute timeout on this fragment's Handler and runs TransferSubmitTask,
 * which sends the transfer off the main thread. The handler, password views and alert builder are
 * package-visible so both listeners can reach them, which means onCreateView must have run before
 * either listener fires.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.elvalio.mobiledialer.fonogulf.m_star_23117.R;

public final class MoneyTransferConfirmationFragment extends Fragment
{
	/**
	 * Replaced by a listener each time an alert is shown, so it holds only the latest one.
	 */
	AlertDialog.Builder alertBuilder;
	private Button backButton;
	private Button confirmButton;
	private TextView confirmationMessageView;
	private TextView countryNameView;
	EditText passwordField;
	Dialog passwordDialog;
	private Button okButton;
	TextView errorMessageView;
	private Context context;
	private LinearLayout notificationNumberHolder;
	private LinearLayout smsCostHolder;
	/**
	 * Static so the timeout runnable in PasswordSubmitListener can test whether it is still
	 * showing; it is assigned there, not in this class.
	 */
	public static ProgressDialog progressDialog;
	/**
	 * Carries the one-minute timeout and posts TransferSubmitTask's toast back to the main thread.
	 */
	Handler handler;

	private TextView notificationNumberView;
	private TextView smsCostView;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.money_transfer_confirmation_page_layout, container,
				false);

		// Built with no looper argument inside onCreateView, so it is bound to the main thread and
		// its runnables run there.
		handler = new Handler();
		this.countryNameView = ((TextView) view.findViewById(R.id.country_name));
		this.confirmationMessageView = ((TextView) view.findViewById(R.id.money_transfer_confirmation_message_holder));
		this.transactionTypeView = ((TextView) view.findViewById(R.id.transaction_type));
		this.accountTypeView = ((TextView) view.findViewById(R.id.account_type));
		this.transactionNumberView = ((TextView) view.findViewById(R.id.transaction_number));
		this.amountView = ((TextView) view.findViewById(R.id.amount));
		this.totalCostView = ((TextView) view.findViewById(R.id.total_cost));
		this.smsCostView = ((TextView) view.findViewById(R.id.sms_cost));
		this.smsCostHolder = ((LinearLayout) view.findViewById(R.id.sms_cost_holder));
		this.notificationNumberView = ((TextView) view.findViewById(R.id.notification_number));
		this.notificationNumberHolder = ((LinearLayout) view.findViewById(R.id.notification_number_holder));
		this.confirmButton = ((Button) view.findViewById(R.id.confirm_button));
		confirmButton.setOnClickListener(new ConfirmButtonListener(this));
		this.backButton = ((Button) view.findViewById(R.id.back_button));
		backButton.setOnClickListener(new BackButtonListener(this));

		// Built once per view and then reused. ConfirmButtonListener only shows and resets it, and
		// its fields are looked up through the dialog because they live in its own layout rather
		// than the page's.
		passwordDialog = new Dialog(getActivity(), R.style.ThemeTransparent);
		passwordDialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.money_transfer_password_verfication_layout, null));
		passwordDialog.setCancelable(true);
		passwordDialog.setCanceledOnTouchOutside(true);

		errorMessageView = (TextView) passwordDialog.findViewById(R.id.error_message_holder);
		passwordField = (EditText) passwordDialog.findViewById(R.id.confirmation_password);

		okButton = (Button) passwordDialog.findViewById(R.id.ok_button);
		okButton.setOnClickListener(new PasswordSubmitListener(this));

		this.amountLabelView = ((TextView) view.findViewById(R.id.amount_label));

		this.transactionTypeView.setText(MoneyTransferActivity.transferDetails.transactionType);
		this.accountTypeView.setText(MoneyTransferActivity.transferDetails.accountType);
		this.transactionNumberView.setText(MoneyTransferActivity.transferDetails.transactionNumber);
		this.amountView.setText(MoneyTransferActivity.transferDetails.amount);
		this.totalCostView.setText(MoneyTransferActivity.transferQuote.totalCost);

		// The notification number must be non-null here. When it is empty, both the number row and
		// the SMS cost row are hidden, so the SMS cost appears only together with a notification
		// number.
		if (MoneyTransferActivity.transferDetails.notificationNumber.length() > 0)
		{
			this.notificationNumberView.setText(MoneyTransferActivity.transferDetails.notificationNumber);
			this.smsCostView.setText(MoneyTransferActivity.transferQuote.smsCost);
		}
		else
		{
			this.notificationNumberHolder.setVisibility(View.GONE);
			this.smsCostHolder.setVisibility(View.GONE);
		}
		this.confirmationMessageView.setText(MoneyTransferActivity.transferQuote.confirmationMessage);
		// An unknown country code leaves the country name blank rather than failing.
		this.countryNameView.setText(findCountryName(MoneyTransferActivity.transferDetails.countryCode));
		// For example, if the amount string reads "Amount" and the account currency is "USD", the
		// label becomes "Amount (USD)".
		this.amountLabelView.setText(String.format("%s (%s)", getString(R.string.amount),
				MoneyTransferActivity.moneyService.accountInfo.currency));
		
		context = getActivity();
		return view;
	}

	// The page's timer ends with its page.
	@Override
	public void onDestroyView()
	{
		// Passing null removes every pending runnable and message, including the timeout posted by
		// PasswordSubmitListener.
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	/**
	 * Searches the activity's country list in order and returns the name of the first entry whose
	 * code equals the argument. It returns "" when nothing matches or the list is empty, and it
	 * needs the fragment attached to a MoneyTransferActivity or the cast fails.
	 */
	private String findCountryName(String countryCode)
	{
		// The loop has no condition of its own; the size check below is its only exit apart from a
		// match, and the size is read again on every pass.
		for (int i = 0;; ++i)
		{
			if (i >= ((MoneyTransferActivity) getActivity()).countryList.size())
				return "";
			if (((MoneyTransferActivity) getActivity()).countryList.get(i).getCode().equals(countryCode))
				return ((MoneyTransferActivity) getActivity()).countryList.get(i).getName();
		}
	}

	private TextView transactionTypeView;
	private TextView accountTypeView;
	private TextView transactionNumberView;
	private TextView amountView;
	private TextView totalCostView;
	private TextView amountLabelView;

	/**
	 * A raw AsyncTask whose parameters are ignored and whose result is always null. It reads the
	 * transfer details and credentials from static fields when it runs, so they must still be set
	 * at that point.
	 */
	final class TransferSubmitTask extends AsyncTask
	{

		@Override
		protected final Object doInBackground(Object[] params)
		{
			if (MoneyTransferActivity.moneyService.isConnected())
			{
				// Only sends the request; nothing in this task dismisses the fragment's progress
				// dialog or cancels the pending timeout afterwards.
				TransactionSender.sendTransfer(MoneyTransferActivity.moneyService.getConnection(), MobileMoneyService.userName,
						MobileMoneyService.password, MoneyTransferActivity.transferDetails.countryCode,
						MoneyTransferActivity.transferDetails.transactionType,
						MoneyTransferActivity.transferDetails.accountType,
						MoneyTransferActivity.transferDetails.transactionNumber,
						MoneyTransferActivity.transferDetails.amount,
						MoneyTransferActivity.transferDetails.notificationNumber);
			}
			else
			{
				MobileMoneyService.progressDialog.dismiss();
				
				// A toast must be shown from the main thread, so it is posted through the
				// fragment's handler instead of being shown from this background thread.
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(getActivity(),
								R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

	}
}
