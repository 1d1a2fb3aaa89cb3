/*
 * Restarts the history fragment's loader 0, dropping its old results, but only while the fragment
 * is still added.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import androidx.loader.app.LoaderManager;

/**
 * Loads the history again.
 */
final class LogUpdateRunnable implements Runnable {
	private final MoneyTransferLogFragment fragment;

	LogUpdateRunnable(MoneyTransferLogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// A posted run can arrive after the fragment was removed, and then there is nothing to
		// reload into.
		if (fragment.isAdded()) LoaderManager.getInstance(fragment).restartLoader(0, null, fragment);
	}
}
