package com.lc.ibps.cloud.oauth.client.handler;

import com.lc.ibps.cloud.entity.APIResult;

/**
 * Logs API calls and asks whether an API may be called.
 */
public interface IPlatformVerify {
	/**
	 * cause may be null or blank; the callers shown pass both, and pass apiPrefix as null.
	 */
	void logApiInvoke(String uri, String clientId, String account, String clientIp, String status, String cause);

	APIResult<Boolean> anonResult(String appKey, String uri, String httpMethod, String apiPrefix);

	APIResult<Boolean> apiResult(String appKey, String uri, String clientId, String account, String httpMethod, String apiPrefix);
}
