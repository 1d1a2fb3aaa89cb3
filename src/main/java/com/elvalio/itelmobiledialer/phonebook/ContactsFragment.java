/*
 * Shows the device's phone contacts in a list with letter headers, a draggable side index and a
 * text search. Two loaders feed it. Loader 0 gives the contact rows, either from the contacts
 * provider filtered by searchQuery or from FavoritesCursorLoader for the favorite type. Loader 1
 * fills presenceMap with presence rows keyed by id. onLoadFinished swaps loader 0's cursor into
 * ContactCursorAdapter and rebuilds sectionIndex, which both the side index view and
 * scrollToSection read. The views are looked up in onActivityCreated, so onResume, onPause,
 * hideKeyboard and the listeners all depend on it having run first.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.elvalio.itelmobiledialer.model.ContactPresence;
import com.elvalio.itelmobiledialer.customview.CustomLinearLayout;
import com.elvalio.itelmobiledialer.util.ImageUtil;
import com.elvalio.itelmobiledialer.util.SectionScrollListener;
import com.elvalio.mobiledialer.fonogulf.m_star_23117.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Serves two loader ids through one set of callbacks: id 0 is the contact list and any other id is
 * the presence data.
 */
public final class ContactsFragment extends ListFragment implements LoaderManager.LoaderCallbacks {
    private static final String LOG_TAG = "ContactsFragment";
    /**
     * Running drag offsets on the side index, built up by SideIndexScrollListener. Being static,
     * they are shared by every instance, including the all and favorite pages.
     */
    static float indexScrollX;
    static float indexScrollY;
    static float gestureScrollX;
    static float gestureScrollY;
    /**
     * Set in onCreateView and read by ContactCursorAdapter's constructor and the gesture
     * detectors, so onCreateView must run before onActivityCreated creates them.
     */
    static Context appContext;
    SearchView searchView;
    /**
     * Holds null rather than an empty string when there is no filter, so searchText's checks treat
     * cleared text and no text alike.
     */
    String searchQuery;
    EditText searchInput = null;
    GestureDetector sideIndexDetector;
    ContactCursorAdapter adapter;
    public static boolean needsReload = true;
    private View rootView = null;
    public ContactType contactType = ContactType.all;
    private ListView contactList = null;
    TextView scrollText = null;
    CustomLinearLayout sideIndex = null;
    private RelativeLayout mainWindow = null;
    private ViewTreeObserver viewTreeObserver = null;
    View loadingView = null;
    private Handler handler = null;
    /**
     * Each entry is an Object[] whose element 0 is the section letter (cast to String) and whose
     * element 1 is the list position of that section's first row (parsed as an int).
     */
    private ArrayList<Object[]> sectionIndex = null;
    private SectionScrollListener sectionScrollListener;
    private Bundle savedState;
    private boolean isFirstLoad = true;
    private static boolean hasPendingSearch;
    /**
     * Keyed by the presence row's int _id widened to long. Writes happen under a lock on the map
     * itself.
     */
    private HashMap<Long, ContactPresence> presenceMap = null;
    /**
     * Rebuilt each time loader 0 is created for the all type, and passed to the CursorLoader as
     * its column list.
     */
    private String[] projection;
    private ImageButton addContactButton = null;

