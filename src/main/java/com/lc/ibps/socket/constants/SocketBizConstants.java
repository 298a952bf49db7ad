/*
 * Holds the Y/N codes used in flag columns such as IS_RECEIVE_.
 */
package com.lc.ibps.socket.constants;

import lombok.AllArgsConstructor;
import lombok.Getter;

public class SocketBizConstants {

	@Getter
	@AllArgsConstructor
	public enum YesAndNoEnum {
		YES("Y"), NO("N");

		private final String code;
	}
}
