/*
 * Tests the phone book tab's two contact pages, All and Favourites, built from six fake contacts
 * and one presence row. Pages are reached through the pager adapter. rows renders every adapter
 * position to collect header letters and names, checking that each row has a photo drawable.
 * Searches, the side letter index and row taps are driven directly on the fragments, and tests
 * wait for the loaders to deliver new counts.
 */
package com.elvalio.itelmobiledialer.phonebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.ContactsContract.Contacts;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import com.elvalio.itelmobiledialer.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

public class PhoneBookTest extends AppTestBase {
    private PhoneBookActivity phoneBook;

    @Before
    public void openPhoneBook() {
        // Each row gives an id, name, number, a flag and a photo; the flag is set for Alice and
        // Bob, the two names the favourites page lists.
        contacts = new Object[][]{{1, "Carol", "0733000004", 0, null}, {2, "7 Eleven", "0744000005", 0, null},
                {3, "Alice", "0711000001", 1, null}, {4, "andrew", "0711000002", 0, null},
                {5, "Bob", "0722000003", 1, null}, {6, "9 Lives", "0755000006", 0, null}};
        // A presence entry for contact 3, Alice, which presenceMap should hold later.
        database().execSQL("INSERT INTO presence VALUES (3, '0711000001', 1, 'In a meeting')");
        startRoot();
        phoneBook = openTab("phonebook");
        // 6 contacts on All, and the 2 flagged ones on Favourites.
        waitFor(() -> page(0).adapter.getCount() == 6 && page(1).adapter.getCount() == 2);
    }

    private ContactsFragment page(int index) {
        return (ContactsFragment) phoneBook.pagerAdapter.getItem(index);
    }

    /** The rows' names, with the header before a row that has one: "[A]Alice". */
    private String rows(ContactsFragment page) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < page.adapter.getCount(); i++) {
            View row = page.adapter.getView(i, null, page.getListView());
            ContactsFragment.ContactRowHolder holder = (ContactsFragment.ContactRowHolder) row.getTag();
            if (holder.headLayout.getVisibility() == View.VISIBLE) shown.append('[').append(holder.headerLabel.getText()).append(']');
            shown.append(holder.nameView.getText()).append(' ');
            assertNotNull(holder.photoView.getDrawable());
        }
        return shown.toString().trim();
    }

    @Test
    public void tabsAndPagerFollowEachOther() {
        assertEquals("Contacts", phoneBook.getSupportActionBar().getTitle());
        assertEquals("All", phoneBook.allTabLabel.getText().toString());
        assertEquals("Favourites", phoneBook.favoritesTabLabel.getText().toString());
        assertEquals(View.GONE, phoneBook.favoritesTab.getCustomView().findViewById(
                com.elvalio.mobiledialer.fonogulf.m_star_23117.R.id.tvTabBadge).getVisibility());
        phoneBook.favoritesTab.select();
        assertEquals(1, phoneBook.viewPager.getCurrentItem());
        phoneBook.viewPager.setCurrentItem(0);
        assertEquals(0, phoneBook.tabLayout.getSelectedTabPosition());
    }

    @Test
    public void allListsNamedContactsWithLetterHeaders() {
        // Names starting with a digit share the "#" header and sort before the letters. Ordering
        // ignores case, so "Alice" and "andrew" share one A header.
        assertEquals("[#]7 Eleven 9 Lives [A]Alice andrew [B]Bob [C]Carol", rows(page(0)));
    }

    @Test
    public void favouritesListsStarredContacts() {
        assertEquals("[A]Alice [B]Bob", rows(page(1)));
    }

    @Test
    public void searchNarrowsTheListAndClearingShowsAll() {
        EditText search = page(0).searchInput;
        search.setText("al");
        // "al" matches only Alice.
        waitFor(() -> page(0).adapter.getCount() == 1);
        assertEquals("[A]Alice", rows(page(0)));
        search.setText("");
        waitFor(() -> page(0).adapter.getCount() == 6);

        // A listener built on the favourites page filters that page alone.
        new SearchQueryListener(page(1)).onQueryTextChange("bo");
        waitFor(() -> page(1).adapter.getCount() == 1);
        assertEquals("[B]Bob", rows(page(1)));
    }

    @Test
    public void searchTextIgnoresAnUnchangedQuery() {
        ContactsFragment all = page(0);
        Object loader = LoaderManager.getInstance(all).getLoader(0);
        // An empty query equals the one the page started with, so no new loader is made. "an"
        // replaces the loader once, and repeating it leaves that loader in place.
        all.searchText("");
        assertSame(loader, LoaderManager.getInstance(all).getLoader(0));
        all.searchText("an");
        loader = LoaderManager.getInstance(all).getLoader(0);
        all.searchText("an");
        assertSame(loader, LoaderManager.getInstance(all).getLoader(0));
    }

    @Test
    public void sideIndexJumpsToTheTouchedLetter() {
        ContactsFragment all = page(0);
        // Four entries: #, A, B and C.
        assertEquals(4, all.sideIndex.getChildCount());
        assertEquals("B", ((TextView) all.sideIndex.getChildAt(2)).getText().toString());
        // 2.5 quarters of the height falls in the middle of the third entry, B. With rows 7
        // Eleven, 9 Lives, Alice, andrew, Bob, the first B row is position 4.
        float y = all.sideIndex.getHeight() * 2.5f / 4;
        long now = SystemClock.uptimeMillis();
        all.sideIndex.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        idle();
        assertEquals("B", all.scrollText.getText().toString());
        assertEquals(View.VISIBLE, all.scrollText.getVisibility());
        assertEquals(4, all.getListView().getSelectedItemPosition());
    }

    @Test
    public void scrollToSectionClampsToTheFirstAndLastLetter() {
        ContactsFragment all = page(0);
        // Three times the index height lies below the last letter and −40 above the first; both
        // clamp to the ends, C and #.
        ContactsFragment.indexScrollY = all.sideIndex.getHeight() * 3;
        all.scrollToSection();
        idle();
        assertEquals("C", all.scrollText.getText().toString());
        ContactsFragment.indexScrollY = -40;
        all.scrollToSection();
        idle();
        assertEquals("#", all.scrollText.getText().toString());
    }

    @Test
    public void addContactOpensTheInsertScreen() {
        page(0).getView().findViewById(com.elvalio.mobiledialer.fonogulf.m_star_23117.R.id.add_contact).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, started.getAction());
        assertEquals(Contacts.CONTENT_URI, started.getData());
    }

    @Test
    public void tappingARowOpensThatContact() {
        // Favourites row 1 is Bob, contact id 5, so the view intent points at contacts/5.
        View row = page(1).adapter.getView(1, null, page(1).getListView());
        ((ContactsFragment.ContactRowHolder) row.getTag()).contentLayout.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("content://com.android.contacts/contacts/5", started.getDataString());
    }

    @Test
    public void presenceRowsFillThePresenceMap() {
        // presenceMap is private and read by reflection. It fills only after the loader delivers,
        // hence the wait, and it is keyed by contact id as a Long.
        Map<Long, ?> presence = ReflectionHelpers.getField(page(0), "presenceMap");
        waitFor(() -> presence.size() == 1);
        assertEquals("In a meeting", ((com.elvalio.itelmobiledialer.model.ContactPresence) presence.get(3L)).presenceNote);
    }

    @Test
    public void backGoesToTheRoot() {
        // Back from the phone book finishes the root activity, not just the tab.
        phoneBook.onBackPressed();
        assertTrue(root.isFinishing());
    }
}
