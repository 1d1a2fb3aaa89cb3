/*
 * Opens the system contact picker limited to phone-number rows, so the chosen row's URI comes back
 * to the input fragment's result handler under request code 12323.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;

/**
 * Picks a contact's phone number for the notification number.
 */
final class NotificationContactPickerClickListener implements View.OnClickListener {
	private final MoneyTransferInputFragment fragment;

	NotificationContactPickerClickListener(MoneyTransferInputFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		// Phone.CONTENT_URI points the picker at phone data rows, so the returned URI names a row
		// that has a NUMBER column.
		fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, Phone.CONTENT_URI), 12323);
	}
}
