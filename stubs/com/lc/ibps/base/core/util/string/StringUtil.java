// Stub of the IBPS platform's string utilities.
package com.lc.ibps.base.core.util.string;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {

	public static boolean isNotBlank(String s) {
		return StringUtils.isNotBlank(s);
	}
}
