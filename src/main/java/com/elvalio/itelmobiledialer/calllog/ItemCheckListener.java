/*
 * Adds a row's call id to the fragment's selected ids when that row's box is ticked, and removes
 * it when the box is cleared.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Keeps the fragment's selected ids in step with the tick of a row's box.
 */
final class ItemCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final CallLogFragment.CallLogAdapter adapter;

	ItemCheckListener(CallLogFragment.CallLogAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onCheckedChanged(CompoundButton box, boolean checked) {
		// Climbs from the box through its parents to the first view tagged with a ViewHolder,
		// which is the row, because the box itself carries no id.
		View row = box;
		while (!(row.getTag() instanceof CallLogFragment.ViewHolder)) row = (View) row.getParent();
		Long id = ((CallLogFragment.ViewHolder) row.getTag()).id;
		// Removing first and adding back only when ticked leaves at most one copy of the id,
		// whatever the earlier state.
		adapter.fragment.selectedIds.remove(id);
		if (checked) adapter.fragment.selectedIds.add(id);
	}
}
