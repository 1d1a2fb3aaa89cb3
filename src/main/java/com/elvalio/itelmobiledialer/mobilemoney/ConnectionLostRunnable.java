/*
 * Cancels, with true, the form's submit task that it was built with; meant to be posted when the
 * connection drops during a quote request.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * The connection went while the quote was asked for: the request is given up.
 */
final class ConnectionLostRunnable implements Runnable {
	private final MoneyTransferInputFragment.SubmitTransferTask task;

	ConnectionLostRunnable(MoneyTransferInputFragment.SubmitTransferTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.cancel(true);
	}
}
