/*
 * Shows the money-transfer history as a sectioned list by loading a cursor through the loader
 * framework and wrapping each result in a LogAdapter grouped by the date column. Three paths offer
 * pending transfers: creation, the reload button and the reload menu item. Each reads pending
 * numbers from the call-log database and, unless a transfer is already processing, sets
 * autoSubmitPending and asks the host activity to show them. A status receiver listens for
 * check_status_action only between onResume and onPause. The host must be a MoneyTransferActivity,
 * since getActivity() is cast to it throughout.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.elvalio.itelmobiledialer.contact.ContactCache;
import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.topup.SectionedCursorAdapter;
import com.elvalio.itelmobiledialer.util.ImageUtil;
import com.elvalio.itelmobiledialer.util.ScreenTracker;
import com.elvalio.itelmobiledialer.util.ThemeManager;
import com.elvalio.mobiledialer.fonogulf.m_star_23117.R;

import java.text.DateFormat;
import java.util.Date;

public final class MoneyTransferLogFragment extends Fragment implements LoaderManager.LoaderCallbacks{

	ListView historyList;
	private FloatingActionButton newTransferButton;
	private Button reloadButton;
	private BroadcastReceiver statusReceiver;
	/**
	 * Static, so it is shared by every instance and outlives any one fragment; the code here only
	 * ever sets it to true.
	 */
	public static boolean autoSubmitPending;
	
	public MoneyTransferLogFragment() {
		// Created once per fragment so the same instance is registered in onResume and
		// unregistered in onPause.
		statusReceiver = new CheckStatusReceiver(this);
	}
	
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor) data;
		// Each finished load gets a new adapter over the fresh cursor, with rows grouped into
		// sections by the date column.
		LogAdapter adapter = new LogAdapter(cursor, "date");
		historyList.setAdapter(adapter);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Detaching the adapter drops the list's hold on the cursor the loader is about to
		// release.
		historyList.setAdapter(null);
		
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		setHasOptionsMenu(true);
		// Pending items are offered at creation only when the activity's pendingAction is the
		// empty string; a null pendingAction also skips this, because "".equals(null) is false.
		if ("".equals(((MoneyTransferActivity) getActivity()).pendingAction)) {
			CallLogDatabase database = CallLogDatabase.getInstance(getActivity());
			String numbers[] = database.getPendingNumbers();
			// Nothing happens when there are no pending numbers or while a transfer is already
			// processing.
			if (numbers.length > 0 && !MoneyTransferActivity.processing) {
				autoSubmitPending = true;
				((MoneyTransferActivity) getActivity()).showPendingItems(numbers);
			}
		}
	}
	
	@Override
	public View onCreateView(	LayoutInflater inflater,	@Nullable ViewGroup container,	@Nullable Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.money_transfer_log, container, false);
		ImageView backgroundImageView = (ImageView)view.findViewById(R.id.background_image_view);
		ThemeManager.getInstance(getActivity()).setBackground(getActivity(), backgroundImageView,getString(R.string.background_file_name));
		ThemeManager.getInstance(getActivity()).setCustomization(getActivity(), SIPProvider.getConfiguration().enableCustomization);

		historyList = (ListView) view.findViewById(R.id.money_transfer_history);
		newTransferButton = (FloatingActionButton) view.findViewById(R.id.new_money_transfer);
		newTransferButton.setOnClickListener((View clicked) -> onNewTransferClick(clicked));
		reloadButton = (Button) view.findViewById(R.id.reload_pending_transaction);
		reloadButton.setOnClickListener((View clicked) -> onReloadClick(clicked));
		// Loader id 0 with no arguments; initLoader reuses an existing loader with this id, so a
		// re-created view can get onLoadFinished again with the already loaded cursor.
		LoaderManager.getInstance(this).initLoader(0, null, this);
		return view;
	}

	private void onNewTransferClick(View view) {
		((MoneyTransferActivity) getActivity()).openNewTransfer();
	}
	/**
	 * Same check as in onCreate but without the pendingAction condition; unlike the menu item, an
	 * empty list gives no feedback.
	 */
	private void onReloadClick(View view) {
		CallLogDatabase database = CallLogDatabase.getInstance(getActivity());
		String numbers[] = database.getPendingNumbers();
		if (numbers.length > 0 && !MoneyTransferActivity.processing) {
			autoSubmitPending = true;
			((MoneyTransferActivity) getActivity()).showPendingItems(numbers);
		}
	}

	@Override
	public void onResume() {
		ScreenTracker.track();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("check_status_action");
		// Registered on resume and unregistered on pause, so status broadcasts are handled only
		// while the fragment is in the foreground.
		getActivity().registerReceiver(statusReceiver, intentFilter);
		super.onResume();
	}

	@Override
	public void onPause() {
		getActivity().unregisterReceiver(statusReceiver);
		super.onPause();
	}

	@Override
	public Loader<Cursor> onCreateLoader(	int id, @Nullable Bundle args) {
			// The id and args are ignored; every loader created here is a TransactionLogLoader
			// bound to this fragment.
			return new TransactionLogLoader(this, getActivity());
	}

	/**
	 * Adapter that inflates either a transaction row or a section header depending on the view
	 * type of each list position.
	 */
	final class LogAdapter extends SectionedCursorAdapter {

		public LogAdapter(Cursor cursor, String sectionColumnName) {
			super(cursor, sectionColumnName);
		}

		@Override
		public View getView(int position, @Nullable View convertView, ViewGroup parent) {
			// View type 0 is a transaction row; any other value is treated as a section header.
			int itemViewType = getItemViewType(position);
			ViewHolder holder = null;
			View view = convertView;

			// With an empty cursor the recycled view is returned as is, which may be null.
			if (cursor.getCount() <= 0) {
				return view;
			}

			if (itemViewType == 0) {
				if (convertView == null) {
					view = getActivity().getLayoutInflater().inflate( R.layout.money_transfer_log_items,	null);
					holder = new ViewHolder();
					holder.viewType = itemViewType;
					holder.nameText = (TextView) view.findViewById(R.id.pcl_name);
					holder.typeText = (TextView) view.findViewById(R.id.pcl_type);
					holder.numberText = (TextView) view.findViewById(R.id.pcl_number);
					holder.timeText = (TextView) view.findViewById(R.id.pcl_time);
					holder.contactImage = (ImageView)view.findViewById(R.id.contact_image);
					holder.durationText = (TextView) view.findViewById(R.id.pcl_duration);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
					// A recycled view whose holder was built for the other type has its view
					// references looked up again in that same view.
					if (holder.viewType != itemViewType) {
						holder.viewType = itemViewType;
						holder.nameText = (TextView) view.findViewById(R.id.pcl_name);
						holder.typeText = (TextView) view.findViewById(R.id.pcl_type);
						holder.numberText = (TextView) view.findViewById(R.id.pcl_number);
						holder.timeText = (TextView) view.findViewById(R.id.pcl_time);
						holder.contactImage = (ImageView)view.findViewById(R.id.contact_image);
						holder.durationText = (TextView) view.findViewById(R.id.pcl_duration);
					}
				}
				// The list position is turned into a cursor row by subtracting sectionOffsets for
				// that position; for example position 3 with an offset of 1 reads row 2.
				int sectionPosition = position - sectionOffsets.get(position);
				cursor.moveToPosition(sectionPosition);
				String number = cursor.getString(cursor.getColumnIndex("number"));
				String amount = cursor.getString(cursor.getColumnIndex("amount"));
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				long time = cursor.getLong(cursor.getColumnIndex("date"));
				String name = ContactCache.nameByNumber.get(number);
				// A number with no cached contact name shows the number as the title and the
				// unknown label below it, and the number is then used as the name for the image
				// placeholder.
				if(name!=null && !name.equals("")) {
					holder.nameText.setText(name);
					holder.numberText.setText(number);
				} else {
					holder.nameText.setText(number);
					holder.numberText.setText(getString(R.string.unknown));
					name=number;
				}
				// Only the time of day is shown for each row; the date is left to the section
				// header.
				holder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format( new Date(time)));

				// Status 1 shows as green success, 0 as red failed, and any other value, for
				// example 2, as orange pending.
				if (status == 1) {
					holder.typeText.setText(getString(R.string.success));
					holder.typeText.setTextColor(getResources().getColor(R.color.appGreen));
				}
				else if(status == 0){
					holder.typeText.setText(getString(R.string.failed));
					holder.typeText.setTextColor(getResources().getColor(R.color.red));
				}
				else {
					holder.typeText.setText(getString(R.string.pending));
					holder.typeText.setTextColor(getResources().getColor(R.color.orange));
				}

				String path = ContactCache.imagePathByNumber.get(number);
				// A missing or empty cached image path is passed to the loader as null.
				if (TextUtils.isEmpty(path)) {
					ImageUtil.loadContactImage(getActivity(), null, holder.contactImage, name);
				} else {
					ImageUtil.loadContactImage(getActivity(), path, holder.contactImage, name);
				}
				// The amount goes into the view named for duration, prefixed with the amount
				// label.
				holder.durationText.setText(getString(R.string.amount)+": " + amount);
				holder.transactionId = cursor.getLong(cursor.getColumnIndex("transactionid"));

			} else	{
				if (convertView == null) {
					view = getActivity().getLayoutInflater().inflate(R.layout.money_transfer_log_header, null);
					holder = new ViewHolder();
					holder.viewType = itemViewType;
					holder.timeText = (TextView) view.findViewById(R.id.pcl_header);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
					if (holder.viewType != itemViewType) {
						holder.viewType = itemViewType;
						holder.timeText = (TextView) view.findViewById(R.id.pcl_header);
					}
				}
				// Header text comes from sectionTitles for this exact list position.
				holder.timeText.setText(sectionTitles.get(position));
			}
			return view;
		}
	}
	
	/**
	 * One holder class serves both row types; a header only uses timeText.
	 */
	static final class ViewHolder {
		TextView nameText;
		TextView typeText;
		TextView numberText;
		TextView durationText;
		TextView timeText;
		ImageView contactImage;
		int viewType;
		long transactionId;
	}
	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu,	@NonNull MenuInflater inflater) {
		inflater.inflate(R.menu.topuplog, menu);
		super.onCreateOptionsMenu( menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.reload) {
			CallLogDatabase database = CallLogDatabase.getInstance(getActivity());
			String numbers[] = database.getPendingNumbers();
			// Unlike the other two paths, this also handles a null array and shows a toast when
			// there is nothing pending; while processing, a non-empty list is silently ignored.
			if (numbers != null && numbers.length > 0 && !MoneyTransferActivity.processing) {
				autoSubmitPending = true;
				((MoneyTransferActivity) getActivity()).showPendingItems(numbers);
			} else if (numbers == null || numbers.length == 0) {
				Toast.makeText(getActivity(), getString(R.string.no_pending_item_in_list), Toast.LENGTH_LONG).show();
			}
		}
		// The super result is always returned, so the reload selection is not reported as consumed
		// here.
		return super.onOptionsItemSelected(item);
	}

	// Posts a log update for the given fragment on a new handler.
	static void postLogUpdate(MoneyTransferLogFragment fragment) {
		// The no-argument Handler binds to the calling thread's Looper, so this must be called
		// from a thread that has one.
		new Handler().post(new LogUpdateRunnable(fragment));
	}
}
