package com.lc.ibps.cloud.oauth.client.handler;

import static org.junit.Assert.*;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.lc.ibps.cloud.oauth.server.StubAuthorizationServer;
import com.lc.ibps.example.Example;

import java.io.IOException;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** Each job through the Spring-joined beans, against the stand-in service. */
public class VerifyTest {
	private static final String MOBILE = "13812345678";
	/**
	 * Carries no claims and is signed with another key, so checking it with the configured secret
	 * fails on the signature.
	 */
	private static final String FORGED = JWT.create().sign(Algorithm.HMAC256("other key"));
	private static StubAuthorizationServer server;
	private static AnnotationConfigApplicationContext context;
	private static TokenVerify tokenVerify;
	private static PlatformVerify platformVerify;

	@BeforeClass
	public static void start() throws IOException {
		server = new StubAuthorizationServer();
		context = Example.start(Map.of("authorization.url", server.getUrl()));
		tokenVerify = context.getBean(TokenVerify.class);
		platformVerify = context.getBean(PlatformVerify.class);
	}

	@AfterClass
	public static void stop() {
		context.close();
		server.stop();
	}

	private static String token(String account) {
		return Example.signIn(context, account, context.getEnvironment().getProperty("account." + account)).getData().accessToken();
	}

	@Test
	public void signInAndVerifyRemotely() {
		assertEquals(MOBILE, tokenVerify.verify(token(MOBILE)).getData());
		assertFalse(tokenVerify.isJwt() || tokenVerify.isConvertEnabled());
	}

	@Test
	public void verifyWithContextAndContexts() {
		String token = token("admin");
		Map<String, Object> context = Map.of("username", "admin", "tenantId", "t1");
		assertEquals(context, tokenVerify.verify(token, true, false, "t1").getVariables());
		assertEquals(context, tokenVerify.requestContext(token, MOBILE, "t1").getData());
		assertEquals(context, tokenVerify.requestTenantContext(token, "admin", "t1").getData());
	}

	/** With no service to reach, only local reading can answer. */
	@Test
	public void jwtModeReadsClaimsLocally() {
		String token = token("admin");
		// Port 1 on the local host has no service, so any remote call would fail; passing shows
		// the token is read locally with the same token.jwt-secret the server signed it with.
		try (AnnotationConfigApplicationContext jwt = Example.start(Map.of("authorization.url", "http://127.0.0.1:1", "token.jwt", "true", "authorization.convert-enabled", "true"))) {
			TokenVerify verify = jwt.getBean(TokenVerify.class);
			assertTrue(verify.isJwt() && verify.isConvertEnabled());
			assertEquals("admin", verify.verify(token).getData());
			assertEquals("web", verify.verify(token, true, false, "t1").getVariables().get("clientId"));
			assertEquals("admin", verify.requestContext(token, null, null).getData().get("username"));
			// Locally a forged signature throws, whereas the remote check in refusals returns null
			// data.
			assertThrows(JWTVerificationException.class, () -> verify.verify(FORGED));
		}
	}

	@Test
	public void refusals() {
		var refused = Example.signIn(context, "admin", "wrong");
		assertNull(refused.getData());
		assertEquals("wrong account or password", refused.getMessage());
		assertNull(tokenVerify.verify(FORGED).getData());
	}

	@Test
	public void logPostedAtOnce() {
		// The test expects the account stored masked as 138****5678, with the middle four digits
		// hidden, and no cause key for a blank cause.
		platformVerify.logApiInvoke("/api/orders/1", "web", MOBILE, "127.0.0.1", "200", " ");
		Map<String, Object> record = server.getRecords().get(server.getRecords().size() - 1);
		assertEquals("138****5678", record.get("account"));
		assertFalse(record.containsKey("cause"));
	}

	@Test
	public void queuedLogCarriesDataSourceAlias() throws InterruptedException {
		int before = server.getRecords().size();
		Example.logQueued(context, token("admin"), "t1", "/api/orders/2", "admin");
		// Waits up to 100 rounds of 50 ms, five seconds in all, for the record posted from the
		// engine's thread.
		for (int i = 0; i < 100 && server.getRecords().size() == before; i++) {
			Thread.sleep(50);
		}
		// ds_t1 is the provider id ds, an underscore and tenant t1, so the queued call must have
		// seen the tenant set inside the job.
		assertEquals("ds_t1", server.getRecords().get(before).get("dsAlias"));
	}

	@Test
	public void grants() {
		assertTrue(platformVerify.anonResult("web", "/api/public/news", "GET", null).getData());
		assertFalse(platformVerify.anonResult("web", "/api/orders/1", "GET", null).getData());
		assertTrue(platformVerify.apiResult("web", "/api/orders/1", "web", MOBILE, "GET", null).getData());
		assertFalse(platformVerify.apiResult("web", "/api/users/1", "web", MOBILE, "GET", null).getData());
	}

	@Test
	public void callsNotRecorded() {
		int before = server.getRecords().size();
		platformVerify.logApiInvoke("/actuator/health", "web", "admin", "127.0.0.1", "200", null);
		platformVerify.logApiInvoke("/auth/log/apiInvoke", "web", "admin", "127.0.0.1", "200", null);
		try (AnnotationConfigApplicationContext off = Example.start(Map.of("authorization.url", server.getUrl(), "authorization.log-api-invoke-enable", "false"))) {
			// This second context shares the server but has logging off; together with the health
			// and log-endpoint paths above, the calls add no record.
			off.getBean(PlatformVerify.class).logApiInvoke("/api/orders/1", "web", "admin", "127.0.0.1", "200", null);
		}
		assertEquals(before, server.getRecords().size());
	}
}
