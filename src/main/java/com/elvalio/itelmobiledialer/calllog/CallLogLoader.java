/*
 * Loads the newest calls of the fragment's type on a background thread and writes the cursor and
 * its row count straight into the fragment. It reloads whenever the store reports a change to the
 * call log.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;

/**
 * Loads the fragment's pages of calls so far (page times 50 rows, newest first) of its call log
 * type, and hands the fragment the cursor and its row count.
 */
final class CallLogLoader extends CursorLoader {
	private static final int PAGE_SIZE = 50;
	private final CallLogFragment fragment;
	private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

	CallLogLoader(CallLogFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	public Cursor loadInBackground() {
		// The voip, missed and access-number types each get their own filter on the type column;
		// all and any other type keep null, which keeps every call.
		String selection = null;
		switch (fragment.callLogType) {
			case voip:
				selection = "type IN (0, 1)";
				break;
			case missed:
				selection = "type = 2";
				break;
			case accessNumber:
				selection = "type = 3";
				break;
			default:
				break;
		}
		// The limit grows with the page, so page 2 asks for up to 100 rows and each load returns
		// every page so far, not only the newest one.
		Cursor cursor = CallLogDatabase.getInstance(getContext()).getCallLogs(selection, fragment.page * PAGE_SIZE);
		fragment.itemCount = cursor.getCount();
		fragment.cursor = cursor;
		// A delete in the database loads the calls again.
		cursor.setNotificationUri(getContext().getContentResolver(), CallLogDatabase.CALL_LOG_URI);
		// The loader's own observer forces a new load when the notification address is told of a
		// change.
		cursor.registerContentObserver(observer);
		return cursor;
	}
}
