/*
 * Loads the presence rows from the app's own database on the loader's background thread.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;

/**
 * The contacts' presence rows that the app's database keeps.
 */
final class PresenceCursorLoader extends CursorLoader {
    PresenceCursorLoader(ContactsFragment fragment, Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = CallLogDatabase.getInstance(getContext()).getPresence();
        // getCount makes the cursor run its query here, off the main thread, instead of on first
        // read.
        cursor.getCount();
        return cursor;
    }
}
