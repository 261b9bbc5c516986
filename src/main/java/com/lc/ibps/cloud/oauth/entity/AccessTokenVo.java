package com.lc.ibps.cloud.oauth.entity;

/**
 * The body of a token request.
 */
public record AccessTokenVo(String grantType, String clientId, String clientSecret, String username, String password, String refreshToken, String authorizeCode, String redirectUri) {
}
