/*
 * Hosts the money transfer fragments in its content view, starting with the history, and wires the
 * shared MobileMoneyService to its handlers and progress dialog. Its static fields hold the
 * transfer under way, so the form, the confirmation page and the receivers share it across
 * fragment changes. In resetForm, a quote goes from transferInfo and amountInfo into
 * transferDetails and transferQuote before the confirmation page shows.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.elvalio.itelmobiledialer.util.BaseActivity;

import java.util.ArrayList;

/**
 * The money transfer screens: the history first, then the form and its confirmation. It holds
 * the transfer under way and receives the quotes and the transfer answers.
 */
public class MoneyTransferActivity extends BaseActivity {
	/**
	 * Static, so fragments and listeners reach the service and the transfer without a reference to
	 * this activity; these values outlive any one activity.
	 */
	static MobileMoneyService moneyService;
	/**
	 * transferDetails and transferQuote are what the confirmation page shows; transferInfo is what
	 * the form filled in.
	 */
	static final MobileMoneyService.TransferInfo transferDetails = new MobileMoneyService.TransferInfo();
	static final MobileMoneyService.TransferInfo transferInfo = new MobileMoneyService.TransferInfo();
	static final MobileMoneyService.TransferQuote transferQuote = new MobileMoneyService.TransferQuote();
	static final MobileMoneyService.TransferResponse transferResult = new MobileMoneyService.TransferResponse();
	static MobileMoneyService.TransferRequest transferRequest = new MobileMoneyService.TransferRequest();
	static MobileMoneyService.AmountResponse amountInfo = new MobileMoneyService.AmountResponse();
	/**
	 * Volatile because they are used across threads: the service's reader thread reads
	 * transactionInProgress, and onTransactionTimeout clears processing.
	 */
	static volatile boolean processing;
	static volatile boolean transactionInProgress;

	ArrayList<Country> countryList = new ArrayList<>();
	/**
	 * Spinner positions of the form's last choices, kept here while the form is replaced.
	 */
	int countryPosition;
	int transactionTypePosition;
	int accountTypePosition;
	/**
	 * The default mark; BackButtonListener sets another value before showing the form, and
	 * openNewTransfer restores this one.
	 */
	String fragmentName = "MoneyTransferReportFragment";
	String pendingAction = "";
	Handler handler;
	private BroadcastReceiver transferReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created on the main thread, so it binds to the main looper, as do the three handlers
		// below; posts from the reader thread therefore run on the main thread.
		handler = new Handler();
		moneyService = MobileMoneyService.getInstance(this);
		// Each new activity replaces the handlers held by the service, so alerts go to the latest
		// one.
		moneyService.alertHandler = new ActivityAlertHandler(this);
		moneyService.toastHandler = new ActivityToastHandler(this);
		moneyService.errorToastHandler = new ActivityErrorToastHandler(this);
		MobileMoneyService.progressDialog = new ProgressDialog(this);
		transferReceiver = new MoneyTransferReceiver(this);
		IntentFilter filter = new IntentFilter("amount_action");
		filter.addAction("money_transfer_action");
		// Receives the quote and transfer broadcasts for the whole life of the activity, paired
		// with the unregister in onDestroy.
		registerReceiver(transferReceiver, filter);
		showFragment(new MoneyTransferLogFragment());
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(transferReceiver);
		super.onDestroy();
	}

	void showFragment(Fragment fragment) {
		// commitNow replaces the fragment before returning, so callers can use the new fragment at
		// once, as openNewTransfer does.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
	}

	void showPendingItems(String[] numbers) {
		new TransactionLoadTask(this, numbers).execute();
	}

	/** A fresh form; logging in brings the countries. */
	void openNewTransfer() {
		// Resets the mark that BackButtonListener set, so the form starts fresh.
		fragmentName = "MoneyTransferReportFragment";
		MoneyTransferInputFragment form = new MoneyTransferInputFragment();
		showFragment(form);
		form.startLoginTask();
	}

	void onCountryListUpdated() {
		Fragment shown = getSupportFragmentManager().findFragmentById(android.R.id.content);
		// A list that comes while the form shows a country keeps it; the first list chooses the first.
		if (shown instanceof MoneyTransferInputFragment) {
			MoneyTransferInputFragment form = (MoneyTransferInputFragment) shown;
			// The spinner reports -1 when nothing is chosen, and Math.max turns that into 0; while
			// any other fragment is shown, the new list is ignored.
			form.populateCountries(Math.max(0, form.countrySpinner.getSelectedItemPosition()));
		}
	}

	/** The quote is accepted: the form is done and its transfer goes to the confirmation page. */
	void resetForm() {
		for (Country country : countryList) {
			// Compares ids as text with the form's country id; with no match, the code from an
			// earlier transfer stays, and with several matches the last one wins.
			if (String.valueOf(country.getId()).equals(transferInfo.countryId)) transferDetails.countryCode = country.getCode();
		}
		transferDetails.transactionType = transferInfo.transactionType;
		transferDetails.accountType = transferInfo.accountType;
		// The form's account number becomes the transaction number of the details.
		transferDetails.transactionNumber = transferInfo.accountNumber;
		transferDetails.amount = transferInfo.amount;
		transferQuote.totalCost = amountInfo.totalCost;
		transferQuote.smsCost = amountInfo.smsCost;
		transferQuote.confirmationMessage = amountInfo.message;
		showFragment(new MoneyTransferConfirmationFragment());
	}

	static void showAlert(Activity activity, String text) {
		new AlertDialog.Builder(activity).setMessage(text).setPositiveButton(android.R.string.yes, null).show();
	}

	/** With backToHistory, OK goes back to the history. */
	static void showMessage(MoneyTransferActivity activity, String text, boolean backToHistory) {
		// Without backToHistory, the button only closes the dialog.
		new AlertDialog.Builder(activity).setMessage(text).setPositiveButton(android.R.string.yes,
				backToHistory ? (dialog, which) -> activity.showFragment(new MoneyTransferLogFragment()) : null).show();
	}

	/**
	 * Each handler carries its activity, so code that posts through it can reach the activity, as
	 * the service does for its login alert.
	 */
	static final class ActivityAlertHandler extends Handler {
		final MoneyTransferActivity activity;

		ActivityAlertHandler(MoneyTransferActivity activity) {
			this.activity = activity;
		}
	}

	static final class ActivityToastHandler extends Handler {
		final MoneyTransferActivity activity;

		ActivityToastHandler(MoneyTransferActivity activity) {
			this.activity = activity;
		}
	}

	static final class ActivityErrorToastHandler extends Handler {
		final MoneyTransferActivity activity;

		ActivityErrorToastHandler(MoneyTransferActivity activity) {
			this.activity = activity;
		}
	}
}
