/*
 * Opens one SQLite database with three tables (the call log, the money transfers and the contacts'
 * presence) and gives the screens query and change methods on it. Deletes from the call log notify
 * CALL_LOG_URI, so call log cursors that watch that address reload.
 */
package com.elvalio.itelmobiledialer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;

/**
 * The app's own store: the call log, the money transfers and the contacts' presence.
 */
public final class CallLogDatabase extends SQLiteOpenHelper {
    /** Observers of the call log are told of each delete through this address. */
    public static final Uri CALL_LOG_URI = Uri.parse("content://com.elvalio.itelmobiledialer/calllog");
    /**
     * Shared by the whole process; getInstance creates it once and holds the application context,
     * so it keeps no activity alive.
     */
    private static CallLogDatabase instance;
    private final Context context;

    private CallLogDatabase(Context context) {
        super(context, "calllog.db", null, 1);
        this.context = context;
    }

    /**
     * Synchronized, so two threads asking at once still get a single helper.
     */
    public static synchronized CallLogDatabase getInstance(Context context) {
        if (instance == null) instance = new CallLogDatabase(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file has no tables yet, at the first open of
        // version 1.
        db.execSQL("CREATE TABLE calllog (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, duration TEXT,"
                + " mininsec INTEGER DEFAULT 0, type INTEGER, date INTEGER)");
        db.execSQL("CREATE TABLE transactions (_id INTEGER PRIMARY KEY AUTOINCREMENT, transactionid INTEGER,"
                + " number TEXT, amount TEXT, status INTEGER, date INTEGER)");
        db.execSQL("CREATE TABLE presence (_id INTEGER PRIMARY KEY, number TEXT, presencestate INTEGER,"
                + " presencenote TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The newest calls first, at most limit of them, of the types that selection keeps (null: all). */
    public Cursor getCallLogs(String selection, int limit) {
        // Rows with the same date put the higher id first; the limit is passed as text, so a limit
        // of 100 returns at most 100 rows.
        return getReadableDatabase().query("calllog", null, selection, null, null, null, "date DESC, _id DESC",
                String.valueOf(limit));
    }

    /** Deletes the calls whose ids are joined with commas, as in "3,7,9". */
    public void deleteCallLogs(String ids) {
        ArrayList<String> args = new ArrayList<>();
        StringBuilder marks = new StringBuilder();
        // Blank pieces are dropped and each id becomes a bound argument, so " 3, ,7" gives the
        // arguments 3 and 7 and the clause _id IN (?,?).
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) continue;
            args.add(id.trim());
            marks.append(marks.length() == 0 ? "?" : ",?");
        }
        // With no ids left, nothing is deleted and no observer is told.
        if (args.isEmpty()) return;
        getWritableDatabase().delete("calllog", "_id IN (" + marks + ")", args.toArray(new String[0]));
        // Observers registered on CALL_LOG_URI, such as the call log loader's cursors, are told
        // that the rows changed.
        context.getContentResolver().notifyChange(CALL_LOG_URI, null);
    }

    public void deleteAllCallLogs() {
        // A null where clause deletes every row.
        getWritableDatabase().delete("calllog", null, null);
        context.getContentResolver().notifyChange(CALL_LOG_URI, null);
    }

    /**
     * The returned cursor is open and belongs to the caller, who must close it.
     */
    public Cursor getTransactions() {
        return getReadableDatabase().query("transactions", null, null, null, null, null, "date DESC");
    }

    public void insert(TransactionRecord record) {
        ContentValues values = new ContentValues();
        values.put("transactionid", record.id);
        values.put("number", record.number);
        values.put("amount", record.amount);
        values.put("status", record.status);
        values.put("date", record.date);
        getWritableDatabase().insert("transactions", null, values);
    }

    public void updateStatus(int id, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Matches the server's transaction id, not the row's own _id, so every row holding that id
        // is updated.
        getWritableDatabase().update("transactions", values, "transactionid = ?", new String[]{String.valueOf(id)});
    }

    /** The server ids of the transfers still pending (status 2). */
    public String[] getPendingNumbers() {
        try (Cursor cursor = getReadableDatabase().query("transactions", new String[]{"transactionid"},
                "status = ?", new String[]{"2"}, null, null, null)) {
            // The array has one slot per pending row, and each id goes to the slot at the cursor's
            // position; the array stays usable after the cursor closes on return.
            String[] ids = new String[cursor.getCount()];
            while (cursor.moveToNext()) ids[cursor.getPosition()] = cursor.getString(0);
            return ids;
        }
    }

    public Cursor getPresence() {
        return getReadableDatabase().query("presence", null, null, null, null, null, null);
    }
}
