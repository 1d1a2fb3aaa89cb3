/*
 * Sends side-index touches to the fragment. On DOWN the touch position is stored in
 * ContactsFragment's shared static fields before scrollToSection is called, and on UP the letter
 * label is hidden. Every event then goes to the fragment's gesture detector.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the side index jumps to the letter under the finger; a drag goes on through the
 * fragment's gesture detector. Lifting the finger hides the letter.
 */
final class SideIndexTouchListener implements View.OnTouchListener {
    private final ContactsFragment fragment;

    SideIndexTouchListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // scrollToSection takes no arguments, so these coordinates, relative to the index
            // view, must be stored before it is called.
            ContactsFragment.indexScrollX = event.getX();
            ContactsFragment.indexScrollY = event.getY();
            fragment.scrollToSection();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            fragment.scrollText.setVisibility(View.INVISIBLE);
        }
        // DOWN and UP also reach the detector, and its result decides whether the touch is
        // consumed.
        return fragment.sideIndexDetector.onTouchEvent(event);
    }
}
