package com.lc.ibps.cloud.oauth.client.utils;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.lc.ibps.cloud.oauth.server.config.TokenConfig;
import com.lc.ibps.cloud.oauth.server.config.UserConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads JWT access tokens locally.
 */
public class JwtDataUtil {
	/** Checks the token's signature and expiry, and returns all its claims; a token that fails throws. */
	public static Map<String, Object> createVars(String accessToken, UserConfig userConfig, TokenConfig tokenConfig) {
		Map<String, Object> vars = new HashMap<>();
		// The key must equal the one the tokens are signed with. HMAC256 throws
		// IllegalArgumentException for a null secret. Registered claims such as exp are copied
		// too.
		JWT.require(Algorithm.HMAC256(tokenConfig.getJwtSecret())).build().verify(accessToken).getClaims()
				.forEach((name, claim) -> vars.put(name, claim.as(Object.class)));
		return vars;
	}
}
