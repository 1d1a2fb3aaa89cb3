/*
 * Highlights a row while it is pressed and lets the event go on.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a row as activated while the finger is on it; the touch goes on to the row's click.
 */
final class RowTouchListener implements View.OnTouchListener {
    RowTouchListener(ContactsFragment.ContactCursorAdapter adapter) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        // Activated only during DOWN and MOVE; UP, CANCEL and any other action clear it, so a
        // cancelled drag leaves no row lit.
        view.setActivated(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE);
        // Returning false leaves the event unconsumed, so the row's click listener still fires.
        return false;
    }
}
