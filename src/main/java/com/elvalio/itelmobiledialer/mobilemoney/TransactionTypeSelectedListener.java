/*
 * Reloads the account-type choices whenever a transaction type is picked, using the entry at the
 * same index in the fragment's transactionTypes list.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

/**
 * The account types follow the chosen transaction type.
 */
final class TransactionTypeSelectedListener implements AdapterView.OnItemSelectedListener {
	private final MoneyTransferInputFragment fragment;

	TransactionTypeSelectedListener(MoneyTransferInputFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or past the adapter's count are ignored; transactionTypes is read at the
		// spinner's index.
		if (position < parent.getCount()) fragment.loadAccountTypes(fragment.transactionTypes.get(position));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
