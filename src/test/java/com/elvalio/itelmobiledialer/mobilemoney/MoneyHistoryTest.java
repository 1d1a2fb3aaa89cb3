/*
 * Covers the transfer history list that opens first on the money transfer screen. Transfers are
 * inserted straight into the transactions table, or made on the running server over a raw socket
 * so the server knows them too. The list is read through its adapter: header rows have a non-zero
 * view type, and transfer rows carry a ViewHolder. The processing flag decides whether opening the
 * screen leaves pending rows alone or sends them to the server.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.mobiledialer.fonogulf.m_star_23117.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Calendar;

public class MoneyHistoryTest extends MoneyTestBase {

    /**
     * Statuses 1, 0 and 2 appear in the list as Success, Failed and Pending, as the first test
     * shows.
     */
    private static void transfer(int id, String number, String amount, int status, long date) {
        database().execSQL("INSERT INTO transactions (transactionid, number, amount, status, date) VALUES (?,?,?,?,?)",
                new Object[]{id, number, amount, status, date});
    }

    private ListAdapter adapter() {
        return ((MoneyTransferLogFragment) shown()).historyList.getAdapter();
    }

    private String row(int position) {
        View view = adapter().getView(position, null, null);
        // Header rows return just their label in brackets. Transfer rows return name, number,
        // amount, status text and the status colour as hex ARGB, so any change of colour fails the
        // match.
        if (adapter().getItemViewType(position) != 0) return "[" + ((TextView) view.findViewById(R.id.pcl_header)).getText() + "]";
        MoneyTransferLogFragment.ViewHolder row = (MoneyTransferLogFragment.ViewHolder) view.getTag();
        return row.nameText.getText() + "|" + row.numberText.getText() + "|" + row.durationText.getText() + "|"
                + row.typeText.getText() + "|" + Integer.toHexString(row.typeText.getCurrentTextColor());
    }

    /** A transfer that the server keeps pending, as an earlier run of the app made it. */
    private static int pendingOnServer() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // Uses the server's line protocol, with tab-separated fields and one request per line; the
        // PrintWriter flushes on each println.
        try (Socket socket = new Socket(app.getString(R.string.money_server_host), app.getResources().getInteger(R.integer.money_server_port));
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
             PrintWriter out = new PrintWriter(socket.getOutputStream(), true)) {
            out.println("LOGIN\talice\tsecret");
            // The server leaves a transfer of 600 pending, as
            // pendingTransferStaysProcessingUntilTheTimeout also shows.
            out.println("TRANSFER\talice\tsecret\tKE\tMobile Money\tM-Pesa\t0712345678\t600\t");
            String line = in.readLine();
            while (!line.startsWith("TRANSFER")) line = in.readLine();
            return Integer.parseInt(line.split("\t")[1]);
        }
    }

    @Test
    public void historyListsTransfersByDateWithTheirStatus() {
        contacts = new Object[][]{{1, "Alice", "0711000001", 0, null}};
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        transfer(1001, "0711000001", "100 USD", 1, noon.getTimeInMillis());
        transfer(1002, "0799000009", "20 USD", 0, noon.getTimeInMillis() - 60000);
        transfer(1003, "0711000001", "600 USD", 2, noon.getTimeInMillis() - 24 * 60 * 60 * 1000L);
        // With processing set, opening the screen does not send the pending row.
        // pendingTransfersWithNoSessionShowUpdateFailed opens with the flag cleared, and an update
        // is tried.
        MoneyTransferActivity.processing = true;
        openMoneyTransfer();
        // 5 rows = 3 transfers + 2 day headers. Waiting for Alice's cached name keeps the named
        // rows from being read too early.
        waitFor(() -> adapter() != null && adapter().getCount() == 5 && "Alice".equals(com.elvalio.itelmobiledialer.contact.ContactCache.nameByNumber.get("0711000001")));
        assertTrue(row(0).matches("\\[\\d\\d, \\w+ \\d{4}]"));
        assertEquals("Alice|0711000001|Amount: 100 USD|Success|ff2e7d32", row(1));
        assertEquals("0799000009|Unknown|Amount: 20 USD|Failed|ffc62828", row(2));
        assertTrue(row(3).startsWith("[") && !row(3).equals(row(0)));
        assertEquals("Alice|0711000001|Amount: 600 USD|Pending|ffef6c00", row(4));
        // Only 1003 has status 2, and the ids come back as strings.
        assertArrayEquals(new String[]{"1003"}, CallLogDatabase.getInstance(activity).getPendingNumbers());
    }

    @Test
    public void reloadSendsPendingTransfersAndTheServerSettlesThem() throws IOException {
        transfer(pendingOnServer(), "0712345678", "600 USD", 2, System.currentTimeMillis());
        MoneyTransferActivity.processing = true;
        openMoneyTransfer();
        // 2 rows: one header and the pending transfer.
        waitFor(() -> adapter() != null && adapter().getCount() == 2);
        assertTrue(row(1).contains("|Pending|"));
        MoneyTransferActivity.processing = false;
        shown().getView().findViewById(R.id.reload_pending_transaction).performClick();
        waitFor(() -> row(1).contains("|Success|"));
        assertEquals(0, CallLogDatabase.getInstance(activity).getPendingNumbers().length);
    }

    @Test
    public void pendingTransfersWithNoSessionShowUpdateFailed() throws IOException {
        transfer(1001, "0712345678", "600 USD", 2, System.currentTimeMillis());
        // Closing the server before opening leaves the service with no session, so the automatic
        // update of the pending row fails.
        server.close();
        openMoneyTransfer();
        waitFor(() -> "The pending transfers could not be updated.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reloadWithNothingPendingSaysSo() {
        openMoneyTransfer();
        shadowOf(activity).clickMenuItem(R.id.reload);
        assertEquals("No pending transfer in the list.", ShadowToast.getTextOfLatestToast());
    }
}
