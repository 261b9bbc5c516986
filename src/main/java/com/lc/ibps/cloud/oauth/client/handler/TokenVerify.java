/*
 * Client for remote OAuth endpoints: issuing tokens, verifying them and loading a user's context.
 * When TokenConfig reports JWT tokens, both verify overloads and requestContext skip the network
 * and build the variables locally with JwtDataUtil. Otherwise they POST form pairs to URLs taken
 * from AuthorizationConfig and map the JSON reply onto APIResult. Each remote call sends the inner
 * secret header. Every call except accessToken also sends the token under both header spellings.
 * requestTenantContext has no JWT shortcut and always goes to the server.
 */
package com.lc.ibps.cloud.oauth.client.handler;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.cloud.config.AuthorizationConfig;
import com.lc.ibps.cloud.config.SecrectConfig;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.client.utils.JwtDataUtil;
import com.lc.ibps.cloud.oauth.entity.AccessTokenVo;
import com.lc.ibps.cloud.oauth.entity.TokenEntity;
import com.lc.ibps.cloud.oauth.server.config.TokenConfig;
import com.lc.ibps.cloud.oauth.server.config.UserConfig;
import com.lc.ibps.components.httpclient.http.ApacheHttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class TokenVerify implements ITokenVerify {
	private static final Logger logger = LoggerFactory.getLogger(TokenVerify.class);

	@Autowired
	@Lazy
	protected TokenConfig tokenConfig;

	@Autowired
	@Lazy
	protected AuthorizationConfig authorizationConfig;

	@Autowired
	@Lazy
	private SecrectConfig secrectConfig;

	@Autowired
	@Lazy
	protected UserConfig userConfig;

	@Override
	public boolean isConvertEnabled() {
		return authorizationConfig.isConvertEnabled();
	}

	/**
	 * This flag picks the local JWT branch in both verify overloads and in requestContext.
	 */
	@Override
	public boolean isJwt() {
		return tokenConfig.isJwt();
	}

	@Override
	public APIResult<TokenEntity> accessToken(String grantType, String clientId, String clientSecret, String username, String password, String refreshToken, String authorizeCode, String redirectUri) {
		AccessTokenVo vo = new AccessTokenVo(grantType, clientId, clientSecret, username, password, refreshToken, authorizeCode, redirectUri);
		if (logger.isDebugEnabled()) {
			logger.debug("accessTokenUrl =====> {}", authorizationConfig.getHttpAccessTokenUrl());
		}
		// The value object is posted as the body with only the inner secret header, since the
		// caller has no token yet.
		String responseData = ApacheHttpClient.doPost(authorizationConfig.getHttpAccessTokenUrl(), vo, null, null,
				ApacheHttpClient.HeaderBuilder.create()
						.a("X-Authorization-inner", secrectConfig.getInnerSecretValue())
						.build());
		// The reply is parsed twice: first into the APIResult envelope, then its "data" field is
		// read as text and parsed again so result.data holds a TokenEntity rather than whatever
		// the raw APIResult mapping produced.
		APIResult result = JacksonUtil.getDTO(responseData, APIResult.class);
		String data = JacksonUtil.getString(responseData, "data");
		result.setData(JacksonUtil.getDTO(data, TokenEntity.class));
		return result;
	}


	@Override
	public APIResult<String> verify(String accessToken) {
		if (logger.isDebugEnabled()) {
			logger.debug("accessTokenVerifyUrl =====> {}", authorizationConfig.getHttpAccessTokenVerifyUrl());
		}
		// JWT path: no remote call; the "username" variable becomes the result data and the full
		// variable map becomes the result variables.
		if (isJwt()) {
			Map<String, Object> vars = JwtDataUtil.createVars(accessToken, userConfig, tokenConfig);
			APIResult<String> result = new APIResult<>();
			result.setData(MapUtil.getString(vars, "username"));
			result.setVariables(vars);
			return result;
		}
		// Opaque token: it is sent both as the access_token form field and in the two token
		// headers.
		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("access_token", accessToken));
		String responseData = ApacheHttpClient.doPost(authorizationConfig.getHttpAccessTokenVerifyUrl(), nameValuePairs, null, null,
				ApacheHttpClient.HeaderBuilder.create()
						.a("X-Authorization-access_token", accessToken)
						.a("X-Authorization-access-token", accessToken)
						.a("X-Authorization-inner", secrectConfig.getInnerSecretValue())
						.build());
		return JacksonUtil.getDTO(responseData, APIResult.class);
	}

	/**
	 * Overload that uses the default verify URL, adds the needContext and lightContext flags and
	 * sends the tenant id header; in the JWT branch the flags and tenantId have no effect.
	 */
	@Override
	public APIResult<String> verify(String accessToken, boolean needContext, boolean lightContext, String tenantId) {
		if (logger.isDebugEnabled()) {
			logger.debug("accessTokenVerifyUrl =====> {}", authorizationConfig.getHttpAccessTokenVerifyDefaultUrl());
		}
		if (isJwt()) {
			Map<String, Object> vars = JwtDataUtil.createVars(accessToken, userConfig, tokenConfig);
			APIResult<String> result = new APIResult<>();
			result.setData(MapUtil.getString(vars, "username"));
			result.setVariables(vars);
			return result;
		}
		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("access_token", accessToken));
		// Booleans travel as text, so true is sent as "true" and false as "false".
		nameValuePairs.add(new BasicNameValuePair("needContext", String.valueOf(needContext)));
		nameValuePairs.add(new BasicNameValuePair("lightContext", String.valueOf(lightContext)));
		String responseData = ApacheHttpClient.doPost(authorizationConfig.getHttpAccessTokenVerifyDefaultUrl(), nameValuePairs, null, null,
				ApacheHttpClient.HeaderBuilder.create()
						.a("X-Authorization-access_token", accessToken)
						.a("X-Authorization-access-token", accessToken)
						.a("X-Authorization-inner", secrectConfig.getInnerSecretValue())
						.a("X-Authorization-tenantid", tenantId)
						.build());
		return JacksonUtil.getDTO(responseData, APIResult.class);
	}

	@Override
	public APIResult<Map<String, Object>> requestContext(String accessToken, String username, String currentTenantId) {
		if (logger.isDebugEnabled()) {
			logger.debug("request current context all.");
			logger.debug("contextUrl =====> {}", authorizationConfig.getHttpContextUrl());
		}

		// Unlike verify, the JWT path here puts the whole variable map into data and sets no
		// variables.
		if (isJwt()) {
			Map<String, Object> vars = JwtDataUtil.createVars(accessToken, userConfig, tokenConfig);
			APIResult<Map<String, Object>> result = new APIResult<>();
			result.setData(vars);
			return result;
		}

		// Only the username goes in the form; the token and tenant travel in headers.
		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("username", username));
		String responseData = ApacheHttpClient.doPost(authorizationConfig.getHttpContextUrl(), nameValuePairs, null, null,
				ApacheHttpClient.HeaderBuilder.create()
						.a("X-Authorization-access_token", accessToken)
						.a("X-Authorization-access-token", accessToken)
						.a("X-Authorization-tenantid", currentTenantId)
						.a("X-Authorization-inner", secrectConfig.getInnerSecretValue())
						.build());
		return JacksonUtil.getDTO(responseData, APIResult.class);
	}

	/**
	 * Same request shape as the remote branch of requestContext, but against the tenant context
	 * URL and with no JWT shortcut, so it always calls the server.
	 */
	public APIResult<Map<String, Object>> requestTenantContext(String accessToken, String username, String currentTenantId) {
		if (logger.isDebugEnabled()) {
			logger.debug("request current context all.");
			logger.debug("contextUrl =====> {}", authorizationConfig.getHttpTenantContextUrl());
		}
		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("username", username));
		String responseData = ApacheHttpClient.doPost(authorizationConfig.getHttpTenantContextUrl(), nameValuePairs, null, null,
				ApacheHttpClient.HeaderBuilder.create()
						.a("X-Authorization-access_token", accessToken)
						.a("X-Authorization-access-token", accessToken)
						.a("X-Authorization-tenantid", currentTenantId)
						.a("X-Authorization-inner", secrectConfig.getInnerSecretValue())
						.build());
		return JacksonUtil.getDTO(responseData, APIResult.class);
	}
}
