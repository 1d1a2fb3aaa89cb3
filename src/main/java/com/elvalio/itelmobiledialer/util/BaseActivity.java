/*
 * Base for the app's AppCompat activities. The Up arrow in the action bar takes the same path as
 * the back key, so screens need no handling of their own for android.R.id.home.
 */
package com.elvalio.itelmobiledialer.util;

import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's AppCompat screens, whose action bar's home item goes back like the back key.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Other items go to the normal menu handling.
        return super.onOptionsItemSelected(item);
    }
}
