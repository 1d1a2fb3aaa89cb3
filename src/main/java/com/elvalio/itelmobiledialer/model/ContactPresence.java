/*
 * Plain holder for one presence row: its id, the number it belongs to, a state code and a note.
 */
package com.elvalio.itelmobiledialer.model;

/**
 * One presence row of a contact's number.
 */
public final class ContactPresence {
    public int id;
    public String number;
    public int presenceState;
    public String presenceNote;
}
