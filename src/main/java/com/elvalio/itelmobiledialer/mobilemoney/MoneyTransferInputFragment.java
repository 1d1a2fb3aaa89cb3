/*
 * Collects the inputs for a mobile money transfer: country, transaction type, account type, amount
 * and phone numbers. It then sends the requests through the host MoneyTransferActivity's static
 * moneyService connection. Country names come from the activity's countryList, and choosing a
 * country starts AmountRequestTask, which sends a bank list request. Transaction and account types
 * are read from moneyService.serviceData as two parallel lists. Each request runs on its own
 * AsyncTask, and the tasks share the static MobileMoneyService.progressDialog, each replacing the
 * one already showing. Spinner positions are saved on the activity before submitting, so that
 * coming back from the confirm fragment (confirmMode) can restore them.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.mobiledialer.fonogulf.m_star_23117.R;

import java.util.ArrayList;

public final class MoneyTransferInputFragment extends Fragment {

	private ScrollView inputScrollView;

	LinearLayout accountNumberHolder;
	private LinearLayout notificationNumberHolder;

	Spinner countrySpinner;
	ArrayAdapter<String> countryAdapter;

	Spinner transactionTypeSpinner;
	private ArrayAdapter<String> transactionTypeAdapter;

	private Spinner accountTypeSpinner;
	private ArrayAdapter<String> accountTypeAdapter;

	private Button submitButton;

	TextView amountLabel;

	EditText amount;
	EditText notificationNumber;

	EditText transactionNumber;
	private ImageButton contactPicker;
	private ImageButton notificationContactPicker;

	private ArrayList<String> countryNames;
	ArrayList<String> transactionTypes;
	private ArrayList<String> accountTypes;

	ArrayList<String> serviceTypes;
	ArrayList<ArrayList<String>> serviceTypeAccounts;
	private ArrayList<Integer> accountTypeIds;

	AlertDialog.Builder alertBuilder;


	private Handler handler;
	public static ProgressDialog progressDialog;
	/**
	 * One receiver instance, holding this fragment, is registered in onResume and unregistered in
	 * onPause, so broadcasts reach it only while the fragment is resumed.
	 */
	private BroadcastReceiver connectionReceiver = new MoneyTransferReceiver(this);


	/**
	 * Written by LoginTask on its background thread and read by SubmitTransferTask on the UI
	 * thread; volatile makes the write visible across threads, and static makes it outlive this
	 * fragment instance.
	 */
	public static volatile boolean dataLoaded = false;
	boolean dataRequested;
	private boolean pendingRefresh;
	boolean isActive;
	int pendingPosition;
	int selectedId = 0;
	private int transactionTypeIndex = 0;
	private int accountTypeIndex = 0;
	/**
	 * accountNumberValue and pin are copied into transferInfo on submit; a null pin is sent as an
	 * empty string.
	 */
	String accountNumberValue = "";
	String reference = "";
	String pin = "";
	int savedIndex;
	/**
	 * While true, the populate methods select the positions saved on the activity instead of
	 * position 0; selectCountry clears it as soon as a different country is picked.
	 */
	boolean confirmMode = false;
	String sourceFragment;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set here so the first onResume after creation fills the spinners; onPause clears it
		// again.
		isActive = true;

		// Needs a MoneyTransferActivity host, since the cast fails otherwise; fragmentName is read
		// once, so the mode is fixed for this fragment instance.
		sourceFragment = ((MoneyTransferActivity) getActivity()).fragmentName;
		confirmMode = "MoneyTransferConfirmFragment".equals(sourceFragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.money_transfer_input_layout, container, false);

		// The adapters below wrap these same list objects, so methods refresh a spinner by
		// clearing and refilling its list and then calling notifyDataSetChanged, never by
		// replacing the list.
		countryNames = new ArrayList<>();
		transactionTypes = new ArrayList<>();
		accountTypes = new ArrayList<>();
		accountTypeIds = new ArrayList<>();
		serviceTypes = new ArrayList<>();
		serviceTypeAccounts = new ArrayList<>();

		inputScrollView = (ScrollView) view.findViewById(R.id.input_holder);

		accountNumberHolder = (LinearLayout) view.findViewById(R.id.account_number_holder);
		notificationNumberHolder = (LinearLayout) view.findViewById(R.id.notification_number_holder);


		contactPicker = (ImageButton) view.findViewById(R.id.contact_picker);
		contactPicker.setOnClickListener(new ContactPickerClickListener(this));

		notificationContactPicker = (ImageButton) view.findViewById(R.id.notification_contact_picker);
		notificationContactPicker.setOnClickListener(new NotificationContactPickerClickListener(this));

		amountLabel = (TextView) view.findViewById(R.id.amount_label);

		transactionNumber = (EditText) view.findViewById(R.id.transaction_number);
		amount = (EditText) view.findViewById(R.id.amount);
		notificationNumber = (EditText) view.findViewById(R.id.notification_number);


		countrySpinner = (Spinner) view.findViewById(R.id.country_name);
		countrySpinner.setOnItemSelectedListener(new CountrySelectedListener(this));
		countryAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, countryNames);

		countrySpinner.setAdapter(countryAdapter);


		transactionTypeSpinner = (Spinner) view.findViewById(R.id.transaction_type);
		transactionTypeAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, transactionTypes);
		transactionTypeSpinner.setAdapter(transactionTypeAdapter);

		accountTypeSpinner = (Spinner) view.findViewById(R.id.account_type);
		accountTypeAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, accountTypes);
		accountTypeSpinner.setAdapter(accountTypeAdapter);

		transactionTypeSpinner.setOnItemSelectedListener(new TransactionTypeSelectedListener(this));


		submitButton = (Button) view.findViewById(R.id.submit_button);
		submitButton.setOnClickListener(new SubmitClickListener(this));

		return view;
	}

	@Override
	public void onResume() {

		super.onResume();

		// Created during resume on the main thread; SubmitTransferTask posts
		// ConnectionLostRunnable through it from the background thread.
		handler = new Handler();

		IntentFilter filter = new IntentFilter();
		filter.addAction("bank_list_action");
		filter.addAction("counrty_list_action");
		filter.addAction("login_success_action");
		filter.addAction("retry_amount_request_action");

		// Registered on every resume and unregistered in onPause. The catch there ignores the
		// IllegalArgumentException thrown when the receiver is not currently registered.
		getActivity().registerReceiver(connectionReceiver, filter);

		// After a pause has cleared isActive, the next resume only sets the flag back and keeps
		// the current views and selections as they are.
		if (isActive) {
			populateCountries(0);

			// Coming back from the report screen starts a new transfer, so the id, indexes, stored
			// strings and all three text fields are reset.
			if (sourceFragment.equals("MoneyTransferReportFragment")){
				selectedId = 0;
				transactionTypeIndex = 0;
				accountTypeIndex = 0;
				accountNumberValue = "";
				reference = "";
				pin = "";
				transactionNumber.setText("");
				amount.setText("");
				notificationNumber.setText("");
			}
			else if (sourceFragment.equals("MoneyTransferConfirmFragment")){
				// From the confirm screen, the transaction and account spinners are also restored;
				// the return skips nothing else, since it is the last step.
				populateTransactionTypes();
				return;
			}
		}
		else {
			isActive = true;
		}
	}

	@Override
	public void onPause() {

		super.onPause();

		isActive = false;

		try {
			getActivity().unregisterReceiver(connectionReceiver);
		}
		catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Rebuilds the country names in countryList order, so a spinner position equals an index into
	 * countryList, which selectCountry relies on.
	 */
	void populateCountries(int aPosition) {
		countryNames.clear();

		for (int i = 0; i < ((MoneyTransferActivity) getActivity()).countryList.size(); i++) {
			countryNames.add(((MoneyTransferActivity) getActivity()).countryList.get(i).getName());
		}

		countryAdapter.notifyDataSetChanged();

		int selection = 0;

		// In confirmMode the caller's position is ignored and the position saved by the last
		// submit is used, e.g. countryPosition 2 reselects the third country.
		if(confirmMode){
			selection = ((MoneyTransferActivity) getActivity()).countryPosition;
		}
		else {
			selection = aPosition;
		}

		countrySpinner.setSelection(selection);
	}

	/**
	 * Fills the transaction types from the service data and clears the account types, then selects
	 * a type and loads the accounts for it.
	 */
	final void populateTransactionTypes() {

		transactionTypes.clear();
		accountTypes.clear();
		accountTypeIds.clear();

		// serviceTypes is reassigned to the service's own list here; that is harmless because no
		// adapter is bound to it, as the transaction spinner is backed by the separate
		// transactionTypes copy.
		serviceTypes = MoneyTransferActivity.moneyService.serviceData.serviceTypes;

		if (serviceTypes != null && serviceTypes.size() > 0){
			for (int i = 0; i < serviceTypes.size(); i++) {
				transactionTypes.add(serviceTypes.get(i));
			}
		}


		transactionTypeAdapter.notifyDataSetChanged();
		accountTypeAdapter.notifyDataSetChanged();

		int selection = 0;

		if(confirmMode){
			selection = ((MoneyTransferActivity) getActivity()).transactionTypePosition;
		}

		transactionTypeSpinner.setSelection(selection);

		// Indexing with selection needs the service to have at least as many types as selection +
		// 1, e.g. a saved transactionTypePosition of 3 needs four types.
		loadAccountTypes(serviceTypes.get(selection));
	}

	/**
	 * Finds the index of serviceType in serviceTypes and shows the account list at the same index
	 * of the parallel accountTypes list. For example, types ["A","B"] with accounts
	 * [["x"],["y","z"]] and serviceType "B" give index 1 and show "y" and "z".
	 */
	void loadAccountTypes(String serviceType){

		accountTypes.clear();
		accountTypeIds.clear();

		serviceTypes = MoneyTransferActivity.moneyService.serviceData.serviceTypes;

		serviceTypeAccounts = MoneyTransferActivity.moneyService.serviceData.accountTypes;

		int serviceTypeIndex = -1;

		for (int i = 0; i < serviceTypes.size(); i++) {
			if(serviceTypes.get(i).equals(serviceType)){
				serviceTypeIndex = i;
				break;
			}
		}

		// An unknown type leaves the account list cleared, shows a toast and returns before the
		// adapter refresh and the selection.
		if (serviceTypeIndex == -1){
			Toast.makeText(getActivity(), R.string.no_service_type_found, Toast.LENGTH_SHORT).show();
			return;
		}

		// A null or empty outer list shows no accounts; otherwise it must have an entry at
		// serviceTypeIndex.
		if (serviceTypeAccounts != null && serviceTypeAccounts.size() > 0){

			ArrayList<String> thisServiceAccounts = serviceTypeAccounts.get(serviceTypeIndex);

			if (thisServiceAccounts.size() > 0){

				for (int i = 0; i < thisServiceAccounts.size(); i++) {
					accountTypes.add(thisServiceAccounts.get(i));
				}

			}
		}

		accountTypeAdapter.notifyDataSetChanged();

		int selection = 0;

		// accountTypePosition is used without a range check, so it must fit the account list of
		// the selected type.
		if(confirmMode){
			selection = ((MoneyTransferActivity) getActivity()).accountTypePosition;
		}

		accountTypeSpinner.setSelection(selection);
	}

	/**
	 * A new task is created on each call, because an AsyncTask instance can be executed only once.
	 */
	public final void submitTransfer() {
		new SubmitTransferTask().execute();
	}

	// Remembers the id of the chosen country and requests its data from the server
	void selectCountry(int position) {
		selectedId = ((MoneyTransferActivity) getActivity()).countryList.get(position).getId();
		// Stays true only while the picked position equals the saved countryPosition; once another
		// country is chosen it becomes false and nothing here sets it back.
		confirmMode &= position == ((MoneyTransferActivity) getActivity()).countryPosition;
		new AmountRequestTask().execute();
	}

	void startLoginTask() {
		new LoginTask().execute();
	}

	final class SubmitTransferTask extends AsyncTask {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			// Once LoginTask has set dataLoaded, no progress dialog is opened or dismissed here on
			// submit.
			if (MobileMoneyService.progressDialog != null && MobileMoneyService.progressDialog.isShowing() && !dataLoaded) {
				MobileMoneyService.progressDialog.dismiss();
			}

			if (!dataLoaded) {
				MobileMoneyService.progressDialog = ProgressDialog.show(getActivity(),
						getString(R.string.getting_data),
						getString(R.string.please_wait));
				MobileMoneyService.progressDialog.setCancelable(true);
			}

			((MoneyTransferActivity) getActivity()).countryPosition = countrySpinner.getSelectedItemPosition();
			// transaction type
			((MoneyTransferActivity) getActivity()).transactionTypePosition = transactionTypeSpinner.getSelectedItemPosition();
			// account type
			((MoneyTransferActivity) getActivity()).accountTypePosition = accountTypeSpinner.getSelectedItemPosition();
		}

		@Override
		protected Object doInBackground(Object[] params) {

			// Unlike the other two tasks, no reconnect is tried here; the string result makes
			// onPostExecute show the connection alert.
			if (!MoneyTransferActivity.moneyService.isConnected()) {

				return "NOT_CONNECTED";
			}

			if (MoneyTransferActivity.moneyService.isConnected()) {

				if (MoneyTransferActivity.transferResult != null) {

					MoneyTransferActivity.transferResult.clear();

				}

				if (MoneyTransferActivity.transferInfo != null) {
					MoneyTransferActivity.transferInfo.clear();

					// transferInfo gets new values only when both type spinners have a selection;
					// otherwise it stays cleared and no request is sent.
					if (transactionTypeSpinner.getSelectedItem() != null && accountTypeSpinner.getSelectedItem() != null){
						MoneyTransferActivity.transferInfo.countryId = selectedId + "";
						MoneyTransferActivity.transferInfo.accountType = accountTypeSpinner.getSelectedItem().toString();
						MoneyTransferActivity.transferInfo.transactionType = transactionTypeSpinner.getSelectedItem().toString();
						MoneyTransferActivity.transferInfo.amount = amount.getText().toString();
						MoneyTransferActivity.transferInfo.accountNumber = accountNumberValue;
						MoneyTransferActivity.transferInfo.pin = pin;

					}

				}

				if (transactionTypeSpinner.getSelectedItem() != null && accountTypeSpinner.getSelectedItem() != null){

					// A null pin is replaced by an empty string so that the request always carries
					// a value.
					if (pin!=null){
						TransactionSender.sendTransferRequest(MoneyTransferActivity.moneyService.getConnection(),
								MobileMoneyService.userName, MobileMoneyService.password,
								selectedId+"",
								transactionTypeSpinner.getSelectedItem().toString(),
								accountTypeSpinner.getSelectedItem().toString(),
								amount.getText().toString(),
								pin
						);
					}
					else {
						TransactionSender.sendTransferRequest(MoneyTransferActivity.moneyService.getConnection(),
								MobileMoneyService.userName, MobileMoneyService.password,
								selectedId+"",
								transactionTypeSpinner.getSelectedItem().toString(),
								accountTypeSpinner.getSelectedItem().toString(),
								amount.getText().toString(),
								""
						);
					}

				}

			}
			else {
				MobileMoneyService.progressDialog.dismiss();
				handler.post(new ConnectionLostRunnable(this));
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object o) {

			// The result is either null or "NOT_CONNECTED", so the cast cannot fail, and the
			// equals call below is written so that a null result does not throw.
			final String sErrorCode = (String) o;

			super.onPostExecute(sErrorCode);

			if ("NOT_CONNECTED".equals(sErrorCode)) {

				if (MobileMoneyService.progressDialog != null && MobileMoneyService.progressDialog.isShowing()) {
					MobileMoneyService.progressDialog.dismiss();
				}

				alertBuilder = new AlertDialog.Builder(getActivity())
						.setMessage(getString(R.string.connection_closed_alert))
						.setPositiveButton(android.R.string.yes, new ConnectionAlertClickListener(MoneyTransferInputFragment.this));

				alertBuilder.show();
			}
		}
	}

	private final class AmountRequestTask extends AsyncTask {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			// Any dialog already showing is dismissed before a new one is assigned, so the static
			// field always refers to the dialog that is currently visible.
			if (MobileMoneyService.progressDialog != null && MobileMoneyService.progressDialog.isShowing()) {
				MobileMoneyService.progressDialog.dismiss();
			}

			MobileMoneyService.progressDialog = ProgressDialog.show(getActivity(),
					getString(R.string.getting_data),
					getString(R.string.please_wait));
			MobileMoneyService.progressDialog.setCancelable(true);

			// Records that a bank list was asked for; the flag is set even if the request is later
			// skipped or the connection fails.
			dataRequested = true;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// One reconnect attempt is made; if it fails, the else branch below dismisses the
			// dialog and reports "NOT_CONNECTED".
			if (!MoneyTransferActivity.moneyService.isConnected()) {
				Log.v("Jalen", "not connected");
				MoneyTransferActivity.moneyService.connect();
			}

			if (MoneyTransferActivity.moneyService.isConnected()) {
				// An id of 0, which is the reset value after the report screen, sends no request,
				// but the progress dialog opened in onPreExecute stays up.
				if (selectedId > 0) {
					Log.v("Jalen", "requesting.." + selectedId);

					TransactionSender.sendBankListRequest(MoneyTransferActivity.moneyService.getConnection(),
							MobileMoneyService.userName, MobileMoneyService.password, selectedId + "");
				}
			}
			else {
				MobileMoneyService.progressDialog.dismiss();
				return "NOT_CONNECTED";
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object o) {
			final String sErrorCode = (String) o;
			super.onPostExecute(sErrorCode);

			if (sErrorCode != null && sErrorCode.equals("NOT_CONNECTED")) {

				if (MobileMoneyService.progressDialog != null && MobileMoneyService.progressDialog.isShowing()) {
					MobileMoneyService.progressDialog.dismiss();
				}

				alertBuilder = new AlertDialog.Builder(getActivity())
						.setMessage(getString(R.string.connection_closed_alert))
						.setPositiveButton(android.R.string.yes, new ConnectionAlertClickListener(MoneyTransferInputFragment.this));

				alertBuilder.show();
			}
		}
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, final Intent data) {

		// Cancelled picks are ignored.
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {

				// number picked for the transaction number field
				case 12321:
					String result = ContactUtil.getInstance().getPhoneNumber(getActivity().getApplicationContext(), data.getData());
					if (result != null) {
						// Keeps only the digits of the picked number, e.g. "+1 234-56" becomes
						// "123456".
						result = result.replaceAll("\\D", "");
						transactionNumber.setText(result);
					}
					break;

				// number picked for the notification number field
				case 12323:
					result = ContactUtil.getInstance().getPhoneNumber(getActivity().getApplicationContext(), data.getData());
					if (result != null) {
						result = result.replaceAll("\\D", "");
						notificationNumber.setText(result);
					}
					break;
			}
		}
	}

	private final class LoginTask extends AsyncTask {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			if (MobileMoneyService.progressDialog != null && MobileMoneyService.progressDialog.isShowing()) {
				MobileMoneyService.progressDialog.dismiss();
			}

			MobileMoneyService.progressDialog = ProgressDialog.show(getActivity(),
					getString(R.string.getting_data),
					getString(R.string.please_wait));
			MobileMoneyService.progressDialog.setCancelable(true);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// Connects unconditionally, even when a connection may already be open, and then logs
			// in over the resulting connection.
			MoneyTransferActivity.moneyService.connect();

			if (MoneyTransferActivity.moneyService.isConnected()) {


				// Set before the login request is sent, so later submits skip their progress
				// dialog whether or not the login then succeeds.
				dataLoaded = true;

				TransactionSender.sendLoginRequest(MoneyTransferActivity.moneyService.getConnection(),
						MobileMoneyService.userName, MobileMoneyService.password);
			}
			else {

				return "NOT_CONNECTED";
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object o) {

			final String sErrorCode = (String) o;

			super.onPostExecute(sErrorCode);

			if ("NOT_CONNECTED".equals(sErrorCode)) {

				if (MobileMoneyService.progressDialog != null && MobileMoneyService.progressDialog.isShowing()) {
					MobileMoneyService.progressDialog.dismiss();
				}

				alertBuilder = new AlertDialog.Builder(getActivity())
						.setMessage(getString(R.string.connection_closed_alert))
						.setPositiveButton(android.R.string.yes, new ConnectionAlertClickListener(MoneyTransferInputFragment.this));
				alertBuilder.show();
			}
		}
	}
}
