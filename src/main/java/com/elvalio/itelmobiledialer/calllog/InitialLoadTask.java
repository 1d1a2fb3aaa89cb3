/*
 * Starts loader 0 of the fragment, or reconnects to it, with the fragment as its callbacks.
 */
package com.elvalio.itelmobiledialer.calllog;

import androidx.loader.app.LoaderManager;

/**
 * Starts the fragment's call log loader.
 */
final class InitialLoadTask implements Runnable {
	private final CallLogFragment fragment;

	InitialLoadTask(CallLogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// initLoader reuses an existing loader with id 0 instead of starting a new one, so running
		// the task twice does not reload.
		LoaderManager.getInstance(fragment).initLoader(0, null, fragment);
	}
}
