// Stub of the IBPS platform's API result.
package com.lc.ibps.cloud.entity;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class APIResult<T> {
	private final boolean success;
	private final T data;
}
