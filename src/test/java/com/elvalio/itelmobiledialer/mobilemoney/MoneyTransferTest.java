/*
 * Walks the new transfer form against the money server; every test starts on the input page once
 * the country, type and account spinners are filled from the server. quote fills the number,
 * amount and notification fields and submits, which leads either to the confirmation page or to an
 * alert. confirm then opens the password dialog and submits it. Outcomes are read from the shown
 * fragment, the latest alert's message or the latest toast, and most checks sit in waitFor because
 * the server answers later.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.TextView;

import com.elvalio.mobiledialer.fonogulf.m_star_23117.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import moneyserver.MoneyServer;

public class MoneyTransferTest extends MoneyTestBase {

    @Before
    public void openForm() {
        // Contact 5's number has a plus sign, spaces, brackets and a dash, so the picker test can
        // check that only digits reach the fields.
        contacts = new Object[][]{{5, "Dan", "+254 (712) 345-678", 0, null}};
        openMoneyTransfer();
        assertTrue(shown() instanceof MoneyTransferLogFragment);
        // The history list opens first, and this button switches to the input form.
        shown().getView().findViewById(R.id.new_money_transfer).performClick();
        // Robolectric's spinner reports the first country twice, so its types are asked for twice:
        // the form is ready once the second answer is shown, before a quote reads the spinners.
        waitFor(() -> spinner(R.id.account_type).getCount() == 2 && shadowOf(activity.getApplication())
                .getBroadcastIntents().stream().filter(sent -> "bank_list_action".equals(sent.getAction())).count() >= 2
                && ((MoneyTransferInputFragment) shown()).serviceTypes == MoneyTransferActivity.moneyService.serviceData.serviceTypes);
    }

    private String text(int id) {
        return ((TextView) shown().getView().findViewById(id)).getText().toString();
    }

    private void quote(String number, String amount, String notify) {
        ((TextView) shown().getView().findViewById(R.id.transaction_number)).setText(number);
        ((TextView) shown().getView().findViewById(R.id.amount)).setText(amount);
        ((TextView) shown().getView().findViewById(R.id.notification_number)).setText(notify);
        shown().getView().findViewById(R.id.submit_button).performClick();
    }

    /**
     * The password dialog exists only after confirm_button is pressed, so the field is filled
     * after the click.
     */
    private void confirm(String password) {
        MoneyTransferConfirmationFragment page = (MoneyTransferConfirmationFragment) shown();
        page.getView().findViewById(R.id.confirm_button).performClick();
        page.passwordField.setText(password);
        page.passwordDialog.findViewById(R.id.ok_button).performClick();
    }

    private static String alert() {
        // Gives an empty string while no alert has been shown, so waitFor comparisons never meet
        // null.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? ""
                : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void loginFillsTheCountriesAndACountryItsTypes() {
        assertEquals(2, spinner(R.id.country_name).getCount());
        assertEquals("Kenya", spinner(R.id.country_name).getSelectedItem());
        assertEquals("Mobile Money", spinner(R.id.transaction_type).getSelectedItem());
        assertEquals("Airtel Money", spinner(R.id.account_type).getItemAtPosition(1));
        spinner(R.id.transaction_type).setSelection(1);
        waitFor(() -> "KCB".equals(spinner(R.id.account_type).getItemAtPosition(1)));
        // Pausing and resuming must not register a second bank_list_action receiver; the count
        // checked at the end is 1.
        controller.pause().resume();
        MoneyTransferActivity.moneyService.reset();
        // Choosing Ghana reloads both lists: it has a single transaction type and its own
        // accounts.
        spinner(R.id.country_name).setSelection(1);
        waitFor(() -> "Vodafone Cash".equals(spinner(R.id.account_type).getItemAtPosition(1)));
        assertEquals(1, spinner(R.id.transaction_type).getCount());
        assertEquals("Ghana", spinner(R.id.country_name).getSelectedItem());
        assertEquals(1, shadowOf(activity.getApplication()).getReceiversForIntent(new Intent("bank_list_action")).size());
    }

    @Test
    public void acceptedQuoteShowsTheConfirmationPage() {
        quote("0712345678", "100", "0798765432");
        waitFor(() -> shown() instanceof MoneyTransferConfirmationFragment);
        assertEquals("Kenya", text(R.id.country_name));
        assertEquals("M-Pesa", text(R.id.account_type));
        assertEquals("0712345678", text(R.id.transaction_number));
        // 102.50 plus a 0.50 SMS charge for the notification number gives 103.00. Without that
        // number the total stays 102.50 and the SMS line is hidden, as the next test checks.
        assertEquals("103.00", text(R.id.total_cost));
        assertEquals("0.50", text(R.id.sms_cost));
        assertEquals("0798765432", text(R.id.notification_number));
        assertTrue(text(R.id.money_transfer_confirmation_message_holder).startsWith("Send 100 USD by Mobile Money"));
    }

    @Test
    public void quoteWithoutNotificationNumberHidesSmsCost() {
        quote("0712345678", "100", "");
        waitFor(() -> shown() instanceof MoneyTransferConfirmationFragment);
        assertEquals("102.50", text(R.id.total_cost));
        assertEquals(View.GONE, shown().getView().findViewById(R.id.sms_cost_holder).getVisibility());
    }

    @Test
    public void refusedQuoteShowsTheMessageForItsCode() {
        // The server refuses 6000 with a code, and the alert shows the text for that code.
        quote("0712345678", "6000", "");
        waitFor(() -> "The amount is too high.".equals(alert()));
        assertTrue(shown() instanceof MoneyTransferInputFragment);

        ((MoneyTransferInputFragment) shown()).transactionTypes.set(0, "Cash");
        quote("0712345678", "100", "");
        waitFor(() -> "Unknown service".equals(alert()));
        // A code with no text of its own and an empty server message falls back to "Unknown
        // error."; resending amount_action makes the form handle the edited response.
        MoneyTransferActivity.moneyService.amountResponse.code = "-77";
        MoneyTransferActivity.moneyService.amountResponse.message = "";
        activity.sendBroadcast(new Intent("amount_action"));
        idle();
        assertEquals("Unknown error.", alert());
    }

    @Test
    public void rightPasswordSendsTheTransferAndRecordsIt() {
        quote("0712345678", "100", "0798765432");
        waitFor(() -> shown() instanceof MoneyTransferConfirmationFragment);
        // A wrong password keeps the confirmation page and shows the error there; the right one
        // sends the transfer.
        confirm("wrong");
        assertEquals("The password is not correct.",
                ((MoneyTransferConfirmationFragment) shown()).errorMessageView.getText().toString());
        confirm("secret");
        waitFor(() -> "Transfer 1001 to 0712345678 done".equals(alert()));
        try (Cursor row = database().rawQuery("SELECT transactionid, number, amount, status FROM transactions", null)) {
            assertTrue(row.moveToFirst());
            // Status 1 is the value stored for a completed transfer, and the amount is saved with
            // its currency.
            assertEquals("1001|0712345678|100 USD|1",
                    row.getInt(0) + "|" + row.getString(1) + "|" + row.getString(2) + "|" + row.getInt(3));
        }
    }

    @Test
    public void pendingTransferStaysProcessingUntilTheTimeout() throws Exception {
        quote("0712345678", "100", "");
        waitFor(() -> shown() instanceof MoneyTransferConfirmationFragment);
        confirm("secret");
        waitFor(() -> alert().endsWith("done"));
        // Dismissing the success alert returns to the history list, from which a second form is
        // opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown() instanceof MoneyTransferLogFragment);
        shown().getView().findViewById(R.id.new_money_transfer).performClick();
        waitFor(() -> spinner(R.id.account_type).getCount() == 2);
        // The server leaves 600 pending: a status 2 row is stored and processing stays set.
        quote("0712345678", "600", "");
        waitFor(() -> shown() instanceof MoneyTransferConfirmationFragment);
        confirm("secret");
        waitFor(() -> database().compileStatement("SELECT COUNT(*) FROM transactions WHERE status = 2").simpleQueryForLong() == 1);
        assertTrue(MoneyTransferActivity.processing);
        server.close();
        waitFor(() -> "The connection to the server was closed.".equals(alert()));
        // Advancing the main looper 61 seconds passes the processing timeout. The timeout shows
        // its message and clears the flag even with the server gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("Your transaction is still processing. Check its status later.", alert());
        assertTrue(!MoneyTransferActivity.processing);
    }

    @Test
    public void backKeepsTheChosenCountryAndTypesUntilAnotherCountry() {
        spinner(R.id.transaction_type).setSelection(1);
        waitFor(() -> "KCB".equals(spinner(R.id.account_type).getItemAtPosition(1)));
        spinner(R.id.account_type).setSelection(1);
        quote("0712345678", "50", "");
        waitFor(() -> shown() instanceof MoneyTransferConfirmationFragment);
        assertEquals("KCB", text(R.id.account_type));
        shown().getView().findViewById(R.id.back_button).performClick();
        waitFor(() -> shown() instanceof MoneyTransferInputFragment);
        assertEquals("Kenya", spinner(R.id.country_name).getSelectedItem());
        assertEquals("Bank", spinner(R.id.transaction_type).getSelectedItem());
        assertEquals("KCB", spinner(R.id.account_type).getSelectedItem());
        // Another country resets the account to its first entry, MTN MoMo, rather than keeping
        // KCB.
        spinner(R.id.country_name).setSelection(1);
        waitFor(() -> "Vodafone Cash".equals(spinner(R.id.account_type).getItemAtPosition(1)));
        assertEquals("MTN MoMo", spinner(R.id.account_type).getSelectedItem());
    }

    @Test
    public void pickedContactsDigitsFillTheNumberFields() {
        shown().getView().findViewById(R.id.contact_picker).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result URI ends in contact id 5, whose number is cut down to digits: "+254 (712)
        // 345-678" becomes "254712345678".
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Phone.CONTENT_URI.buildUpon().appendPath("5").build()));
        assertEquals("254712345678", text(R.id.transaction_number));
        shown().getView().findViewById(R.id.notification_contact_picker).performClick();
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Phone.CONTENT_URI.buildUpon().appendPath("5").build()));
        assertEquals("254712345678", text(R.id.notification_number));
    }

    @Test
    public void lostConnectionIsShown() throws Exception {
        quote("0712345678", "100", "");
        waitFor(() -> shown() instanceof MoneyTransferConfirmationFragment);
        server.close();
        // Losing the server on the confirmation page shows a toast, and the confirm press then
        // meets no connection and shows an alert.
        waitFor(() -> "The connection to the server was closed.".equals(ShadowToast.getTextOfLatestToast()));
        shown().getView().findViewById(R.id.confirm_button).performClick();
        assertEquals("Not connected to the server.", alert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown() instanceof MoneyTransferInputFragment);

        shown().getView().findViewById(R.id.submit_button).performClick();
        waitFor(() -> "The connection to the server was closed.".equals(alert()));
        // Reassigning the field lets stopServer close this new server too. The alert's positive
        // button then retries, and a valid session shows that the reconnect worked.
        server = new MoneyServer(activity.getResources().getInteger(R.integer.money_server_port), MoneyServer.DATA);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> MoneyTransferActivity.moneyService.isSessionValid());
    }
}
