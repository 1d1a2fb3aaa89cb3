/*
 * Keeps one socket connection to the money server, writes requests through a shared writer and
 * reads tab-separated answer lines on its own thread. Each answer updates fields that the screens
 * read, and a broadcast limited to this app tells them which kind of answer arrived. A login sets
 * the session id and currency; refreshSession waits for that answer, and reset drops the session
 * so the next connect starts fresh. When the connection is lost, that is reported through the
 * handlers of the latest money transfer activity.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.elvalio.mobiledialer.fonogulf.m_star_23117.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The connection to the money server, at the address of the app's settings. It reads the server's
 * answers into its fields and tells the screens with a broadcast for each.
 */
final class MobileMoneyService {
	/**
	 * Set by the money transfer activity; a failed login dismisses it.
	 */
	static ProgressDialog progressDialog;
	/**
	 * userName and password are read again from the settings on every getInstance call.
	 */
	static String userName;
	static String password;
	static int accountTypeId;
	static int transactionTypeId;
	private static MobileMoneyService instance;

	final AccountInfo accountInfo = new AccountInfo();
	final ServiceData serviceData = new ServiceData();
	/**
	 * Volatile because the reader thread writes these fields and the main thread reads them after
	 * the broadcast.
	 */
	volatile ArrayList<Country> countries;
	volatile AmountResponse amountResponse;
	volatile TransferResponse transferResponse;
	volatile TransferInfo transferInfo;
	/**
	 * Set by the latest MoneyTransferActivity; while a handler is null, the message meant for it
	 * is not shown.
	 */
	MoneyTransferActivity.ActivityAlertHandler alertHandler;
	MoneyTransferActivity.ActivityToastHandler toastHandler;
	MoneyTransferActivity.ActivityErrorToastHandler errorToastHandler;

	private final Context context;
	/**
	 * socket and sessionId are the connection state: both set means a usable session, and reset
	 * clears both.
	 */
	private volatile Socket socket;
	private volatile PrintWriter connection;
	private volatile String sessionId;
	/**
	 * Marks that the current login follows a RETRY, so its success asks the form to resend the
	 * quote instead of reporting a fresh login.
	 */
	private volatile boolean retryAfterLogin;
	/**
	 * Counted down by a LOGIN answer or by the end of the reader; refreshSession replaces it
	 * before each login.
	 */
	private volatile CountDownLatch loginAnswer = new CountDownLatch(1);

	private MobileMoneyService(Context context) {
		this.context = context.getApplicationContext();
	}

	/** The one service; the user name and password come from the "MobileDialer" settings. */
	static synchronized MobileMoneyService getInstance(Context context) {
		if (instance == null) instance = new MobileMoneyService(context);
		// The instance keeps the first caller's application context; missing settings give empty
		// strings.
		SharedPreferences settings = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
		userName = settings.getString("username", "");
		password = settings.getString("password", "");
		return instance;
	}

	synchronized void connect() {
		// Synchronized together with this check, so two callers do not open two sockets.
		if (isConnected()) return;
		try {
			Socket newSocket = new Socket();
			// Gives up after 5000 ms if the server does not accept; the failure is only logged,
			// and isConnected stays false.
			newSocket.connect(new InetSocketAddress(context.getString(R.string.money_server_host),
					context.getResources().getInteger(R.integer.money_server_port)), 5000);
			BufferedReader in = new BufferedReader(new InputStreamReader(newSocket.getInputStream(), StandardCharsets.UTF_8));
			// Auto-flush on println sends each request line at once.
			connection = new PrintWriter(new OutputStreamWriter(newSocket.getOutputStream(), StandardCharsets.UTF_8), true);
			// The writer is set before the socket, so once isConnected is true the writer is
			// ready.
			socket = newSocket;
			// Each connection gets its own reader thread, which is given its socket so it can tell
			// later whether that socket is still the current one.
			new Thread(() -> read(newSocket, in), "money-server-reader").start();
		} catch (IOException e) {
			Log.w("MobileMoneyService", "cannot connect: " + e);
		}
	}

	boolean isConnected() {
		return socket != null && !socket.isClosed();
	}

	PrintWriter getConnection() {
		return connection;
	}

	boolean isSessionValid() {
		return isConnected() && sessionId != null;
	}

	String getSessionId() {
		return sessionId;
	}

