/*
 * Builds a loader over the phone's contacts that returns only starred contacts with a non-empty
 * name and a phone number, sorted by name. With a search query in the fragment it uses the filter
 * URI, with the query as its last path segment. Without one it uses the plain contacts URI.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

/**
 * The starred contacts, with the same columns, search, conditions and order as the list of all.
 */
final class FavoritesCursorLoader extends CursorLoader {

    FavoritesCursorLoader(ContactsFragment fragment, Context context) {
        // Uri.encode keeps a slash or space in the query from breaking the path. Both the NOT NULL
        // and the != '' tests are needed, because an empty name is not NULL.
        super(context,
                TextUtils.isEmpty(fragment.searchQuery) ? Contacts.CONTENT_URI
                        : Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, Uri.encode(fragment.searchQuery)),
                new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.LOOKUP_KEY, Contacts.PHOTO_THUMBNAIL_URI},
                "((" + Contacts.DISPLAY_NAME + " NOT NULL) AND (" + Contacts.HAS_PHONE_NUMBER + "=1) AND ("
                        + Contacts.DISPLAY_NAME + " != '' ) AND (" + Contacts.STARRED + "=1))",
                null, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
    }
}
