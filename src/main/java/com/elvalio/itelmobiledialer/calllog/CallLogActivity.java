/*
 * Puts one call log fragment of the "all" type into the activity's content view.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.os.Bundle;

import com.elvalio.itelmobiledialer.util.BaseActivity;

/**
 * The root's call log tab: shows the whole call log.
 */
public class CallLogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment it already had, so adding it
        // only on a fresh start keeps a single copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, CallLogFragment.newInstance(CallLogFragment.CallLogType.all))
                    .commit();
        }
    }
}