	/** Logs in again and waits for the server's answer. Off the main thread only. */
	void refreshSession() {
		connect();
		if (!isConnected()) return;
		// A new latch is made before the request, so an answer to an earlier login cannot end this
		// wait.
		loginAnswer = new CountDownLatch(1);
		TransactionSender.sendLoginRequest(connection, userName, password);
		try {
			// Returns after the answer or after 10 seconds, whichever comes first; callers check
			// isSessionValid for the result.
			loginAnswer.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Only clears the activity's processing flag; the connection and session stay as they are.
	 */
	void onTransactionTimeout() {
		MoneyTransferActivity.processing = false;
	}

	/** Ends the session: the next request connects and logs in anew. */
	void reset() {
		// Socket and session are cleared before the close, so the old socket's reader finds socket
		// != from and ends without an alert.
		Socket old = socket;
		socket = null;
		sessionId = null;
		try {
			if (old != null) old.close();
		} catch (IOException ignored) {
		}
	}

	private void read(Socket from, BufferedReader in) {
		boolean failed = false;
		try {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				// The limit -1 keeps trailing empty fields, so "AMOUNT\t0\tok\t\t" still has five
				// fields and answer[4] is empty.
				handle(line.split("\t", -1));
			}
		} catch (IOException e) {
			failed = true;
		}
		// Releases a refreshSession that is still waiting, whether the stream ended or failed.
		loginAnswer.countDown();
		// A reader whose socket was reset or replaced stops here.
		if (socket != from) return;
		reset();
		// Only one message is shown: an alert if a transaction is in progress, else an error toast
		// if reading failed, else a plain toast, each only if its handler is set.
		if (MoneyTransferActivity.transactionInProgress && alertHandler != null) {
			alertHandler.post(new ConnectionClosedAlertRunnable(alertHandler));
		} else if (failed && errorToastHandler != null) {
			errorToastHandler.post(new ConnectionClosedToastAltRunnable(errorToastHandler));
		} else if (toastHandler != null) {
			toastHandler.post(new ConnectionClosedToastRunnable(toastHandler));
		}
	}

	private void handle(String[] answer) {
		switch (answer[0]) {
			case "LOGIN":
				// For example, "LOGIN\t0\tS1\tUSD" sets the session to S1 and the currency to USD;
				// any other code shows answer[2] as the alert text.
				if ("0".equals(answer[1])) {
					sessionId = answer[2];
					accountInfo.currency = answer[3];
					// After a RETRY, the success sends retry_amount_request_action so the form
					// asks for the quote again; the flag is then cleared.
					broadcast(retryAfterLogin ? "retry_amount_request_action" : "login_success_action");
					retryAfterLogin = false;
				} else if (alertHandler != null) {
					alertHandler.post(() -> {
						progressDialog.dismiss();
						MoneyTransferActivity.showAlert(alertHandler.activity, answer[2]);
					});
				}
				// Counted down for a failed login too, so refreshSession returns at once and finds
				// no session.
				loginAnswer.countDown();
				break;
			case "RETRY":
				// The connection is new and not logged in: log in, then the form asks again.
				retryAfterLogin = true;
				TransactionSender.sendLoginRequest(connection, userName, password);
				break;
			case "COUNTRIES":
				ArrayList<Country> list = new ArrayList<>();
				for (int i = 1; i < answer.length; i++) {
					// Each field is "id;code;name", so "5;AB;Name" gives a country with id 5 and
					// code AB.
					String[] country = answer[i].split(";");
					list.add(new Country(Integer.parseInt(country[0]), country[1], country[2]));
				}
				// The whole list is replaced in one write, so a reader never sees it half filled.
				countries = list;
				broadcast("counrty_list_action");
				break;
			case "SERVICES":
				ArrayList<String> types = new ArrayList<>();
				ArrayList<ArrayList<String>> accounts = new ArrayList<>();
				for (int i = 1; i < answer.length; i++) {
					// Each field is "service;account,account", and the service types and account
					// lists share the same index, so accountTypes.get(i) belongs to
					// serviceTypes.get(i).
					String[] service = answer[i].split(";");
					types.add(service[0]);
					accounts.add(new ArrayList<>(Arrays.asList(service[1].split(","))));
				}
				serviceData.serviceTypes = types;
				serviceData.accountTypes = accounts;
				broadcast("bank_list_action");
				break;
			case "AMOUNT":
				AmountResponse amount = new AmountResponse();
				amount.code = answer[1];
				amount.message = answer[2];
				amount.totalCost = answer[3];
				amount.smsCost = answer[4];
				amountResponse = amount;
				broadcast("amount_action");
				break;
			// Waits in 100 ms steps, up to 100 steps or 10 seconds, for the screens to clear the
			// previous answer; after that, the new answer overwrites it anyway, and an interrupt
			// drops this answer.
			case "TRANSFER":
				// The screens take one answer at a time and clear it when done.
				for (int i = 0; i < 100 && transferResponse != null; i++) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
				TransferInfo info = new TransferInfo();
				// The new transfer info gets only the account currency as its suffix; every other
				// field stays empty.
				info.suffix = accountInfo.currency;
				transferInfo = info;
				TransferResponse response = new TransferResponse();
				response.id = answer[1];
				response.status = answer[2];
				response.message = answer[3];
				transferResponse = response;
				broadcast("money_transfer_action");
				break;
			case "STATUS_DONE":
				broadcast("check_status_action");
				break;
			default:
				Log.w("MobileMoneyService", "unknown answer " + answer[0]);
		}
	}

	private void broadcast(String action) {
		// setPackage keeps the broadcast inside this app.
		context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
	}

	/**
	 * currency is written by LOGIN and copied into the suffix of each TransferInfo.
	 */
	static final class AccountInfo {
		volatile String currency = "";
	}

	/**
	 * Parallel lists filled by SERVICES, matched by index.
	 */
	static final class ServiceData {
		volatile ArrayList<String> serviceTypes = new ArrayList<>();
		volatile ArrayList<ArrayList<String>> accountTypes = new ArrayList<>();
	}

	static final class AmountResponse {
		String code = "";
		String message = "";
		String totalCost = "";
		String smsCost = "";

		void clear() {
			code = message = totalCost = smsCost = "";
		}
	}

	static final class TransferResponse {
		String id = "";
		String status = "";
		String message = "";

		void clear() {
			id = status = message = "";
		}
	}

	/** What a transfer is: the form's choices, the quote's request and the answer's currency. */
	static final class TransferInfo {
		String countryId = "";
		String countryCode = "";
		String transactionType = "";
		String accountType = "";
		String transactionNumber = "";
		String accountNumber = "";
		String notificationNumber = "";
		String amount = "";
		String pin = "";
		String suffix = "";

		void clear() {
			countryId = countryCode = transactionType = accountType = transactionNumber = accountNumber = "";
			notificationNumber = amount = pin = suffix = "";
		}
	}

	static final class TransferQuote {
		String totalCost = "";
		String smsCost = "";
		String confirmationMessage = "";
	}

	/** The transfer sent last: its number (empty for status checks) and its amount text. */
	static final class TransferRequest {
		String number = "";
		String amount = "";

		void clear() {
			number = amount = "";
		}
	}
}
