/*
 * Records API invocations and asks a remote authorization service whether a caller may reach an
 * API. logApiInvoke builds an AuthApiInvokePo record. It either posts the record at once through
 * invoke or publishes it to the DisruptorEngine wrapped in an ExecutionInput, whose lambda later
 * calls invoke with the token and tenant captured at publish time. anonResult and apiResult query
 * the grant endpoints directly and parse the JSON reply into an APIResult. Every outbound call
 * carries the access token under two header spellings, the tenant id and the inner secret from
 * SecrectConfig.
 */
package com.lc.ibps.cloud.oauth.client.handler;

import com.lc.ibps.auth.persistence.entity.AuthApiInvokePo;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.string.StringFormater;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.disruptor.engine.DisruptorEngine;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.config.AuthorizationConfig;
import com.lc.ibps.cloud.config.SecrectConfig;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.components.httpclient.http.ApacheHttpClient;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 平台接口验证<br/>
 * 记录接口调用日志,并远程校验接口访问权限<br/>
 *
 */
@Component
public class PlatformVerify implements IPlatformVerify {
	private static final Logger logger = LoggerFactory.getLogger(PlatformVerify.class);
	/**
	 * Injected lazily; in the queued path logApiInvoke checks it for null and drops the record
	 * with a warning instead of failing.
	 */
	@Resource
	@Lazy
	protected DisruptorEngine disruptorEngine;
	@Autowired
	@Lazy
	protected AuthorizationConfig authorizationConfig;
	@Autowired
	@Lazy
	private SecrectConfig secrectConfig;

	@Override
	public void logApiInvoke(String uri, String clientId, String account, String clientIp, String status, String cause) {
		// With logging switched off, nothing is built and no remote call is made.
		if (!authorizationConfig.isLogApiInvokeEnable()) {
			return;
		}
		// These URIs are never recorded; for example "/api/log/apiInvoke" and "/actuator/health"
		// return here, while "/api/log/apiInvokes" is still logged.
		if (uri.endsWith("log/apiInvoke") || uri.endsWith("/health")) {
			return;
		}
		// Masking happens before the branch, so both the direct and the queued record carry the
		// masked account.
		account = StringFormater.desensitizMobile(account);
		final AuthApiInvokePo po = new AuthApiInvokePo();
		po.setUri(uri);
		po.setClientKey(clientId);
		po.setAccount(account);
		po.setCreateTime(new Date());
		po.setIp(clientIp);
		po.setStatus(status);
		// A null or blank cause leaves the record's cause at its default rather than storing an
		// empty string.
		if (StringUtil.isNotBlank(cause)) {
			po.setCause(cause);
		}
		// Direct path: the record is posted on the calling thread with the token and tenant read
		// now, and the data source alias step below is skipped.
		if (!DisruptorEngine.isDisruptorInvoke()) {
			invoke(ContextUtil.getCurrentAccessToken(), TenantContext.getCurrentTenantId(), po);
			return;
		}
		@SuppressWarnings("unchecked")
		final DisruptorModel<ExecutionInput> model = new DisruptorModel<ExecutionInput>();
		// Runs later when the disruptor handles the event, so it takes the token and tenant from
		// the captured ExecutionInput rather than the current context, and an empty input posts
		// nothing.
		final Function<ExecutionInput, Void> execution = executionInput -> {
			if (BeanUtils.isEmpty(executionInput)) {
				return null;
			}
			this.invoke(executionInput.getAccessToken(), executionInput.getTenantId(), executionInput.getAuthApiInvokePo());
			return null;
		};
		if (disruptorEngine == null) {
			logger.warn("DisruptorEngine is null.");
			return;
		}
		// The logging MDC is copied into the model so the handler can run with the request's
		// diagnostic context.
		model.setContext(LogUtil.getMDC());
		model.setExecution(execution);

		// The alias is resolved from the current tenant and provider and is set on the record only
		// when not blank, and only in the queued path.
		final String dsAlias = TenantUtil.TenantSchemaUtil.getRealDsAlias(TenantContext.getCurrentTenantId(), TenantUtil.getProviderId());

		if (StringUtil.isNotBlank(dsAlias)) {
			po.setDsAlias(dsAlias);
		}

		// 附加参数
		model.setExecutionInput(new ExecutionInput(po, ContextUtil.getCurrentAccessToken(), TenantContext.getCurrentTenantId()));
		// 调用started
		disruptorEngine.publishEvent(model);

	}

	/**
	 * @param token
	 * @param tenantId
	 * @param data
	 */
	private void invoke(String token, String tenantId, final AuthApiInvokePo data) {
		if (logger.isDebugEnabled()) {
			logger.debug("HttpLogApiInvokeUrl ==> {}.", authorizationConfig.getHttpLogApiInvokeUrl());
		}
		// Posts the record as the request body to the configured log URL; the returned response is
		// not used, so the caller learns nothing about the outcome.
		ApacheHttpClient.doPost(authorizationConfig.getHttpLogApiInvokeUrl(), data, null, null,
				ApacheHttpClient.HeaderBuilder.create()
						.a("X-Authorization-access_token", token)
						.a("X-Authorization-access-token", token)
						.a("X-Authorization-tenantid", tenantId)
						.a("X-Authorization-inner", secrectConfig.getInnerSecretValue())
						.build());
	}

