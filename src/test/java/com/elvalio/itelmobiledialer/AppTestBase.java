/*
 * Base for Robolectric tests that start the whole app from RootActivity against a fake contacts
 * provider. Before each test it drops the database singleton and the contact caches, so no state
 * carries over. A test fills contacts and then calls startRoot. That registers ContactsStore under
 * the contacts authority and launches the root with the tab-group shadows of HostShadows. openTab
 * switches tabs and returns the child activity, and waitFor runs the main looper until background
 * work makes a condition true.
 */
package com.elvalio.itelmobiledialer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.widget.TabHost;

import com.elvalio.itelmobiledialer.contact.ContactCache;
import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.dialer.RootActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as a user does, from RootActivity, on the phone contacts a test gives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.TabActivityShadow.class, HostShadows.TabHostShadow.class,
        HostShadows.TabSpecShadow.class, HostShadows.LocalActivityManagerShadow.class})
public abstract class AppTestBase {
    /** Rows of the phone's contacts: {id, name, number, starred (0/1), photo uri or null}. */
    protected static Object[][] contacts = {};
    // Set by startRoot and null until then, so openTab needs startRoot first.
    protected RootActivity root;

    @Before
    public void resetApp() {
        // Clearing the static instance makes the next getInstance create a fresh database handle
        // for this test.
        ReflectionHelpers.setStaticField(CallLogDatabase.class, "instance", null);
        ContactCache.nameByNumber.clear();
        ContactCache.imagePathByNumber.clear();
        // Reset here, so a test sets its rows after this and before startRoot, because the
        // provider copies them only in onCreate.
        contacts = new Object[][]{};
    }

    @After
    public void closeDatabase() {
        // database() goes through getInstance, so this opens a database if the test never did, and
        // closes it either way.
        database().close();
    }

    protected RootActivity startRoot() {
        // Registered before the activity starts, so the app's contact queries reach ContactsStore;
        // its onCreate copies contacts at this point.
        Robolectric.setupContentProvider(ContactsStore.class, "com.android.contacts");
        root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // A condition that is already true still runs one idle pass, which runs the work that
        // setup posted.
        waitFor(() -> true);
        return root;
    }

    /** Switches the root to a tab and gives its child activity. */
    @SuppressWarnings("unchecked")
    protected <T> T openTab(String tag) {
        TabHost tabs = root.getTabHost();
        tabs.setCurrentTabByTag(tag);
        idle();
        // Unchecked cast: a wrong type parameter fails at the caller's assignment, not here.
        return (T) root.getCurrentActivity();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the work of background threads makes the condition true. */
    protected static void waitFor(BooleanSupplier condition) {
        // Polls for up to 10 seconds of wall time: idle, check, then sleep 10 ms so background
        // threads can post their results. A condition true on the third check returns after about
        // 20 ms of sleep.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Interruption ends the test as a failure.
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    protected static SQLiteDatabase database() {
        return CallLogDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** The phone's contacts store, as the host gives it, answering with the test's rows. */
    public static final class ContactsStore extends ContentProvider {
        private SQLiteDatabase rows;

        @Override
        public boolean onCreate() {
            // create(null) gives an in-memory database that lasts only as long as this provider.
            rows = SQLiteDatabase.create(null);
            // Column names match the ones the app's projections and selections use, so their SQL
            // runs unchanged. lookup stays null, and has_phone_number defaults to 1 so every row
            // passes the phone-number test.
            rows.execSQL("CREATE TABLE c (_id INTEGER, display_name TEXT, data1 TEXT, starred INTEGER,"
                    + " photo_thumb_uri TEXT, lookup TEXT, has_phone_number INTEGER DEFAULT 1)");
            for (Object[] row : contacts) {
                // The five values of each row bind to the five placeholders in order, matching the
                // layout described on contacts.
                rows.execSQL("INSERT INTO c (_id, display_name, data1, starred, photo_thumb_uri) VALUES (?,?,?,?,?)", row);
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<String> path = uri.getPathSegments();
            // A null selection becomes 1, true for every row, so the filter or id clause can
            // always be appended with AND.
            String where = selection == null ? "1" : "(" + selection + ")";
            // For a filter URI the segments are contacts, filter, query. getPathSegments decodes
            // the query, which becomes a LIKE match on the name and replaces the caller's args. A
            // trailing numeric segment instead limits the result to that _id.
            if (path.size() > 2 && path.get(1).equals("filter")) {
                where += " AND display_name LIKE '%' || ? || '%'";
                args = new String[]{path.get(2)};
            } else if (path.size() > 1 && path.get(path.size() - 1).matches("\\d+")) {
                where += " AND _id = " + path.get(path.size() - 1);
            }
            // LOCALIZED is replaced with NOCASE, a collation built into SQLite, so the app's sort
            // clause still runs.
            return rows.query("c", projection, where, args, null, null, sort == null ? null : sort.replace("LOCALIZED", "NOCASE"));
        }

        @Override
        public String getType(Uri uri) {
            // Only query is answered; type, insert, delete and update do nothing and return null
            // or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
