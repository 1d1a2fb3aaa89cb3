/*
 * Fills or empties the fragment's selected ids from the select-all box, then redraws the rows so
 * their boxes follow.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;
import android.widget.CheckBox;

/**
 * Ticks every call of the list when select-all is ticked, and clears the ticks when it isn't.
 */
final class SelectAllListener implements View.OnClickListener {
	private final CallLogFragment fragment;

	SelectAllListener(CallLogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.selectedIds.clear();
		if (((CheckBox) view).isChecked() && fragment.cursor != null) {
			// moveToPosition returns false once i reaches the row count, which ends the loop; a
			// cursor of 3 rows adds the ids at positions 0, 1 and 2.
			for (int i = 0; fragment.cursor.moveToPosition(i); i++) {
				fragment.selectedIds.add(fragment.cursor.getLong(fragment.cursor.getColumnIndex("_id")));
			}
		}
		fragment.adapter.notifyDataSetChanged();
	}
}