    /**
     * The type is only stored in a field. onCreateLoader reads it when loader 0 is created, so set it before
     * that loader starts.
     */
    public static ContactsFragment newInstance(ContactType type) {
        ContactsFragment fragment = new ContactsFragment();
        fragment.contactType = type;
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context is kept, so the static field holds no reference to an activity.
        appContext = inflater.getContext().getApplicationContext();
        this.rootView = inflater.inflate(R.layout.phonebook_contacts, container, false);
        return this.rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.savedState = savedInstanceState;
        // The adapter starts without a cursor. Rows only appear once onLoadFinished swaps in
        // loader 0's result.
        this.adapter = new ContactCursorAdapter();
        setListAdapter(this.adapter);
        needsReload = true;
        this.handler = new Handler();
        // rootView comes from the inflate in onCreateView, so that method must run
        // before this one.
        mainWindow = rootView.findViewById(R.id.main_window);
        searchInput = rootView.findViewById(R.id.searchText);
        searchInput.addTextChangedListener(new SearchTextWatcher());
        addContactButton = rootView.findViewById(R.id.add_contact);
        addContactButton.requestFocus();
        addContactButton.setOnClickListener(new AddContactClickListener(this));
        scrollText = rootView.findViewById(R.id.scroll_text);
        scrollText.setVisibility(View.INVISIBLE);
        viewTreeObserver = mainWindow.getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(new PreDrawListener(this));
        contactList = rootView.findViewById(android.R.id.list);
        // The scroll listener is handed the same adapter that backs the list.
        sectionScrollListener = new SectionScrollListener(adapter);
        contactList.setOnScrollListener(sectionScrollListener);
        sideIndex = rootView.findViewById(R.id.side_index);
        // This detector's SideIndexScrollListener turns drags on the side index into offsets and
        // calls scrollToSection.
        sideIndexDetector = new GestureDetector(appContext, new SideIndexScrollListener());

        sideIndex.setOnTouchListener(new SideIndexTouchListener(this));
        new GestureDetector(appContext, new ScrollOffsetListener());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        savedState = savedInstanceState;

        // This key must match the one written in onSaveInstanceState exactly, or the flag silently falls
        // back to false.
        if (savedInstanceState != null) isFirstLoad = savedInstanceState.getBoolean("fisrtLoad");
        // Loader 0 does not use presenceMap, so it can start before the map exists.
        LoaderManager.getInstance(this).initLoader(0, null, this);
        presenceMap = new HashMap<>();
        // Loader 1's results are written into presenceMap, so the map is created before this
        // loader is started.
        LoaderManager.getInstance(this).initLoader(1, null, this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        needsReload = true;
        // Focus goes to the main window and the keyboard is dismissed each time the page returns.
        mainWindow.requestFocus();
        scrollText.setVisibility(View.INVISIBLE);
        hideKeyboard();
    }

    @Override
    public final void onPause() {
        super.onPause();
        scrollText.setVisibility(View.INVISIBLE);
        hideKeyboard();
    }

    /**
     * Empty text becomes null. The loader restarts only when the query actually changes, and the
     * method always returns true. For example, typing "ab" and then "ab" again restarts once.
     * Going from "ab" to "" sets searchQuery to null and reloads with the plain contacts URI.
     * Clearing an already empty box does nothing.
     */
    public final boolean searchText(final String newText) {
        Log.i(LOG_TAG, "searchText() new text: " + newText);

        String query = newText;
        if (TextUtils.isEmpty(query)) {
            query = null;
        }

        if (searchQuery == null && query == null) {
            return true;
        }
        if (searchQuery != null && searchQuery.equals(query)) {
            return true;
        }
        searchQuery = query;
        // Going through the loader manager again lets onCreateLoader rebuild the URI from the new searchQuery.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
        return true;
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> cursorLoader;
        if (id == 0) {
            if (contactType == ContactType.favorite) {
                cursorLoader = new FavoritesCursorLoader(this, getActivity());
            } else {
                Uri baseUri;
                projection = new String[]{Contacts._ID, Contacts.DISPLAY_NAME,
                        Contacts.LOOKUP_KEY, Contacts.PHOTO_THUMBNAIL_URI};

                // With a query, the encoded text is appended to the provider's filter URI, and the
                // provider matches it against contact names.
                if (!TextUtils.isEmpty(searchQuery)) {
                    baseUri = Uri.withAppendedPath(
                            Contacts.CONTENT_FILTER_URI, Uri.encode(searchQuery));
                } else {
                    baseUri = Contacts.CONTENT_URI;
                }
                // Keeps only contacts with a display name that is neither null nor empty and with
                // HAS_PHONE_NUMBER equal to 1.
                String conditions = "((" + ContactsContract.Contacts.DISPLAY_NAME + " NOT NULL) AND (" + ContactsContract.Contacts.HAS_PHONE_NUMBER + '=' + '1' + ") AND (" + ContactsContract.Contacts.DISPLAY_NAME + " != '" + "" + "' ))";
                // Sorting by display name with localized collation groups names by first letter.
                // isFirstInSection and the section index both depend on this order.
                cursorLoader = new CursorLoader(getActivity(), baseUri, projection, conditions, null, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
            }
        } else {
            cursorLoader = new PresenceCursorLoader(this, getActivity());
        }
        return cursorLoader;
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        if (loader.getId() == 0) {
            this.adapter.swapCursor(cursor);
            needsReload = true;
            if (cursor != null) {
                // The index is rebuilt from each new cursor, so after a search the side index only
                // offers sections that are present. A null cursor leaves the previous index in
                // place.
                sectionIndex = CustomLinearLayout.createIndex(cursor, ContactsContract.Contacts.DISPLAY_NAME);
                sideIndex.setIndex(sectionIndex);
                scrollText.setVisibility(View.GONE);
            }
        } else if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    ContactPresence status = new ContactPresence();
                    status.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    status.number = cursor.getString(cursor.getColumnIndex("number"));
                    status.presenceState = cursor.getInt(cursor.getColumnIndex("presencestate"));
                    status.presenceNote = cursor.getString(cursor.getColumnIndex("presencenote"));
                    synchronized (presenceMap) {
                        // Rows are only added or replaced here. A later row with the same id
                        // overwrites the earlier one, and the map is emptied only in
                        // onLoaderReset.
                        presenceMap.put((long) status.id, status);
                    }
                } while (cursor.moveToNext());
            }
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        // When loader 0 resets, the adapter drops its cursor. When any other loader resets, the
        // presence entries are cleared.
        if (loader.getId() == 0) this.adapter.swapCursor(null);
        else presenceMap.clear();
    }

