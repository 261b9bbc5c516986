package com.lc.ibps.cloud.oauth.server.config;

import org.springframework.stereotype.Component;

/**
 * User settings handed to the JWT reader.
 */
@Component
public class UserConfig {
}
