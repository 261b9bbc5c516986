// Stand-in for the maker's string formatter.
package com.lc.ibps.base.core.util.string;

public class StringFormater {
	/** Masks the middle four digits of an 11-digit mobile number; any other value is returned unchanged. */
	public static String desensitizMobile(String value) {
		return value != null && value.matches("\\d{11}") ? value.substring(0, 3) + "****" + value.substring(7) : value;
	}
}
