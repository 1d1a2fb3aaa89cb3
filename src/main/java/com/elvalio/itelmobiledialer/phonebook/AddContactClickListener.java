/*
 * Opens the system's new-contact editor with ACTION_INSERT on the contacts URI. It is started
 * without asking for a result, so nothing comes back to the fragment.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Opens the phone's screen for a new contact.
 */
final class AddContactClickListener implements View.OnClickListener {
    private final ContactsFragment fragment;

    AddContactClickListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.startActivity(new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI));
    }
}
