// Stand-in for the maker's HTTP helper, on Apache HttpClient: each call returns the answer's body as text.
// The config and charset that every caller passes as null are not used: UTF-8 throughout.
package com.lc.ibps.components.httpclient.http;

import com.lc.ibps.base.core.util.JacksonUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class ApacheHttpClient {
	private static final CloseableHttpClient CLIENT = HttpClients.createDefault();

	/** A list of name-value pairs goes as a form, any other body as JSON. */
	@SuppressWarnings("unchecked")
	public static String doPost(String url, Object body, Object config, Object charset, Map<String, String> headers) {
		return execute(RequestBuilder.post(url).setEntity(body instanceof List ? new UrlEncodedFormEntity((List<NameValuePair>) body, StandardCharsets.UTF_8)
				: new StringEntity(JacksonUtil.MAPPER.valueToTree(body).toString(), ContentType.APPLICATION_JSON)), headers);
	}

	public static String doGet(String url, Map<String, String> params, Object config, Object charset, Map<String, String> headers) {
		RequestBuilder get = RequestBuilder.get(url);
		params.forEach(get::addParameter);
		return execute(get, headers);
	}

	/** Headers with a null value are not sent. */
	private static String execute(RequestBuilder request, Map<String, String> headers) {
		headers.forEach((name, value) -> {
			if (value != null) {
				request.addHeader(name, value);
			}
		});
		try (CloseableHttpResponse response = CLIENT.execute(request.build())) {
			return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static class HeaderBuilder extends HashMap<String, String> {
		public static HeaderBuilder create() {
			return new HeaderBuilder();
		}

		public HeaderBuilder a(String name, String value) {
			put(name, value);
			return this;
		}

		public Map<String, String> build() {
			return this;
		}
	}
}
