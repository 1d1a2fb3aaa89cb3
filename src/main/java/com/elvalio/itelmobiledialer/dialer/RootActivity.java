/*
 * Builds the app's tab host with the dialer, call log and phone book activities as tabs, and opens
 * the money transfer activity from a button. It also starts filling the contact cache on a worker
 * thread. Child screens move the root through showDialer and onChildBackPressed.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.contact.ContactCache;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookActivity;
import com.elvalio.itelmobiledialer.util.DurationFormatter;
import com.elvalio.mobiledialer.fonogulf.m_star_23117.R;

/**
 * The start: tabs for the dialer, the call log and the phone book, and a button that opens the
 * money transfer screens. It fills the contact cache from the phone's contacts.
 */
public class RootActivity extends TabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root_main);
        DurationFormatter.apply(this);
        TabHost tabHost = getTabHost();
        // Tabs are indexed in the order they are added, so the dialer is tab 0, which showDialer
        // relies on.
        addTab(tabHost, "dialer", R.string.dialer, ITelMobileDialerGUI.class);
        addTab(tabHost, "calllog", R.string.call_log, CallLogActivity.class);
        addTab(tabHost, "phonebook", R.string.contacts, PhoneBookActivity.class);
        findViewById(R.id.money_transfer).setOnClickListener(
                view -> startActivity(new Intent(this, MoneyTransferActivity.class)));
        // The contacts query runs on a plain thread so onCreate does not wait for it, and the
        // cache's broadcast tells the screens when it ends; a new thread starts each time the
        // activity is created.
        new Thread(() -> ContactCache.load(getApplicationContext())).start();
    }

    private void addTab(TabHost tabHost, String tag, int label, Class<?> activity) {
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(label)).setContent(new Intent(this, activity)));
    }

    public void showDialer() {
        getTabHost().setCurrentTab(0);
    }

    /** A child's back key closes the app as the root's own back key does. */
    public void onChildBackPressed() {
        onBackPressed();
    }
}
