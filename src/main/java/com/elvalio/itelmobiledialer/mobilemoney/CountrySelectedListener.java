/*
 * Passes the spinner position of a chosen country to the form's selectCountry; clearing the
 * selection does nothing.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

/**
 * A chosen country asks the server for its service and account types.
 */
final class CountrySelectedListener implements AdapterView.OnItemSelectedListener {
	private final MoneyTransferInputFragment fragment;

	CountrySelectedListener(MoneyTransferInputFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Positions at or past the item count are ignored, so an empty spinner never reaches
	 * selectCountry.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Robolectric reports a selection of an empty spinner too.
		if (position < parent.getCount()) fragment.selectCountry(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
