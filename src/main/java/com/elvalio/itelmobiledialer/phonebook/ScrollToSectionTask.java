/*
 * Runnable that writes the given letter into the fragment's scrollText; it sets only the text, not
 * its visibility.
 */
package com.elvalio.itelmobiledialer.phonebook;

/**
 * Shows the letter of the section the list jumped to.
 */
final class ScrollToSectionTask implements Runnable {
    private final ContactsFragment fragment;
    private final String letter;

    ScrollToSectionTask(ContactsFragment fragment, String letter) {
        this.fragment = fragment;
        this.letter = letter;
    }

    @Override
    public void run() {
        fragment.scrollText.setText(letter);
    }
}
