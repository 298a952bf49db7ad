// Stub of the IBPS platform's bean utilities.
package com.lc.ibps.base.core.util;

import org.apache.commons.lang3.ObjectUtils;

public class BeanUtils {

	public static boolean isNotEmpty(Object o) {
		return ObjectUtils.isNotEmpty(o);
	}
}
