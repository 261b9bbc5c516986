package com.lc.ibps.cloud.oauth.server.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Whether tokens are JWTs read locally, and the key that signs them.
 */
@Component
public class TokenConfig {
	@Value("${token.jwt:false}")
	private boolean jwt;
	/**
	 * Has no default, unlike token.jwt, so it is read even when JWT mode is off.
	 */
	@Value("${token.jwt-secret}")
	private String jwtSecret;

	public boolean isJwt() {
		return jwt;
	}

	public String getJwtSecret() {
		return jwtSecret;
	}
}
