/*
 * Builds the contact list's side index. createIndex scans a cursor for the first row of each
 * initial letter, and setIndex turns that index into centered letters of equal height stacked in
 * the vertical layout.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The side index of the contact list: one letter a section, top to bottom, sharing the height.
 */
public final class CustomLinearLayout extends LinearLayout {

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * One {letter, position of its first row} for each run of rows whose names start with the same
     * letter; names that start with no letter go under "#". The cursor is put back where it was.
     */
    public static ArrayList<Object[]> createIndex(Cursor cursor, String column) {
        ArrayList<Object[]> index = new ArrayList<>();
        // The position is saved here and restored at the end, so the caller's cursor is left where
        // it was.
        int saved = cursor.getPosition();
        int nameColumn = cursor.getColumnIndex(column);
        String last = null;
        // A section starts only where the letter changes from one row to the next, so the cursor
        // should be sorted by the column, or the same letter can appear twice. For example,
        // "anna", "Bob", "bert", "7up" and null give A at 0, B at 1 and # at 3. An empty cursor
        // gives an empty list.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            String name = cursor.getString(nameColumn);
            char first = name == null || name.isEmpty() ? '#' : name.charAt(0);
            // Locale.ENGLISH keeps the upper-casing independent of the device language.
            String letter = Character.isLetter(first) ? String.valueOf(first).toUpperCase(Locale.ENGLISH) : "#";
            if (!letter.equals(last)) index.add(new Object[]{letter, cursor.getPosition()});
            last = letter;
        }
        cursor.moveToPosition(saved);
        return index;
    }

    public void setIndex(ArrayList<Object[]> index) {
        removeAllViews();
        for (Object[] section : index) {
            TextView letter = new TextView(getContext());
            letter.setText((String) section[0]);
            letter.setGravity(Gravity.CENTER);
            // A height of 0 with weight 1 gives every letter the same share of the layout's
            // height; the row positions in the index are not used here.
            addView(letter, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }
}
