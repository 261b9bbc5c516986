/*
 * Gets tokens by grant and checks them, either alone or with the user's context; the two flags
 * report which modes are in use.
 */
package com.lc.ibps.cloud.oauth.client.handler;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.entity.TokenEntity;

import java.util.Map;

/**
 * Gets and checks access tokens.
 */
public interface ITokenVerify {
	boolean isConvertEnabled();

	boolean isJwt();

	APIResult<TokenEntity> accessToken(String grantType, String clientId, String clientSecret, String username, String password, String refreshToken, String authorizeCode, String redirectUri);

	APIResult<String> verify(String accessToken);

	/**
	 * With needContext true, the context map is returned in the variables.
	 */
	APIResult<String> verify(String accessToken, boolean needContext, boolean lightContext, String tenantId);

	APIResult<Map<String, Object>> requestContext(String accessToken, String username, String currentTenantId);
}
