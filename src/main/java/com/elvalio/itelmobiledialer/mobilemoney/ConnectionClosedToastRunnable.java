/*
 * Runnable that, when run, shows a short toast with the connection-closed message on the activity
 * held by the given toast handler.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.fonogulf.m_star_23117.R;

final class ConnectionClosedToastRunnable implements Runnable {

    final MoneyTransferActivity.ActivityToastHandler owner;

    ConnectionClosedToastRunnable(MoneyTransferActivity.ActivityToastHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void run() { Toast.makeText(owner.activity, R.string.connection_closed_alert, Toast.LENGTH_SHORT).show(); }
}
