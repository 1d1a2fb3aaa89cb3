/*
 * Runnable that, when run, passes the connection-closed string to MoneyTransferActivity.showAlert,
 * reading the activity from the given alert handler both as the alert's host and to resolve the
 * string.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import com.elvalio.mobiledialer.fonogulf.m_star_23117.R;

final class ConnectionClosedAlertRunnable implements Runnable {

    final MoneyTransferActivity.ActivityAlertHandler activityRef;

    ConnectionClosedAlertRunnable(MoneyTransferActivity.ActivityAlertHandler activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public final void run() {
        MoneyTransferActivity.showAlert(
                activityRef.activity,
                activityRef.activity.getString(R.string.connection_closed_alert)
        );
    }
}
