/*
 * Sends both the submitted text and every edit to fragment.searchText, so the list filters as the
 * user types. Its return value tells the search view whether the event was handled.
 */
package com.elvalio.itelmobiledialer.phonebook;

import androidx.appcompat.widget.SearchView;

/**
 * Text of the toolbar's search view narrows the contact list.
 */
final class SearchQueryListener implements SearchView.OnQueryTextListener {
    private final ContactsFragment fragment;

    SearchQueryListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return fragment.searchText(query);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return fragment.searchText(newText);
    }
}
