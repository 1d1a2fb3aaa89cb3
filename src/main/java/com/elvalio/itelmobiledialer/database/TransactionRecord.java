/*
 * Carries one transfer's values into CallLogDatabase.insert; the fields are final and
 * package-private, so they never change after construction and only the database package reads
 * them.
 */
package com.elvalio.itelmobiledialer.database;

/**
 * One money transfer of the history: its server id, number, amount text, status and time.
 */
public final class TransactionRecord {
    /**
     * The server's transaction id, which is the key that updateStatus matches.
     */
    final int id;
    final String number;
    final String amount;
    final int status;
    final long date;

    public TransactionRecord(int id, String number, String amount, int status, long date) {
        this.id = id;
        this.number = number;
        this.amount = amount;
        this.status = status;
        this.date = date;
    }
}
