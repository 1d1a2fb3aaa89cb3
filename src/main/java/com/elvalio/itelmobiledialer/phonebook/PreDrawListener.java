/*
 * Shows or hides the side index before a draw, depending on whether the adapter has rows. The
 * shared needsReload flag limits this to the first draw after the flag is set.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Before the first draw after a load, shows the side index only when the list has contacts.
 */
final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private final ContactsFragment fragment;

    PreDrawListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreDraw() {
        if (ContactsFragment.needsReload) {
            // Cleared first, so later draws skip the check until the flag is set again.
            ContactsFragment.needsReload = false;
            fragment.sideIndex.setVisibility(fragment.adapter.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
        // Returning true lets every draw go ahead.
        return true;
    }
}
