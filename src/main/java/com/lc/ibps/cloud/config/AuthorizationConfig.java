/*
 * Reads the service's base URL and two switches from Spring properties, and builds each endpoint
 * URL by appending a fixed path to that base.
 */
package com.lc.ibps.cloud.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Where the authorization service is, and which of its calls are made.
 */
@Component
public class AuthorizationConfig {
	/**
	 * Has no default, so the context fails to start unless a setting or the properties file
	 * supplies it.
	 */
	@Value("${authorization.url}")
	private String url;
	@Value("${authorization.convert-enabled:false}")
	private boolean convertEnabled;
	@Value("${authorization.log-api-invoke-enable:true}")
	private boolean logApiInvokeEnable;

	public boolean isConvertEnabled() {
		return convertEnabled;
	}

	public boolean isLogApiInvokeEnable() {
		return logApiInvokeEnable;
	}

	public String getHttpAccessTokenUrl() {
		return url + "/token";
	}

	public String getHttpAccessTokenVerifyUrl() {
		return url + "/verify";
	}

	public String getHttpAccessTokenVerifyDefaultUrl() {
		return url + "/verify/default";
	}

	public String getHttpContextUrl() {
		return url + "/context";
	}

	public String getHttpTenantContextUrl() {
		return url + "/context/tenant";
	}

	public String getHttpLogApiInvokeUrl() {
		return url + "/log/apiInvoke";
	}

	public String getHttpHasAnonymousApiGrantUrl() {
		return url + "/grant/anon";
	}

	public String getHttpHasApiGrantUrl() {
		return url + "/grant/api";
	}
}
