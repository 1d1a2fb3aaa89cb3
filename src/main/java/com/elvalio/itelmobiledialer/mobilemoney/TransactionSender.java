/*
 * Builds each money-server request as one tab-separated line that starts with a command word, and
 * writes it with println on a PrintWriter. Login, bank list and quote only write their lines.
 * sendTransfer first records the number and amount in MoneyTransferActivity.transferRequest and
 * sets processing. send clears that same request before it writes a STATUS line. These static
 * fields are shared with MoneyTransferActivity, so a transfer's fields are set before its line
 * goes out.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.text.TextUtils;

import java.io.PrintWriter;

/**
 * The requests to the money server: one line each, its fields separated by tabs.
 */
final class TransactionSender {

	/**
	 * Only static methods; never instantiated.
	 */
	private TransactionSender() {
	}

	static void sendLoginRequest(PrintWriter connection, String userName, String password) {
		write(connection, "LOGIN", userName, password);
	}

	/** Asks for the service types of a country and the account types of each. */
	static void sendBankListRequest(PrintWriter connection, String userName, String password, String countryId) {
		write(connection, "BANKS", userName, password, countryId);
	}

	/** Asks for a quote; the notification number of the form decides the SMS cost. */
	static void sendTransferRequest(PrintWriter connection, String userName, String password, String countryId,
			String transactionType, String accountType, String amount, String pin) {
		// The last field comes from the shared transferDetails, so it must already hold the form's
		// number when this is called.
		write(connection, "QUOTE", userName, password, countryId, transactionType, accountType, amount, pin,
				MoneyTransferActivity.transferDetails.notificationNumber);
	}

	/** Sends the transfer, which stays the request being processed until its answer comes. */
	static void sendTransfer(PrintWriter connection, String userName, String password, String countryCode,
			String transactionType, String accountType, String number, String amount, String notificationNumber) {
		// Recorded before the line is written, so the request's number and amount are in place
		// once it has left.
		MoneyTransferActivity.transferRequest.number = number;
		MoneyTransferActivity.transferRequest.amount = amount;
		MoneyTransferActivity.processing = true;
		write(connection, "TRANSFER", userName, password, countryCode, transactionType, accountType, number, amount,
				notificationNumber);
	}

	/** Asks for the current status of the transfers with these ids; the answers carry no number. */
	static void send(String sessionId, String[] numbers, int accountTypeId, int transactionTypeId) {
		MoneyTransferActivity.transferRequest.clear();
		// Writes on the service's own connection, not a passed writer. The ids are comma-joined
		// into the last field, e.g. session s, account 2, type 1 and ids {7, 9} give STATUS, s, 2,
		// 1, 7,9 separated by tabs.
		write(MoneyTransferActivity.moneyService.getConnection(), "STATUS", sessionId, String.valueOf(accountTypeId),
				String.valueOf(transactionTypeId), TextUtils.join(",", numbers));
	}

	private static void write(PrintWriter connection, String... fields) {
		// Fields must not contain a tab or a line break, since each request is read as one line
		// split at tabs; e.g. LOGIN, u, p becomes LOGIN\tu\tp followed by the line separator.
		connection.println(TextUtils.join("\t", fields));
	}
}
