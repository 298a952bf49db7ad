// Stub of the IBPS platform's sort direction.
package com.lc.ibps.api.base.query;

public enum Direction {
	ASC, DESC;

	public static Direction fromString(String value) {
		return valueOf(value.toUpperCase());
	}
}
