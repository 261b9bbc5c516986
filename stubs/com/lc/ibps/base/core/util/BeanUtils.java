// Stand-in for the maker's bean helper.
package com.lc.ibps.base.core.util;

import org.springframework.util.ObjectUtils;

public class BeanUtils {
	public static boolean isEmpty(Object value) {
		return ObjectUtils.isEmpty(value);
	}
}
