package com.lc.ibps.example;

import com.lc.ibps.base.disruptor.engine.DisruptorEngine;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.client.handler.IPlatformVerify;
import com.lc.ibps.cloud.oauth.client.handler.TokenVerify;
import com.lc.ibps.cloud.oauth.entity.TokenEntity;
import com.lc.ibps.cloud.oauth.server.StubAuthorizationServer;

import java.io.IOException;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.MapPropertySource;

/**
 * Does a host's part: starts the stand-in authorization service, creates the library's beans and
 * runs each job. Arguments: account, password, API uri, tenant id.
 */
@Configuration
@ComponentScan("com.lc.ibps")
@PropertySource("file:stubs/authorization.properties")
public class Example {
	/**
	 * Used as the client id, as the app key and as the suffix of the client secret's property key,
	 * client.web.
	 */
	private static final String CLIENT_ID = "web";

	public static void main(String[] args) throws IOException {
		StubAuthorizationServer server = new StubAuthorizationServer();
		// The try still closes the context when sign-in is refused and main returns early.
		try (AnnotationConfigApplicationContext context = start(Map.of("authorization.url", server.getUrl()))) {
			String account = args[0], uri = args[2], tenantId = args[3];
			TokenVerify tokenVerify = context.getBean(TokenVerify.class);
			IPlatformVerify platformVerify = context.getBean(IPlatformVerify.class);
			APIResult<TokenEntity> signIn = signIn(context, account, args[1]);
			// A refusal leaves data null and puts the reason in the message, such as "wrong
			// account or password" for a bad password.
			if (signIn.getData() == null) {
				System.out.println("sign-in refused: " + signIn.getMessage());
				return;
			}
			String token = signIn.getData().accessToken();
			System.out.println("access token: " + token);
			System.out.println("jwt mode: " + tokenVerify.isJwt() + ", convert mode: " + tokenVerify.isConvertEnabled());
			System.out.println("verify: " + tokenVerify.verify(token).getData());
			// With needContext true, the context map comes back in the variables, not in data.
			System.out.println("verify with context: " + tokenVerify.verify(token, true, false, tenantId).getVariables());
			System.out.println("context: " + tokenVerify.requestContext(token, account, tenantId).getData());
			System.out.println("tenant context: " + tokenVerify.requestTenantContext(token, account, tenantId).getData());
			// As a gateway's request would, the token and tenant go on the thread.
			ContextUtil.setCurrentAccessToken(token);
			TenantContext.setCurrentTenantId(tenantId);
			System.out.println("anonResult: " + platformVerify.anonResult(CLIENT_ID, uri, "GET", null).getData());
			System.out.println("apiResult: " + platformVerify.apiResult(CLIENT_ID, uri, CLIENT_ID, account, "GET", null).getData());
			platformVerify.logApiInvoke(uri, CLIENT_ID, account, "127.0.0.1", "200", "");
			logQueued(context, token, tenantId, uri, account);
			// Closing the context runs what the disruptor engine has queued.
			context.close();
			server.getRecords().forEach(record -> System.out.println("log record: " + record));
		} finally {
			// Stops the server on every path out of main, the early return included.
			server.stop();
		}
	}

	public static AnnotationConfigApplicationContext start(Map<String, Object> settings) {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		// Added first, the map outranks the @PropertySource file, so a caller can switch on
		// token.jwt or point authorization.url elsewhere.
		context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("host", settings));
		context.register(Example.class);
		context.refresh();
		return context;
	}

	public static APIResult<TokenEntity> signIn(ApplicationContext context, String account, String password) {
		return context.getBean(TokenVerify.class).accessToken("password", CLIENT_ID, context.getEnvironment().getProperty("client." + CLIENT_ID), account, password, null, null, null);
	}

	/** Logs a call from a model run by the disruptor engine, with the token and tenant on its thread. */
	public static void logQueued(ApplicationContext context, String token, String tenantId, String uri, String account) {
		DisruptorModel<String> model = new DisruptorModel<>();
		model.setExecutionInput(token);
		// Token and tenant are set again here because thread-locals set by the caller are not seen
		// on the engine's thread; the bean is looked up when the job runs, so the context must
		// still be open then.
		model.setExecution(input -> {
			ContextUtil.setCurrentAccessToken(input);
			TenantContext.setCurrentTenantId(tenantId);
			context.getBean(IPlatformVerify.class).logApiInvoke(uri, CLIENT_ID, account, "127.0.0.1", "200", "queued");
			return null;
		});
		context.getBean(DisruptorEngine.class).publishEvent(model);
	}
}
