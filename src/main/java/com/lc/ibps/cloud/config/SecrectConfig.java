package com.lc.ibps.cloud.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The inner secret that every call to the authorization service carries.
 */
@Component
public class SecrectConfig {
	/**
	 * Has no default, unlike the authorization.* flags.
	 */
	@Value("${secret.inner}")
	private String innerSecretValue;

	public String getInnerSecretValue() {
		return innerSecretValue;
	}
}
