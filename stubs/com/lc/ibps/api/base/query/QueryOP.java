// Stub of the IBPS platform's query operator.
package com.lc.ibps.api.base.query;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum QueryOP {
	EQUAL("=");

	private final String op;
}
