/*
 * Exercises the call log tab against rows written straight into the calllog table before the root
 * starts. Setup stores 61 calls over three days and waits for the first page of 50 rows and the
 * one contact name. Tests then read rows through the ViewHolder tags of freshly built adapter
 * views and drive clicks, menu items and broadcasts. Selection tests rely on the delete item first
 * switching the fragment into ticking mode, and on deleteOK acting on the ticked ids.
 */
package com.elvalio.itelmobiledialer.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.AppTestBase;
import com.elvalio.itelmobiledialer.contact.ContactCache;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.util.DurationFormatter;
import com.elvalio.mobiledialer.fonogulf.m_star_23117.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class CallLogTest extends AppTestBase {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private CallLogActivity host;
    private CallLogFragment log;

    @Before
    public void openCallLog() {
        // A single contact whose number matches two of the calls, so only those rows carry a name.
        contacts = new Object[][]{{1, "Alice", "0711000001", 0, null}};
        Calendar noon = Calendar.getInstance();
        // Noon keeps today's call, and the one made a minute earlier, on the same calendar day, so
        // both fall under the Today header.
        noon.set(Calendar.HOUR_OF_DAY, 12);
        long today = noon.getTimeInMillis();
        call("0711000001", 75, 0, 1, today);
        call("0799000009", 0, 0, 2, today - 60000);
        call("0711000001", 30, 1, 0, today - DAY);
        // These 58 calls are three days back and a minute apart, bringing the table to 3 + 58 = 61
        // rows, more than the 50 the first page shows.
        for (int i = 0; i < 58; i++) call("07330000" + (10 + i), 125, 0, 3, today - 3 * DAY - i * 60000);
        startRoot();
        host = openTab("calllog");
        log = (CallLogFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        waitFor(() -> log.adapter.getCount() == 50 && ContactCache.nameByNumber.size() == 1);
    }

    /**
     * The duration is bound as a string. A mininsec of 1 gives plain seconds, as
     * durationIsInSecondsOrMinutesAndSeconds checks with 75 becoming "75 sec".
     */
    private static void call(String number, long seconds, int minInSec, int type, long date) {
        database().execSQL("INSERT INTO calllog (number, duration, mininsec, type, date) VALUES (?,?,?,?,?)",
                new Object[]{number, String.valueOf(seconds), minInSec, type, date});
    }

    private CallLogFragment.ViewHolder row(int position) {
        return (CallLogFragment.ViewHolder) log.adapter.getView(position, null, null).getTag();
    }

    private String shown(CallLogFragment.ViewHolder holder) {
        return (holder.headerSpec.getVisibility() == View.VISIBLE ? "[" + holder.headerText.getText() + "]" : "")
                + holder.nameText.getText() + "|" + holder.numberText.getText() + "|" + holder.durationText.getText();
    }

    @Test
    public void listsCallsNewestFirstByDayAndLoadsTheNextPage() {
        assertEquals("[Today]Alice|0711000001|1 min 15 sec", shown(row(0)));
        assertEquals("0799000009|Unknown|0 sec", shown(row(1)));
        assertEquals(host.getResources().getColor(R.color.red), row(1).nameText.getCurrentTextColor());
        assertEquals("[Yesterday]Alice|0711000001|30 sec", shown(row(2)));
        // Three days back is neither today nor yesterday, so the header is a two-digit day, a
        // month name and a year.
        assertTrue(shown(row(3)).matches("\\[\\d\\d, \\w+ \\d{4}]0733000010\\|Unknown\\|2 min 5 sec"));
        assertEquals("0733000011|Unknown|2 min 5 sec", shown(row(4)));
        assertTrue(row(3).typeIcon.getBackground() != null);

        // Rendering position 49, the last of the first page, makes the adapter fetch the remaining
        // 11 calls: 50 + 11 = 61.
        row(49);
        waitFor(() -> log.adapter.getCount() == 61);
    }

    @Test
    public void contactLoadedBroadcastRedrawsNames() {
        ListView list = log.getView().findViewById(R.id.list_call_logs);
        ContactCache.nameByNumber.put("0799000009", "Bob");
        LocalBroadcastManager.getInstance(host).sendBroadcast(new Intent("CONTACT_LOADED_INTENT_FILTER"));
        // Reads the ListView's attached child, not a fresh adapter view, since only rows already
        // on screen show whether the broadcast redrew them.
        waitFor(() -> "Bob".equals(((TextView) list.getChildAt(1).findViewById(R.id.pcl_name)).getText().toString()));
    }

    @Test
    public void tappingACallOpensItsNumberInTheDialer() {
        row(1).logItem.performClick();
        idle();
        ITelMobileDialerGUI dialer = (ITelMobileDialerGUI) root.getCurrentActivity();
        assertEquals("0799000009", ((TextView) dialer.findViewById(R.id.number)).getText().toString());
    }

    @Test
    public void deleteTickedCallsInSelectionMode() {
        // The first delete press only enters selection mode: the select-all header appears and the
        // menu swaps delete for deleteOK.
        shadowOf(host).clickMenuItem(R.id.delete);
        assertEquals(View.VISIBLE, log.getView().findViewById(R.id.select_all_header).getVisibility());
        RoboMenu menu = new RoboMenu(host);
        log.onCreateOptionsMenu(menu, host.getMenuInflater());
        log.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.deleteOK).isVisible());
        assertFalse(menu.findItem(R.id.delete).isVisible());

        row(0).logItem.performClick();
        row(1).logItem.performClick();
        assertEquals(2, log.selectedIds.size());
        shadowOf(host).clickMenuItem(R.id.deleteOK);
        // 61 − 2 = 59, and both of today's rows are gone, so yesterday's call moves to the top
        // with its own header.
        waitFor(() -> log.adapter.getCount() == 59);
        assertEquals("[Yesterday]Alice|0711000001|30 sec", shown(row(0)));
        assertEquals(View.GONE, log.getView().findViewById(R.id.select_all_header).getVisibility());
    }

    @Test
    public void secondDeletePressOrNoTickDeletesNothing() {
        shadowOf(host).clickMenuItem(R.id.delete);
        row(0).logItem.performClick();
        shadowOf(host).clickMenuItem(R.id.delete);
        assertEquals(View.GONE, log.getView().findViewById(R.id.select_all_header).getVisibility());
        shadowOf(host).clickMenuItem(R.id.delete);
        log.getView().findViewById(R.id.take_action).performClick();
        waitFor(() -> true);
        // Counts the table itself rather than the adapter, so 61 proves no stored call was
        // removed.
        assertEquals(61, database().compileStatement("SELECT COUNT(*) FROM calllog").simpleQueryForLong());
    }

    @Test
    public void selectAllThenDeleteOkDeletesEveryCall() {
        shadowOf(host).clickMenuItem(R.id.delete);
        log.selectAllCheckBox.performClick();
        // Select-all ticks the 50 loaded rows, not all 61 stored calls.
        assertEquals(50, log.selectedIds.size());
        shadowOf(host).clickMenuItem(R.id.deleteOK);
        waitFor(() -> log.adapter.getCount() == 0);
    }

    @Test
    public void longPressMenuDeletesThatCall() {
        ListView list = log.getView().findViewById(R.id.list_call_logs);
        list.getChildAt(1).findViewById(R.id.log_item).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the long-press menu deletes the unknown call, leaving 60 rows with yesterday's
        // call right after Alice's call from today.
        menu.getListView().performItemClick(null, 0, 0);
        waitFor(() -> log.adapter.getCount() == 60 && shown(row(1)).startsWith("[Yesterday]"));
    }

    @Test
    public void durationIsInSecondsOrMinutesAndSeconds() {
        assertEquals("75 sec", DurationFormatter.format(75, 1).toString());
        assertEquals("1 min 15 sec", DurationFormatter.format(75, 0).toString());
        assertEquals("59 sec", DurationFormatter.format(59, 0).toString());
    }
}
