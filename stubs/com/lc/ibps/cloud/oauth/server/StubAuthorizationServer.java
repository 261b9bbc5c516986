// Stand-in for the remote authorization (sign-in) service, on 127.0.0.1: each answer comes from what it
// is sent and stubs/authorization.properties.
package com.lc.ibps.cloud.oauth.server;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.client.utils.URLEncodedUtils;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

public class StubAuthorizationServer {
	private final Properties settings = PropertiesLoaderUtils.loadProperties(new FileSystemResource("stubs/authorization.properties"));
	private final Map<Object, String[]> refreshTokens = new HashMap<>();
	private final List<Map<String, Object>> records = new CopyOnWriteArrayList<>();
	private final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
	private final Algorithm algorithm = Algorithm.HMAC256(settings.getProperty("token.jwt-secret"));

	public StubAuthorizationServer() throws IOException {
		server.createContext("/", this::handle);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public List<Map<String, Object>> getRecords() {
		return records;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, Object> result = new HashMap<>(Map.of("state", 200));
		try {
			result.put("data", answer(exchange, result));
		} catch (RuntimeException e) {
			result = Map.of("state", 401, "message", String.valueOf(e.getMessage()));
		}
		byte[] body = JacksonUtil.MAPPER.writeValueAsBytes(result);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private Object answer(HttpExchange exchange, Map<String, Object> result) throws IOException {
		var headers = exchange.getRequestHeaders();
		if (!settings.getProperty("secret.inner").equals(headers.getFirst("X-Authorization-inner"))) {
			throw new IllegalArgumentException("inner secret refused");
		}
		Map<String, Object> in = read(exchange);
		String tenantId = headers.getFirst("X-Authorization-tenantid");
		switch (exchange.getRequestURI().getPath()) {
		case "/token":
			return token(in);
		case "/verify":
			return username(in.get("access_token"));
		case "/verify/default":
			String username = username(in.get("access_token"));
			if ("true".equals(in.get("needContext"))) {
				result.put("variables", context(username, tenantId));
			}
			return username;
		case "/context":
			return context(username(headers.getFirst("X-Authorization-access-token")), tenantId);
		case "/context/tenant":
			return context(in.get("username"), tenantId);
		case "/log/apiInvoke":
			records.add(in);
			return null;
		case "/grant/anon":
			return allowed(settings.getProperty("anon"), in.get("uri"));
		case "/grant/api":
			return allowed(settings.getProperty("grant." + in.get("account")), in.get("uri"));
		default:
			throw new IllegalArgumentException("unknown path");
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> read(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (body.startsWith("{")) {
			return JacksonUtil.MAPPER.readValue(body, Map.class);
		}
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, Object> in = new HashMap<>();
		URLEncodedUtils.parse(query == null ? body : query, StandardCharsets.UTF_8).forEach(pair -> in.put(pair.getName(), pair.getValue()));
		return in;
	}

	private Map<String, Object> token(Map<String, Object> in) {
		String[] user = null;
		if ("password".equals(in.get("grantType"))) {
			check("client." + in.get("clientId"), in.get("clientSecret"), "client refused");
			check("account." + in.get("username"), in.get("password"), "wrong account or password");
			user = new String[] { (String) in.get("username"), (String) in.get("clientId") };
		} else if ("refresh_token".equals(in.get("grantType"))) {
			user = refreshTokens.remove(in.get("refreshToken"));
		}
		if (user == null) {
			throw new IllegalArgumentException("grant refused");
		}
		String refreshToken = UUID.randomUUID().toString();
		refreshTokens.put(refreshToken, user);
		String accessToken = JWT.create().withClaim("username", user[0]).withClaim("clientId", user[1])
				.withExpiresAt(Instant.now().plusSeconds(3600)).sign(algorithm);
		return Map.of("accessToken", accessToken, "refreshToken", refreshToken, "expiresIn", 3600);
	}

	private void check(String setting, Object given, String refusal) {
		if (given == null || !given.equals(settings.getProperty(setting))) {
			throw new IllegalArgumentException(refusal);
		}
	}

	private String username(Object accessToken) {
		return JWT.require(algorithm).build().verify((String) accessToken).getClaim("username").asString();
	}

	private Map<String, Object> context(Object username, String tenantId) {
		return Map.of("username", username, "tenantId", Objects.toString(tenantId, ""));
	}

	private boolean allowed(String prefixes, Object uri) {
		return prefixes != null && uri != null && Arrays.stream(prefixes.split(",")).anyMatch(((String) uri)::startsWith);
	}
}
