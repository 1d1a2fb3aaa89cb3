/*
 * Loads the transaction history cursor from the app's own database on the loader's background
 * thread.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;

/**
 * The transfers of the history, newest first.
 */
final class TransactionLogLoader extends CursorLoader {

	TransactionLogLoader(MoneyTransferLogFragment fragment, Context context) {
		super(context);
	}

	@Override
	public Cursor loadInBackground() {
		Cursor cursor = CallLogDatabase.getInstance(getContext()).getTransactions();
		// getCount makes the cursor run its query now, off the main thread, rather than on its
		// first read in the UI.
		cursor.getCount();
		return cursor;
	}
}
