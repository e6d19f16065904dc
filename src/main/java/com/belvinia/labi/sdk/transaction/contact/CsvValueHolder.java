/*
 * Keeps a single value and a comma-joined list: addValue("a") then addValue("b") yields "a,b", and
 * getValues stays null until the first add.
 */
package com.belvinia.labi.sdk.transaction.contact;

public final class CsvValueHolder {

	private String value = null;

	private String values = null;

	public final String getValue() {
		return this.value;
	}

	public final void setValue(String value) {
		this.value = value;
	}

	public final String getValues() {
		return this.values;
	}

	public final void addValue(String value) {
		if (values == null) {
			values = value;
		} else {
			values = values + "," + value;
		}
	}
}