	/**
	 * Carrier handed to the disruptor: the record plus the access token and tenant id captured on
	 * the request thread.
	 */
	public static class ExecutionInput {
		private AuthApiInvokePo authApiInvokePo;
		private AuthorizationConfig authorizationConfig;
		private String accessToken;
		private String tenantId;

		public ExecutionInput() {
		}

		/**
		 * Constructor used by logApiInvoke; it leaves authorizationConfig null.
		 */
		public ExecutionInput(AuthApiInvokePo authApiInvokePo, String accessToken, String tenantId) {
			this.authApiInvokePo = authApiInvokePo;
			this.accessToken = accessToken;
			this.tenantId = tenantId;
		}

		public ExecutionInput(AuthApiInvokePo authApiInvokePo, AuthorizationConfig authorizationConfig, String accessToken, String tenantId) {
			this.authApiInvokePo = authApiInvokePo;
			this.authorizationConfig = authorizationConfig;
			this.accessToken = accessToken;
			this.tenantId = tenantId;
		}

		public AuthApiInvokePo getAuthApiInvokePo() {
			return authApiInvokePo;
		}

		public void setAuthApiInvokePo(AuthApiInvokePo authApiInvokePo) {
			this.authApiInvokePo = authApiInvokePo;
		}

		public AuthorizationConfig getAuthorizationConfig() {
			return authorizationConfig;
		}

		public void setAuthorizationConfig(AuthorizationConfig authorizationConfig) {
			this.authorizationConfig = authorizationConfig;
		}

		public String getAccessToken() {
			return accessToken;
		}

		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}

		public String getTenantId() {
			return tenantId;
		}

		public void setTenantId(String tenantId) {
			this.tenantId = tenantId;
		}

	}

	/**
	 * Sends a GET with appKey, uri, httpMethod and apiPrefix as query parameters, taking the token
	 * and tenant from the current request context, and maps the JSON reply onto APIResult.
	 */
	@Override
	public APIResult<Boolean> anonResult(String appKey, String uri, String httpMethod, String apiPrefix) {
		if (logger.isDebugEnabled()) {
			logger.debug("HttpHasAnonymousApiGrantUrl ==> {}.", authorizationConfig.getHttpHasAnonymousApiGrantUrl());
		}
		Map<String, String> paramMap = new HashMap<>();
		paramMap.put("appKey", appKey);
		paramMap.put("uri", uri);
		paramMap.put("httpMethod", httpMethod);
		paramMap.put("apiPrefix", apiPrefix);
		// 根据地址进行访问
		// 返回结果
		String responseData = ApacheHttpClient.doGet(authorizationConfig.getHttpHasAnonymousApiGrantUrl(), paramMap, null, null,
				ApacheHttpClient.HeaderBuilder.create()
						.a("X-Authorization-access_token", ContextUtil.getCurrentAccessToken())
						.a("X-Authorization-access-token", ContextUtil.getCurrentAccessToken())
						.a("X-Authorization-tenantid", TenantContext.getCurrentTenantId())
						.a("X-Authorization-inner", secrectConfig.getInnerSecretValue())
						.build());
		return JacksonUtil.getDTO(responseData, APIResult.class);
	}

	/**
	 * Same check as anonResult but sent as a POST and adding clientId and account; unlike
	 * logApiInvoke, the account is passed unmasked.
	 */
	@Override
	public APIResult<Boolean> apiResult(String appKey, String uri, String clientId, String account, String httpMethod, String apiPrefix) {
		if (logger.isDebugEnabled()) {
			logger.debug("HttpHasApiGrantUrl ==> {}.", authorizationConfig.getHttpHasApiGrantUrl());
		}
		Map<String, String> paramMap = new HashMap<>();
		paramMap.put("appKey", appKey);
		paramMap.put("uri", uri);
		paramMap.put("clientId", clientId);
		paramMap.put("account", account);
		paramMap.put("httpMethod", httpMethod);
		paramMap.put("apiPrefix", apiPrefix);

		String responseData = ApacheHttpClient.doPost(authorizationConfig.getHttpHasApiGrantUrl(), paramMap, null, null,
				ApacheHttpClient.HeaderBuilder.create()
						.a("X-Authorization-access_token", ContextUtil.getCurrentAccessToken())
						.a("X-Authorization-access-token", ContextUtil.getCurrentAccessToken())
						.a("X-Authorization-tenantid", TenantContext.getCurrentTenantId())
						.a("X-Authorization-inner", secrectConfig.getInnerSecretValue())
						.build());
		return JacksonUtil.getDTO(responseData, APIResult.class);
	}
}
