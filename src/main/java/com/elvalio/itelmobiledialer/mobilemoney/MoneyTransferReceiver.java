/*
 * Handles mobile-money broadcasts by action, updating the host MoneyTransferActivity, the input
 * form and static state kept in MoneyTransferActivity, MobileMoneyService and
 * MoneyTransferInputFragment. Results come from fields the service left in
 * MoneyTransferActivity.moneyService; the intent itself is only inspected for its action. A
 * receiver built for the activity keeps that activity. A receiver built for the input form looks
 * the activity up again on each broadcast. The transfer result path records or updates the
 * transaction in the call-log database and then clears the shared request and response state.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.database.TransactionRecord;
import com.elvalio.mobiledialer.fonogulf.m_star_23117.R;

final class MoneyTransferReceiver extends BroadcastReceiver {

	MoneyTransferActivity activity;
	MoneyTransferInputFragment fragment;

	/**
	 * The fragment stays null here, so the activity given at construction is used for every
	 * broadcast.
	 */
	MoneyTransferReceiver(MoneyTransferActivity activity) {
		super();
		this.activity = activity;
	}

	// The form's own receiver: its activity is the one the form is shown in when a broadcast comes.
	MoneyTransferReceiver(MoneyTransferInputFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("LogMobileMoney", "Activity BroadcastReceived for action  : " +   intent.getAction());
		// Re-read on each broadcast so a form receiver always acts on the activity the form is
		// currently attached to.
		if (fragment != null) activity = (MoneyTransferActivity) fragment.getActivity();
		if (intent.getAction().equals("login_success_action")) {
			CallLogDatabase database = CallLogDatabase.getInstance(activity);
			String numbers[] = database.getPendingNumbers();
			// With pending numbers the shared progress dialog is left up and the pending items are
			// shown; otherwise the dialog is dismissed.
			if (numbers.length > 0) {
				activity.showPendingItems(numbers);
			} else {
				MobileMoneyService.progressDialog.dismiss();
			}
			
			// Countries already held by the service are appended to the activity's list, not
			// substituted for it.
			if (MoneyTransferActivity.moneyService.countries != null) {
				activity.countryList.addAll(MoneyTransferActivity.moneyService.countries);
			}

		} else if (intent.getAction().equals("counrty_list_action")) {
			MobileMoneyService.progressDialog.dismiss();
			// An existing list is cleared and refilled in place, so current holders of
			// activity.countryList see the new data; otherwise the service's list is adopted by
			// reference.
			if (activity.countryList != null) {
				activity.countryList.clear();
				activity.countryList.addAll(MoneyTransferActivity.moneyService.countries);
			} else {
				activity.countryList = MoneyTransferActivity.moneyService.countries;
			}
			// Called on both branches so the activity reacts to the refreshed country list.
			activity.onCountryListUpdated();
		} else if (intent.getAction().equals("bank_list_action")) {
			MobileMoneyService.progressDialog.dismiss();
			fragment.populateTransactionTypes();
		} else if (intent.getAction().equals("retry_amount_request_action")) {
			// Every country whose id equals the form's selectedId is selected again, which
			// re-triggers the amount request for it.
			for (int i = 0; i < activity.countryList.size(); i++) {
				if (activity.countryList.get(i).getId() == fragment.selectedId) fragment.selectCountry(i);
			}
		} else if (intent.getAction().equals("amount_action")) {
			MobileMoneyService.progressDialog.dismiss();
			// The form's loaded flag is reset on every amount reply, whatever its code.
			MoneyTransferInputFragment.dataLoaded = false;
			MoneyTransferActivity.amountInfo = MoneyTransferActivity.moneyService.amountResponse;
			// Code "0" means the amount was accepted: the form's own progress dialog is closed and
			// cleared, and the form is reset.
			if ("0".equals(MoneyTransferActivity.amountInfo.code)) {
				if (MoneyTransferInputFragment.progressDialog != null) {
					MoneyTransferInputFragment.progressDialog.dismiss();
					MoneyTransferInputFragment.progressDialog = null;
				}
				activity.resetForm();
			} else {
				// A non-empty server message takes priority over the local code mapping.
				if (MoneyTransferActivity.amountInfo.message.length() > 0) {
					MoneyTransferActivity.showMessage(activity, MoneyTransferActivity.amountInfo.message, false);
				} else {
					String error = "";
					// Codes are mapped to local strings, for example "-8" to the amount-too-low
					// message; any unlisted code, such as "-3", gives the unknown-error message.
					switch (MoneyTransferActivity.amountInfo.code) {
						case "-8":
							error = activity.getString(R.string.amount_is_too_low);
							break;
						case "-9":
							error = activity.getString(R.string.amount_is_too_high);
							break;
						case "-10":
							error = activity.getString(R.string.invalid_amount);
							break;
						case "-2": {
							error = activity.getString(R.string.low_balance);
							break;
						}
						case "-4": {
							error = activity.getString(R.string.agent_low_balance);
							break;
						}
						case "-5":
							error = activity.getString(R.string.agent_rate_not_found);
							break;
						default:
							error = activity.getString(R.string.unknown_error);
							break;

					}
					MoneyTransferActivity.showMessage(activity, error, false);
				}
			}
		} else if (intent.getAction().equals("money_transfer_action")) {
			MobileMoneyService.progressDialog.dismiss();
			// Without both a response and the request, the service is reset and the rest of the
			// cleanup below is skipped.
			if(MoneyTransferActivity.moneyService.transferResponse==null || MoneyTransferActivity.transferRequest==null){
				MoneyTransferActivity.moneyService.reset();
				return;
			}
			if (!MoneyTransferActivity.moneyService.transferResponse.id.equals("")) {
				String suffix = "";
				// If reading the suffix throws, the amount is stored with an empty suffix; for
				// example amount 50 with suffix USD is stored as "50 USD".
				try {
					suffix = MoneyTransferActivity.moneyService.transferInfo.suffix;
				} catch (Exception e) {
					e.printStackTrace();
				}
				TransactionRecord record = new TransactionRecord(
						Integer.parseInt(MoneyTransferActivity.moneyService.transferResponse.id),
						MoneyTransferActivity.transferRequest.number, MoneyTransferActivity.transferRequest.amount + " " + suffix,
						Integer.parseInt(MoneyTransferActivity.moneyService.transferResponse.status), System.currentTimeMillis());

				// A non-empty request number means a new transfer, which is inserted; an empty
				// number means an existing record whose status is updated by id.
				if (!MoneyTransferActivity.transferRequest.number.equals("")) {
					CallLogDatabase.getInstance(activity).insert(record);
				} else {
					CallLogDatabase.getInstance(activity).updateStatus(
							Integer.parseInt(MoneyTransferActivity.moneyService.transferResponse.id),
							Integer.parseInt(MoneyTransferActivity.moneyService.transferResponse.status));
				}
			}
			Log.d("jordan_money", MoneyTransferActivity.moneyService.transferResponse.id + " : " + MoneyTransferActivity.moneyService.transferResponse.status);

			// Status 2 leaves processing and the confirmation dialog untouched; any other status,
			// when the confirmation dialog exists, closes it, clears processing, resets the
			// service and shows the response message.
			if (Integer.parseInt(MoneyTransferActivity.moneyService.transferResponse.status) != 2) {
				if (MoneyTransferConfirmationFragment.progressDialog != null) {
					MoneyTransferConfirmationFragment.progressDialog.dismiss();
					MoneyTransferConfirmationFragment.progressDialog = null;
					MoneyTransferActivity.processing = false;
					MoneyTransferActivity.moneyService.reset();
					MoneyTransferActivity.showMessage(activity, MoneyTransferActivity.moneyService.transferResponse.message, true);
				}
			}

			// The request and service results are cleared after every transfer reply that reaches
			// this point, so the next transfer starts without stale data.
			MoneyTransferActivity.amountInfo.clear();
			MoneyTransferActivity.moneyService.countries = null;
			MoneyTransferActivity.moneyService.transferInfo = null;
			MoneyTransferActivity.moneyService.amountResponse = null;
			MoneyTransferActivity.moneyService.transferResponse = null;
			MoneyTransferActivity.transferRequest.clear();
		} 
	}

}