    /**
     * Each section gets an equal slice of the side index's height. With a height of 520 px and 26
     * sections, each slice is 20 px. An indexScrollY of 130 gives 6.5, which truncates to 6, the
     * seventh section. Out-of-range results are clamped to the first or last section. It does
     * nothing while the index is missing or empty.
     */
    public final void scrollToSection() {
        if (sectionIndex == null || sectionIndex.size() <= 0) return;

        int itemPosition = (int) ((double) indexScrollY / ((double) sideIndex.getHeight() / (double) sectionIndex.size()));

        if (itemPosition >= sectionIndex.size()) {
            itemPosition = sectionIndex.size() - 1;
            Log.d("itemPosition converted", String.valueOf(itemPosition));
        }
        if (itemPosition < 0) {
            itemPosition = 0;
            Log.d("itemPosition converted", String.valueOf(itemPosition));
        }
        Log.d("Index Item Position", String.valueOf(itemPosition));

        Object[] section = sectionIndex.get(itemPosition);
        final String letter = (String) section[0];
        scrollText.setVisibility(View.VISIBLE);
        // The letter is handed to a task posted on the handler, so that work runs on a later pass
        // of the main thread's queue.
        handler.post(new ScrollToSectionTask(this, letter));
        // The position is parsed through toString, so it is read the same way whether it was
        // stored as a number or as text. A negative value becomes 0.
        int sectionPosition = Integer.parseInt(section[1].toString());
        if (sectionPosition < 0) sectionPosition = 0;
        getListView().setSelection(sectionPosition);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uses the search field's window token, so it needs onActivityCreated to have run and the
     * fragment to be attached to an activity.
     */
    private void hideKeyboard() {
        ((InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key is read back in onCreate and must stay identical.
        outState.putBoolean("fisrtLoad", isFirstLoad);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.contact, menu);

        MenuItem searchItem = menu.findItem(R.id.app_bar_search);
        final SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Reset first so that, if the menu has no search item, setUserVisibleHint does not act on
        // a view left over from an earlier menu.
        searchView = null;
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }

        if (searchView != null) {
            // Assumes current activity is the searchable activity
            searchView.findViewById(com.karumi.dexter.R.id.search_button);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setIconifiedByDefault(true);
            searchView.setOnQueryTextListener(new SearchQueryListener(this));
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.add_contact) {
            final Intent myIntent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
            startActivity(myIntent);
            return true;
        }
        return false;
    }

    @Override
    public final void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (searchView != null && !visible) searchView.setQuery("", true);
    }

    /**
     * Chooses which cursor loader onCreateLoader builds for id 0.
     */
    public enum ContactType {
        all,
        favorite
    }

    // Classes belong to this fragment

    static final class ContactRowHolder {
        /**
         * Filled once by newView and stored as the row's tag, so bindView reuses these views
         * instead of looking them up again.
         */
        TextView headerLabel;
        TextView nameView;
        ImageView photoView;
        ImageView callFreeIcon;
        boolean showHeader;
        LinearLayout headLayout;
        LinearLayout contentLayout;
    }

    final class ContactCursorAdapter extends CursorAdapter {
        private HashMap<Long, Bitmap> thumbnailCache = new HashMap<>();


        public ContactCursorAdapter() {
            // Starts with a null cursor and no automatic requery. It reads the static appContext,
            // so onCreateView must already have run.
            super(appContext, null, false);
        }

        /**
         * Compares the current row's name with the previous row's. It returns true when there is
         * no previous row or the previous name is null or empty. It also returns true when the
         * current name starts with a letter that differs, ignoring case, from the previous name's
         * first character. For example, "Bob" after "Adam" is true and "Anna" after "Adam" is
         * false. A name starting with a digit after "Zoe" is false, because only letters can open
         * a new section after the first row.
         */
        private static boolean isFirstInSection(Cursor cursor) {
            int cursorPosition = cursor.getPosition();
            String contactName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
            String headerName = "";
            if (cursor.moveToPosition(cursorPosition - 1)) {
                headerName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
            }
            // The cursor must be put back on its original row, because the caller goes on reading
            // this row's columns from the same cursor.
            cursor.moveToPosition(cursorPosition);
            if (headerName == null) headerName = "";
            return headerName.equalsIgnoreCase("") || (Character.isLetter(contactName.toUpperCase(Locale.ENGLISH).charAt(0)) && !contactName.toUpperCase(Locale.ENGLISH).substring(0, 1).equalsIgnoreCase(headerName.toUpperCase(Locale.ENGLISH).substring(0, 1)));
        }

