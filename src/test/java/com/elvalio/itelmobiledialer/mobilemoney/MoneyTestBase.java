/*
 * Each test starts with the mobile money statics cleared, the credentials alice and secret stored,
 * and a new money server on the app's configured port. After each test the server is closed and
 * the service reset. openMoneyTransfer presses the root's money transfer button and builds the
 * activity from the intent the root started. The activity therefore starts from the same intent
 * the app itself produces.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.elvalio.itelmobiledialer.AppTestBase;
import com.elvalio.mobiledialer.fonogulf.m_star_23117.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import moneyserver.MoneyServer;

/** Opens the money transfer screens from the root, with the replacement money server running. */
public abstract class MoneyTestBase extends AppTestBase {
    protected MoneyServer server;
    protected MoneyTransferActivity activity;
    protected ActivityController<MoneyTransferActivity> controller;

    @Before
    public void startServer() throws IOException {
        // MobileMoneyService keeps a static instance. Nulling it by reflection makes each test
        // build a new one rather than reuse one left by an earlier test.
        ReflectionHelpers.setStaticField(MobileMoneyService.class, "instance", null);
        MoneyTransferActivity.processing = MoneyTransferActivity.transactionInProgress = false;
        MoneyTransferActivity.transferRequest.clear();
        MoneyTransferInputFragment.dataLoaded = false;
        // commit, unlike apply, writes the credentials before the call returns, so they are there
        // when the service logs in.
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit()
                .putString("username", "alice").putString("password", "secret").commit();
        server = new MoneyServer(RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.money_server_port),
                MoneyServer.DATA);
    }

    @After
    public void stopServer() throws IOException {
        server.close();
        if (MoneyTransferActivity.moneyService != null) MoneyTransferActivity.moneyService.reset();
    }

    protected MoneyTransferActivity openMoneyTransfer() {
        startRoot();
        root.findViewById(R.id.money_transfer).performClick();
        // setup drives the activity through create, start and resume before it is handed back.
        controller = Robolectric.buildActivity(MoneyTransferActivity.class, shadowOf((android.app.Activity) root).getNextStartedActivity()).setup();
        activity = controller.get();
        return activity;
    }

    protected Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    protected Spinner spinner(int id) {
        return shown().getView().findViewById(id);
    }
}
