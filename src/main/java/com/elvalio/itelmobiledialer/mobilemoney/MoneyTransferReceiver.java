package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.database.TransactionRecord;
import com.elvalio.mobiledialer.fonogulf.m_star_23117.R;

/**
 * Routes the service broadcasts for the activity by action string; any other action is only
 * logged.
 */
final class MoneyTransferReceiver extends BroadcastReceiver {

	final MoneyTransferActivity activity;

	MoneyTransferReceiver(MoneyTransferActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("LogMobileMoney", "Activity BroadcastReceived for action  : " +   intent.getAction());
		if (intent.getAction().equals("login_success_action")) {
			CallLogDatabase database = CallLogDatabase.getInstance(activity);
			String numbers[] = database.getPendingNumbers();
			// With nothing pending, the shared progress dialog is dismissed here.
			if (numbers.length > 0) {
				activity. showPendingItems(numbers);
			} else {
				MobileMoneyService.progressDialog.dismiss();
			}
			
			// On login, countries are appended to the activity's list, not replacing it.
			if (MoneyTransferActivity.service.countries != null) {
				activity.countries.addAll(MoneyTransferActivity.service.countries);
			}

		} else if (intent.getAction().equals("counrty_list_action")) {
			MobileMoneyService.progressDialog.dismiss();
			// An existing list is cleared and refilled in place, so current holders of
			// activity.countries see the new data; otherwise the service's list is adopted by
			// reference.
			if (activity.countries != null) {
				activity.countries.clear();
				activity.countries.addAll(MoneyTransferActivity.service.countries);
			} else {
				activity.countries = MoneyTransferActivity.service.countries;
			}
			activity.onCountryListUpdated();
		} else if (intent.getAction().equals("amount_action")) {
			MobileMoneyService.progressDialog.dismiss();
			MoneyTransferInputFragment.dataLoaded = false;
			MoneyTransferActivity.amountInfo = MoneyTransferActivity.service.amountResponse;
			// Code "0" means the amount was accepted. The input dialog is dismissed and nulled so
			// it is not dismissed twice, and then the form is reset.
			if ("0".equals(MoneyTransferActivity.amountInfo.code)) {
				if (MoneyTransferInputFragment.progressDialog != null) {
					MoneyTransferInputFragment.progressDialog.dismiss();
					MoneyTransferInputFragment.progressDialog = null;
				}
				activity.resetForm();
			} else {
				// A server message takes precedence. Only an empty message is replaced by a local
				// string chosen from the code, and unlisted codes fall back to unknown_error.
				if (MoneyTransferActivity.amountInfo.message.length() > 0) {
					MoneyTransferActivity.showMessage(activity, MoneyTransferActivity.amountInfo.message, false);
				} else {
					String error = "";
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
			// Without both a response and a request nothing is recorded; service state is reset
			// and the cleanup below is skipped.
			if(MoneyTransferActivity.service.transferResponse==null || MoneyTransferActivity.transferRequest==null){
				MoneyTransferActivity.service.reset();
				return;
			}
			if (!MoneyTransferActivity.service.transferResponse.id.equals("")) {
				String suffix = "";
				// If reading transferInfo.suffix throws, the suffix stays "".
				try {
					suffix = MoneyTransferActivity.service.transferInfo.suffix;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The id and status pass through Integer.parseInt, so non-numeric values throw
				// NumberFormatException.
				TransactionRecord record = new TransactionRecord(
						Integer.parseInt(MoneyTransferActivity.service.transferResponse.id + ""),
						MoneyTransferActivity.transferRequest.number, MoneyTransferActivity.transferRequest.name + " " + suffix,
						Integer.parseInt(MoneyTransferActivity.service.transferResponse.status), System.currentTimeMillis());

				// A request with a number inserts a new row; an empty number instead updates the
				// status of the existing row with this id.
				if (!MoneyTransferActivity.transferRequest.number.equals("")) {
					CallLogDatabase.getInstance(activity).insert(record);
				} else {
					CallLogDatabase.getInstance(activity).updateStatus(
							Integer.parseInt(MoneyTransferActivity.service.transferResponse.id + ""),
							Integer.parseInt(MoneyTransferActivity.service.transferResponse.status));
				}
			}
			Log.d("jordan_money", MoneyTransferActivity.service.transferResponse.id + " : " + MoneyTransferActivity.service.transferResponse.status);

			// Status 2 keeps the confirmation dialog open and processing set. Any other status
			// ends processing, but only while that dialog is non-null.
			if (Integer.parseInt(MoneyTransferActivity.service.transferResponse.status) != 2) {
				if (MoneyTransferConfirmationFragment.progressDialog != null) {
					MoneyTransferConfirmationFragment.progressDialog.dismiss();
					MoneyTransferConfirmationFragment.progressDialog = null;
					MoneyTransferActivity.processing = false;
					MoneyTransferActivity.service.reset();
					MoneyTransferActivity.showMessage(activity, MoneyTransferActivity.service.transferResponse.message, true);
				}
			}

			// Per-transfer state is cleared on every path past the null check, whatever the
			// status.
			MoneyTransferActivity.amountInfo.clear();
			MoneyTransferActivity.service.countries = null;
			MoneyTransferActivity.service.transferInfo = null;
			MoneyTransferActivity.service.amountResponse = null;
			MoneyTransferActivity.service.transferResponse = null;
			MoneyTransferActivity.transferRequest.clear();
		} 
	}

}
