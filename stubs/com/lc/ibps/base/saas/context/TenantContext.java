// Stand-in for the maker's tenant context: the current thread's tenant.
package com.lc.ibps.base.saas.context;

public class TenantContext {
	private static final ThreadLocal<String> TENANT_ID = new ThreadLocal<>();

	public static String getCurrentTenantId() {
		return TENANT_ID.get();
	}

	public static void setCurrentTenantId(String tenantId) {
		TENANT_ID.set(tenantId);
	}
}
