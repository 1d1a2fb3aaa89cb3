/*
 * Turns a cursor into a list with date headers. The constructor walks every row once and formats
 * its time column as a day. It adds a header whenever the day changes, and records two maps:
 * header title by list position, and for each row position the number of headers before it.
 * getCount, getItem and the view-type methods answer from these maps alone.
 */
package com.elvalio.itelmobiledialer.topup;

import android.database.Cursor;
import android.widget.BaseAdapter;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

/**
 * The cursor's rows with a header row before each run of rows of the same day of the section
 * column (a time in milliseconds). Headers are view type 1, rows view type 0.
 */
public abstract class SectionedCursorAdapter extends BaseAdapter {
    protected final Cursor cursor;
    /** For each row's list position, the headers before it: position less offset is its cursor row. */
    protected final HashMap<Integer, Integer> sectionOffsets = new HashMap<>();
    /** The title of each header, by its list position. */
    protected final HashMap<Integer, String> sectionTitles = new HashMap<>();

    public SectionedCursorAdapter(Cursor cursor, String sectionColumnName) {
        this.cursor = cursor;
        // Days are compared as formatted text in the device's locale and time zone, so two rows
        // share a header exactly when this text matches.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy", Locale.getDefault());
        int column = cursor.getColumnIndex(sectionColumnName);
        String last = null;
        int position = 0;
        // Rows must come grouped by day, e.g. sorted by time; a day that comes back after another
        // day gets a second header. The loop leaves the cursor past its last row.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            String title = dateFormat.format(cursor.getLong(column));
            if (!title.equals(last)) sectionTitles.put(position++, title);
            last = title;
            // Rows on days A, A, B give headers at 0 and 3 and rows at 1 and 2 (offset 1) and at 4
            // (offset 2); 4 - 2 gives cursor row 2.
            sectionOffsets.put(position++, sectionTitles.size());
        }
    }

    @Override
    public int getCount() {
        // Rows plus headers; an empty cursor gives 0.
        return sectionOffsets.size() + sectionTitles.size();
    }

    @Override
    public Object getItem(int position) {
        // Header positions give their title; row positions give null.
        return sectionTitles.containsKey(position) ? sectionTitles.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionTitles.containsKey(position) ? 1 : 0;
    }
}
