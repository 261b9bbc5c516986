// Stand-in for the maker's map helper.
package com.lc.ibps.base.core.util;

import java.util.Map;
import java.util.Objects;

public class MapUtil {
	public static String getString(Map<String, Object> map, String key) {
		return Objects.toString(map.get(key), null);
	}
}