        @Override
        public final void bindView(View view, Context context, Cursor cursor) {
            if (cursor == null) return;
            final ContactRowHolder holder = (ContactRowHolder) view.getTag();
            holder.showHeader = isFirstInSection(cursor);
            String contactName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
            if (!TextUtils.isEmpty(contactName)) {
                if (holder.showHeader) {
                    holder.headLayout.setVisibility(View.VISIBLE);
                    if (Character.isLetter(contactName.charAt(0))) {
                        holder.headerLabel.setText(contactName.substring(0, 1).toUpperCase());
                    } else holder.headerLabel.setText("#");
                } else holder.headLayout.setVisibility(View.GONE);
            }

            holder.nameView.setText(contactName);

            final String uriString = cursor.getString(cursor.getColumnIndex(Contacts.PHOTO_THUMBNAIL_URI));
            long contactId = cursor.getLong(cursor.getColumnIndex(Contacts._ID));

            if (TextUtils.isEmpty(uriString)) {
                ImageUtil.loadContactImage(ContactsFragment.this.getActivity(), null, holder.photoView, contactName);
            } else {
                ImageUtil.loadContactImage(ContactsFragment.this.getActivity(), uriString, holder.photoView, contactName);
            }

            // A new listener is created on each bind, capturing this row's name, id and photo URI,
            // so a reused view acts on the contact it currently shows.
            holder.contentLayout.setOnClickListener(new ContactClickListener(this, contactName, contactId, uriString));
            view.setOnTouchListener(new RowTouchListener(this));
        }


        @Override
        public final View newView(Context context, Cursor cursor, ViewGroup parent) {
            final LayoutInflater inflater = ContactsFragment.this.getLayoutInflater();
            View newView = inflater.inflate(R.layout.phonebook_contact_row, null);

            // activate item
            int rowBackgroundId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                    ? R.drawable.phonebook_list_background_activated
                    : R.drawable.phonebook_list_background;
            newView.setBackgroundResource(rowBackgroundId);

            ContactRowHolder holder = new ContactRowHolder();
            holder.nameView = newView.findViewById(R.id.tvName);
            holder.callFreeIcon = newView.findViewById(R.id.callfree);
            holder.photoView = newView.findViewById(R.id.contact_image);
            holder.headerLabel = newView.findViewById(R.id.header);
            holder.contentLayout = newView.findViewById(R.id.content);
            holder.headLayout = newView.findViewById(R.id.head);
            // CursorAdapter calls bindView right after newView, and bindView sets this flag again
            // for the bound row.
            holder.showHeader = isFirstInSection(cursor);

            newView.setTag(holder);

            return newView;
        }

        @Override
        public final boolean areAllItemsEnabled() {
            return false;
        }

    }

    /**
     * GestureDetector reports distance as the previous position minus the current one, so
     * subtracting it adds up the finger's movement. Dragging down by 30 px gives a distanceY of
     * -30 and raises indexScrollY by 30. The list only jumps while both offsets are zero or more.
     */
    final class SideIndexScrollListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            indexScrollX -= distanceX;
            indexScrollY = indexScrollY - distanceY;
            if (indexScrollX >= 0 && indexScrollY >= 0) {
                scrollToSection();
            }
            // The floating letter is hidden once either event in the scroll is a finger lift.
            if (e1.getAction() == MotionEvent.ACTION_UP || e2.getAction() == MotionEvent.ACTION_UP) {
                scrollText.setVisibility(View.INVISIBLE);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public final boolean onDown(MotionEvent e) {
            return true;
        }
    }

    /**
     * Adds up scroll distances into gestureScrollX and gestureScrollY in the same way
     * SideIndexScrollListener does.
     */
    final class ScrollOffsetListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            gestureScrollX = gestureScrollX - distanceX;
            gestureScrollY = gestureScrollY - distanceY;
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public final boolean onDown(MotionEvent e) {
            return true;
        }
    }

    /**
     * Each edit sends the whole current text to searchText, whose equality checks stop repeated
     * values from reloading the list.
     */
    private final class SearchTextWatcher implements TextWatcher {

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            searchText(searchInput.getText().toString());
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
        }
    }

}
