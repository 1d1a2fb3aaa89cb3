/*
 * Keeps two static maps from phone number to contact name and to photo thumbnail address. load
 * fills them from the system contacts store, and other screens read them.
 */
package com.elvalio.itelmobiledialer.contact;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Names and photos of the phone's contacts by phone number, for the call log and the money
 * transfer history.
 */
public final class ContactCache {
    /**
     * Concurrent maps are used because load writes them on a worker thread while screens read them
     * on the main thread; keys are the numbers exactly as the contacts store holds them.
     */
    public static final Map<String, String> nameByNumber = new ConcurrentHashMap<>();
    public static final Map<String, String> imagePathByNumber = new ConcurrentHashMap<>();

    private ContactCache() {
    }

    /**
     * Reads every phone number of the contacts store, then tells the screens with the local
     * broadcast CONTACT_LOADED_INTENT_FILTER. Runs off the main thread.
     */
    public static void load(Context context) {
        String[] projection = {Phone.NUMBER, Phone.DISPLAY_NAME, Phone.PHOTO_THUMBNAIL_URI};
        try (Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, projection, null, null, null)) {
            // A null cursor from the resolver skips the loop, yet the broadcast below is still
            // sent.
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(0);
                if (number == null) continue;
                // Only non-null names and paths are stored, which a ConcurrentHashMap requires;
                // when two contacts share a number, the later row wins.
                if (cursor.getString(1) != null) nameByNumber.put(number, cursor.getString(1));
                if (cursor.getString(2) != null) imagePathByNumber.put(number, cursor.getString(2));
            }
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("CONTACT_LOADED_INTENT_FILTER"));
    }
}
