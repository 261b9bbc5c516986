package com.lc.ibps.cloud.oauth.entity;

/**
 * An issued token: the access token, its refresh token and its lifetime in seconds.
 */
public record TokenEntity(String accessToken, String refreshToken, long expiresIn) {
}
