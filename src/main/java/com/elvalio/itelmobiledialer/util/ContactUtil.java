/*
 * Single shared instance that reads one phone number from a picked contact URI.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Reads the phone number of a contact row that the contact picker returned.
 */
public final class ContactUtil {
    private static final ContactUtil INSTANCE = new ContactUtil();

    public static ContactUtil getInstance() {
        return INSTANCE;
    }

    public String getPhoneNumber(Context context, Uri uri) {
        // Only NUMBER is requested, so it is column 0. try-with-resources closes the cursor on
        // every path and skips a null one.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{Phone.NUMBER}, null, null, null)) {
            // Null when the provider gives no cursor or no rows; otherwise the first row's number.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
