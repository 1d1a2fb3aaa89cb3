/*
 * Holds one country of the server's list as an immutable id, code and name, parsed from a
 * COUNTRIES answer and matched by id when a transfer is confirmed.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * A country that the money server sends to.
 */
final class Country {
	private final int id;
	private final String code;
	private final String name;

	Country(int id, String code, String name) {
		this.id = id;
		this.code = code;
		this.name = name;
	}

	int getId() {
		return id;
	}

	String getCode() {
		return code;
	}

	String getName() {
		return name;
	}
}
