/*
 * Shows the call log as a paged list of rows grouped under day headers, and lets the user delete
 * one entry or a chosen set. Loader 0 feeds cursors to CallLogAdapter through onLoadFinished.
 * Binding the last loaded row restarts that loader, and onLoadFinished then restores the scroll
 * position that bindView recorded. The options menu, the select-all header and each row's checkbox
 * all follow the shared selectionMode flag and selectedIds list, and resetSelectionMode clears
 * both after a delete or on resume. Row names and photos come from ContactCache lookups by phone
 * number.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.contact.ContactCache;
import com.elvalio.itelmobiledialer.util.DurationFormatter;
import com.elvalio.itelmobiledialer.util.ImageUtil;
import com.elvalio.mobiledialer.fonogulf.m_star_23117.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class CallLogFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor>, OnClickListener {

	private ListView listView = null;
	private Handler handler = null;
	CallLogAdapter adapter;
	private LinearLayout selectAllHeader;
	/**
	 * Index of the first visible row, recorded on every bind so a reload can put the list back
	 * where it was.
	 */
	private int savedFirstVisiblePosition = 0;
	/**
	 * Starts at 1 and grows by one each time a load returns a different item count.
	 */
	int page = 1;
	/**
	 * Row count of a full page: a reload is only asked for when the cursor holds at least this
	 * many rows.
	 */
	private final int pageSize = 50;
	private BroadcastReceiver contactReceiver = new ContactLoadedReceiver(this);
	int itemCount = 0;
	/**
	 * Item count of the last load that grew, so the next load can tell whether it brought new
	 * rows.
	 */
	private int lastItemCount = 0;
	/**
	 * Pixel offset of the top child, paired with savedFirstVisiblePosition for
	 * setSelectionFromTop.
	 */
	private int savedFirstVisibleTop = 0;
	/**
	 * Set when a load returns no new rows, which stops bindView from asking for another page.
	 */
	private boolean endReached = false;
	CheckBox selectAllCheckBox;
	/**
	 * Holds the _id values of the rows ticked in selection mode; bindView checks each row's box
	 * against it.
	 */
	ArrayList<Long> selectedIds = null;
	private boolean loaded = false;
	Cursor cursor = null;
	private static Bundle savedState;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle bundle) {
		savedState = bundle;
		rootView = (ViewGroup) inflater.inflate(
				R.layout.calllog_main, null);

		Button takeActionButton = (Button) rootView.findViewById(R.id.take_action);
		takeActionButton.setOnClickListener(this);

		selectAllHeader = (LinearLayout) rootView.findViewById(R.id.select_all_header);
		selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.edit_option_select_all);
		selectAllCheckBox.setOnClickListener(new SelectAllListener(this));

		selectedIds = new ArrayList<Long>();

		handler = new Handler();
		listView = (ListView) rootView.findViewById(R.id.list_call_logs);
		adapter = new CallLogAdapter();
		listView.setAdapter(adapter);
		registerForContextMenu(listView);

		// Posted rather than run at once, so it runs on a later pass of the main thread, after
		// this method has returned the view.
		handler.post(new InitialLoadTask(this ));

		// Paired with the unregisterReceiver call in onDestroy; the receiver is built with this
		// fragment.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				contactReceiver, new IntentFilter(
						"CONTACT_LOADED_INTENT_FILTER"));
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		savedState = savedInstanceState;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater mi = getActivity().getMenuInflater();
		mi.inflate(R.menu.context_menu_edit_options, menu);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.delete_item:
				// For a CursorAdapter the menu info's id is the row's _id column, so the delete
				// goes by database key, not list position.
				AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
				if (info != null) {
					long id = info.id;
					CallLogDatabase.getInstance(getActivity())
							.deleteCallLogs(id+"");
				}

				return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Sets the type before the fragment is attached; without this factory, callLogType stays all.
	 */
	public static CallLogFragment newInstance(CallLogType calllogType) {
		CallLogFragment f = new CallLogFragment();
		f.callLogType = calllogType;
		return f;
	}
	private ViewGroup rootView = null;
	CallLogType callLogType = CallLogType.all;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onDestroy() {
		// Drops loader 0 so no further cursors reach onLoadFinished once the fragment is gone.
		LoaderManager.getInstance(this).destroyLoader(0);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				contactReceiver);
		super.onDestroy();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CallLogLoader(this, getActivity());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader,
							   Cursor cursor) {
		// The adapter is built with no cursor, so this swap is what first fills the list.
		adapter.swapCursor(cursor);

		// A changed count means the load brought rows. For example, with 50 rows shown, a load
		// returning 100 restores the saved scroll point, stores 100 and moves page on. An equal
		// count sets endReached.
		if (itemCount != lastItemCount) {
			listView.setSelectionFromTop(savedFirstVisiblePosition,
					savedFirstVisibleTop);
			lastItemCount = itemCount;
			page++;
			endReached = false;
		} else
			endReached = true;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	static final class ViewHolder {
		TextView nameText, numberText, timeText, durationText, headerText;
		ImageView typeIcon, contactImage;
		LinearLayout logItem, headerSpec;
		boolean showHeader;
		long id;
		CheckBox selectBox;
	}

	final class CallLogAdapter extends CursorAdapter {
		final CallLogFragment fragment = CallLogFragment.this;

		public CallLogAdapter() {
			// No cursor at first, and autoRequery is off; data only comes in through swapCursor.
			super(getActivity(), null, false);
		}

		// True when the row starts a new day compared to the previous row
		private static boolean isFirstOfDay(Cursor cursor) {
			// Formats the date column of this row and of the row before it as day strings and
			// compares them. The first row has no row before it, so moveToPosition(-1) fails, the
			// previous string stays empty, and the row is marked as starting a day.
			boolean firstofday = false;
			int position = cursor.getPosition(), dateColumn = cursor
					.getColumnIndex("date");

			SimpleDateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");
			String currentCallDateStr = "", lastCallDateStr = "";

			currentCallDateStr = dateFormat.format(cursor.getLong(dateColumn));

			if (cursor.moveToPosition(position - 1)) {

				lastCallDateStr = dateFormat.format(cursor
						.getLong(dateColumn));

			}
			// Moves the cursor back to its own row: bindView reads the rest of this row's columns
			// after this call.
			cursor.moveToPosition(position);

			if (lastCallDateStr.equalsIgnoreCase("")
					|| !currentCallDateStr.equalsIgnoreCase(lastCallDateStr))
				firstofday = true;
			else
				firstofday = false;
			return firstofday;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			if (cursor == null)
				return;

			ViewHolder holder = (ViewHolder) view.getTag();
			holder.showHeader = isFirstOfDay(cursor);

			// Recorded on every bind, so the values always match the screen as it was just before
			// the next reload.
			savedFirstVisiblePosition = listView.getFirstVisiblePosition();

			View topChild = listView.getChildAt(0);
			savedFirstVisibleTop = topChild == null ? 0 : topChild.getTop();

			// Outside selection mode the box is hidden and also unchecked.
			if (selectionMode) {
				holder.selectBox.setVisibility(CheckBox.VISIBLE);
			} else {
				holder.selectBox.setVisibility(CheckBox.GONE);
				holder.selectBox.setChecked(false);
			}

			// Load the next page once the last loaded row is shown
			if (cursor.getPosition() == itemCount - 1
					&& !endReached && cursor.getCount() >= pageSize)
				LoaderManager.getInstance(CallLogFragment.this).restartLoader(0,
						null, CallLogFragment.this);

			// Rows from today or yesterday get a word in place of the date. Yesterday is now minus
			// 86,400,000 ms, formatted with the same day pattern.
			if (holder.showHeader) {
				holder.headerSpec.setVisibility(View.VISIBLE);
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"dd, MMM yyyy");
				String dateStr = dateFormat.format(new Date(cursor
						.getLong(cursor
								.getColumnIndex("date"))));
				String todayDateStr = dateFormat.format(new Date());
				String yesDateStr = dateFormat.format(new Date(System
						.currentTimeMillis() - 24 * 60 * 60 * 1000));

				if (dateStr.equals(todayDateStr))
					dateStr = getString(R.string.today);
				else if (dateStr.equals(yesDateStr))
					dateStr = getString(R.string.yesterday);

				holder.headerText.setText(dateStr);
			} else {
				holder.headerSpec.setVisibility(View.GONE);
			}

			// put the values to be displayed in the UI
			final String number = cursor.getString(cursor
					.getColumnIndex("number"));
			String timeSpent = cursor.getString(cursor
					.getColumnIndex("duration"));
			// Passed on with the duration to DurationFormatter.
			int minInSec = cursor.getInt(cursor
					.getColumnIndex("mininsec"));

			int logType = cursor.getInt(cursor
					.getColumnIndex("type"));

			long date = cursor.getLong(cursor
					.getColumnIndex("date"));

			holder.id = cursor.getLong(cursor
					.getColumnIndex("_id"));

			if (selectedIds.contains(holder.id))
				holder.selectBox.setChecked(true);
			else
				holder.selectBox.setChecked(false);

			DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
			holder.timeText.setText(df.format(new Date(date)));

			// Type codes 1, 0, 2 and 3 pick the incoming, outgoing, missed and call-through icons;
			// any other code sets no icon here.
			if (logType == 1) {
				holder.typeIcon.setBackgroundResource(R.drawable.incoming);
			} else {
				if (logType == 0) {
					holder.typeIcon.setBackgroundResource(R.drawable.outgoing);
				} else if (logType == 2) {
					holder.typeIcon.setBackgroundResource(R.drawable.missed);
				} else if (logType == 3) {
					holder.typeIcon.setBackgroundResource(R.drawable.outgoing_callthrough);
				}
			}
			// Missed calls, type 2, get a red name and every other type gets black.
			if (logType == 2) {

				holder.nameText.setTextColor(getResources()
						.getColor(R.color.red));

			} else {
				holder.nameText.setTextColor(getResources().getColor(R.color.black));
			}
			String name = ContactCache.nameByNumber.get(number);
			String imageUri = "";
			// With no cached name, the number takes the name slot and the number slot shows the
			// unknown label. The number is also passed to the image loader as the name.
			if (name == null || name.equals("")) {
				holder.nameText.setText(number);
				name = number;
				holder.numberText.setText(getString(R.string.unknown));
			} else {
				holder.nameText.setText(name);
				holder.numberText.setText(number);
			}

			imageUri = ContactCache.imagePathByNumber.get(number);

			if (TextUtils.isEmpty(imageUri)) {
				ImageUtil.loadContactImage(getActivity(), null, holder.contactImage,
						name);
			} else {
				ImageUtil.loadContactImage(getActivity(), imageUri, holder.contactImage,
						name);
			}


			// The duration column must hold a decimal integer string: Long.parseLong throws on
			// anything else, including null.
			timeSpent = DurationFormatter.format(Long.parseLong(timeSpent), minInSec)
					.toString();
			holder.durationText.setText(timeSpent);
			// New listeners are made on every bind, so a recycled view always acts on the number
			// and holder of the row it now shows.
			holder.logItem.setOnClickListener(new ItemClickListener(this
					, number, holder));

			holder.logItem.setOnLongClickListener(new ItemLongClickListener(this));

			holder.selectBox.setOnCheckedChangeListener(new ItemCheckListener(this));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Finds each child view once and keeps it in a holder tagged on the row, which
			// bindView reads back. showHeader is worked out again on every bind.
			ViewHolder holder = new ViewHolder();
			View v = getLayoutInflater()
					.inflate(
							R.layout.calllog_items, null);
			holder.selectBox = (CheckBox) v.findViewById(R.id.item_select);
			holder.logItem = (LinearLayout) v.findViewById(R.id.log_item);
			holder.showHeader = isFirstOfDay(cursor);
			holder.headerText = (TextView) v.findViewById(R.id.header);
			holder.nameText = (TextView) v.findViewById(R.id.pcl_name);
			holder.typeIcon = (ImageView) v.findViewById(R.id.pcl_type);
			holder.numberText = (TextView) v.findViewById(R.id.pcl_number);
			holder.timeText = (TextView) v.findViewById(R.id.pcl_time);
			holder.contactImage = (ImageView) v.findViewById(R.id.contact_image);
			holder.headerSpec = (LinearLayout) v.findViewById(R.id.header_spec);
			holder.durationText = (TextView) v.findViewById(R.id.pcl_duration);
			v.setTag(holder);
			return v;
		}
	}

	public enum CallLogType {
		all, voip, missed, accessNumber
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.take_action) {
			// Joins the selected ids with commas. For example, [4, 7, 9] gives "4,7,9".
			String ids = "";
			for (int i = 0; i < selectedIds.size(); i++) {
				if (ids.length() == 0)
					ids += String.valueOf(selectedIds.get(i));
				else
					ids = new StringBuilder().append(ids).append(",")
							.append(String.valueOf(selectedIds.get(i)))
							.toString();
			}
			// A ticked select-all box clears the whole log and ignores the id list.
			if (selectAllCheckBox.isChecked()) {

				CallLogDatabase.getInstance(getActivity())
						.deleteAllCallLogs();
			} else {
				CallLogDatabase.getInstance(getActivity())
						.deleteCallLogs(ids);
			}
			selectAllHeader.setVisibility(View.GONE);
			selectAllCheckBox.setChecked(false);
			adapter.notifyDataSetChanged();
			resetSelectionMode();
		}
	}

	/**
	 * Does nothing to the selection unless selection mode is on. It still asks the activity to
	 * rebuild the menu, so delete and deleteOK swap back.
	 */
	private void resetSelectionMode() {
		if (selectionMode) {
			selectionMode = false;
			selectedIds.clear();
			selectAllHeader.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}
		if (getActivity() != null)
			getActivity().invalidateOptionsMenu();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to the screen drops any selection left from before.
		resetSelectionMode();
	}

	private boolean selectionMode = false;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.calllog, menu);
		MenuItem m = menu.findItem(R.id.deleteOK);
		m.setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem m;
		// Only one of delete and deleteOK is shown at a time, chosen by selectionMode.
		if (selectionMode) {
			m = menu.findItem(R.id.deleteOK);
			m.setVisible(true);
			m = menu.findItem(R.id.delete);
			m.setVisible(false);
		} else {
			m = menu.findItem(R.id.deleteOK);
			m.setVisible(false);
			m = menu.findItem(R.id.delete);
			m.setVisible(true);
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.delete:
				// Selection mode is only entered when the cursor field has rows. Pressing delete
				// again while in selection mode leaves it.
				if (!selectionMode) {
					if (cursor.getCount() != 0) {
						selectionMode = true;
						selectAllHeader.setVisibility(View.VISIBLE);
						selectAllCheckBox.setChecked(false);
						adapter.notifyDataSetChanged();
					}

				}else
					resetSelectionMode();
				if (getActivity() != null)
					getActivity().invalidateOptionsMenu();

				break;
			case R.id.deleteOK:
				// Does the same as the take_action button in onClick: it joins the ids, deletes
				// either everything or the listed rows, then leaves selection mode.
				String ids = "";
				for (int i = 0; i < selectedIds.size(); i++) {
					if (ids.length() == 0)
						ids += String.valueOf(selectedIds.get(i));
					else
						ids = new StringBuilder().append(ids).append(",")
								.append(String.valueOf(selectedIds.get(i)))
								.toString();
				}

				if (selectAllCheckBox.isChecked()) {
					CallLogDatabase.getInstance(getActivity())
							.deleteAllCallLogs();
				} else {
					CallLogDatabase.getInstance(getActivity())
							.deleteCallLogs(ids);
				}
				selectAllHeader.setVisibility(View.GONE);
				selectAllCheckBox.setChecked(false);
				adapter.notifyDataSetChanged();
				resetSelectionMode();
				break;
		}
		// Returns false for every item, handled or not.
		return false;
	}

	// Switches the parent activity to the dialer and hands it the number
	static void openInDialer(CallLogFragment fragment, String number) {
		// The fragment's activity must be a child of a RootActivity. setNumber goes to whichever
		// activity is current after showDialer runs.
		RootActivity parent = (RootActivity) fragment.getActivity().getParent();
		parent.showDialer();
		((ITelMobileDialerGUI) parent.getCurrentActivity()).setNumber(number);
	}

}
