/*
 * Runnable posted by TransactionLoadTask when the session stays invalid; it shows a long
 * update-failed toast on the task's activity.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.fonogulf.m_star_23117.R;

final class UpdateFailedRunnable implements Runnable {

	final TransactionLoadTask task;

	UpdateFailedRunnable(TransactionLoadTask task) {
		this.task = task;
	}

	public final void run() {
		Toast.makeText(task.activity, R.string.update_failed_alert, Toast.LENGTH_LONG).show();
	}
}
