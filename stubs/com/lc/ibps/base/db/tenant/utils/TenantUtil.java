// Stand-in for the maker's tenancy helper: a data source alias is the provider id and the tenant id.
package com.lc.ibps.base.db.tenant.utils;

import com.lc.ibps.base.core.util.string.StringUtil;

public class TenantUtil {
	public static String getProviderId() {
		return "ds";
	}

	public static class TenantSchemaUtil {
		public static String getRealDsAlias(String tenantId, String providerId) {
			return StringUtil.isNotBlank(tenantId) ? providerId + "_" + tenantId : null;
		}
	}
}
