// Stand-in for the maker's string helper.
package com.lc.ibps.base.core.util.string;

import org.springframework.util.StringUtils;

public class StringUtil {
	public static boolean isNotBlank(String value) {
		return StringUtils.hasText(value);
	}
}
