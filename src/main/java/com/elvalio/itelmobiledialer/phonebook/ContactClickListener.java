/*
 * Opens the system contact screen for one contact by appending the stored id to
 * Contacts.CONTENT_URI; only the id is kept from the constructor's arguments.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract.Contacts;
import android.view.View;

/**
 * Opens the tapped contact through its contact URI.
 */
final class ContactClickListener implements View.OnClickListener {
    private final long id;

    ContactClickListener(ContactsFragment.ContactCursorAdapter adapter, String name, long id, String photoUri) {
        this.id = id;
    }

    @Override
    public void onClick(View view) {
        // Starts from the view's context, so no fragment is needed; e.g. id 42 becomes
        // Contacts.CONTENT_URI with /42 appended.
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(Contacts.CONTENT_URI, id)));
    }
}
