/*
 * Single shared entry point for the app's HTTP calls and for parsing their replies. The private
 * AsyncHttpClient, created once through getInstance, serves the plain get and post overloads.
 * Overloads that take a caller's SyncHttpClient or AsyncHttpClient first pass it through setup, so
 * it gets the same timeout and socket settings. XML requests are wrapped by buildParam in a
 * Message envelope and posted as text/xml. fromJson picks XML or JSON parsing from the first
 * character of the reply, and the other method names are aliases for these.
 */
package com.pelnezo.ivms8700.http;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.MySSLSocketFactory;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelnezo.ivms8700.api.AppConfig;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.simpleframework.xml.core.Persister;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * 平台HTTP(S)请求与应答解析: 信任所有证书, 应答为JSON(gson)或XML(simple-xml)
 */
@SuppressWarnings("deprecation")
public class HttpClientManager {

	/**
	 * Matches the first start tag and captures its element name, which is taken as the root of an
	 * XML reply.
	 */
	private static final Pattern XML_ROOT = Pattern.compile("<([A-Za-z_][\\w.-]*)[^>]*>");

	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static HttpClientManager instance;

	private final AsyncHttpClient client = new AsyncHttpClient();

	private final Gson gson = new Gson();

	private HttpClientManager() {
		setup(client);
	}

	public static synchronized HttpClientManager getInstance() {
		if (instance == null) {
			instance = new HttpClientManager();
		}
		return instance;
	}

	/** 设置超时与信任所有证书的SSL工厂 */
	private static AsyncHttpClient setup(AsyncHttpClient c) {
		// AppConfig.timeoutSeconds is in seconds, while setTimeout takes milliseconds.
		c.setTimeout(AppConfig.timeoutSeconds * 1000);
		try {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(null, null);
			SSLSocketFactory sf = new MySSLSocketFactory(keyStore);
			sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			c.setSSLSocketFactory(sf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	/** 信任所有证书的SSL工厂, 各连接共用(同一SSLContext, 会话可复用) */
	private static javax.net.ssl.SSLSocketFactory trustAllFactory;

	/** HttpsURLConnection(图片、文件下载)同样信任平台的自签名证书, 只设在这一连接上 */
	public static HttpURLConnection trustAll(HttpURLConnection conn) throws IOException {
		if (conn instanceof HttpsURLConnection) {
			((HttpsURLConnection) conn).setSSLSocketFactory(trustAllFactory());
			((HttpsURLConnection) conn).setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
		}
		return conn;
	}

	private static synchronized javax.net.ssl.SSLSocketFactory trustAllFactory() throws IOException {
		if (trustAllFactory == null) {
			try {
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(null, new TrustManager[]{new X509TrustManager() {
					public void checkClientTrusted(X509Certificate[] chain, String authType) {
					}

					public void checkServerTrusted(X509Certificate[] chain, String authType) {
					}

					public X509Certificate[] getAcceptedIssuers() {
						return new X509Certificate[0];
					}
				}}, null);
				trustAllFactory = ssl.getSocketFactory();
			} catch (GeneralSecurityException e) {
				throw new IOException(e);
			}
		}
		return trustAllFactory;
	}

	/** GET, 参数已拼在url中 */
	public void sendRequest(String url, TextHttpResponseHandler handler) {
		// Uses the shared asynchronous client; the handler is called back when the reply arrives.
		client.get(url, handler);
	}

	/** 检查更新(GET) */
	public void sendUpdateRequest(String url, TextHttpResponseHandler handler) {
		sendRequest(url, handler);
	}

	public void get(String url, RequestParams params, TextHttpResponseHandler handler) {
		client.get(url, params, handler);
	}

	/**
	 * Forwards to get; request, sendRequest and get with these arguments all behave the same.
	 */
	public void request(String url, RequestParams params, TextHttpResponseHandler handler) {
		get(url, params, handler);
	}

	public void sendRequest(String url, RequestParams params, TextHttpResponseHandler handler) {
		get(url, params, handler);
	}

	/** 用调用者的(同步)客户端GET */
	public void sendRequest(String url, RequestParams params, TextHttpResponseHandler handler, SyncHttpClient syncClient) {
		// setup runs on every call and re-applies the settings to the caller's client;
		// SyncHttpClient runs the request on the calling thread, so this blocks until the handler
		// has run.
		setup(syncClient).get(url, params, handler);
	}

	public void request(String url, RequestParams params, TextHttpResponseHandler handler, SyncHttpClient syncClient) {
		sendRequest(url, params, handler, syncClient);
	}

	public void post(String url, RequestParams params, TextHttpResponseHandler handler) {
		client.post(url, params, handler);
	}

	public void postRequest(String url, RequestParams params, TextHttpResponseHandler handler, SyncHttpClient syncClient) {
		setup(syncClient).post(url, params, handler);
	}

	/** 向流媒体服务器POST XML报文, 报文由buildParam封装 */
	public void postRequestWithContext(Context context, String url, int methodId, String xml,
			TextHttpResponseHandler handler, AsyncHttpClient httpClient) {
		try {
			StringEntity entity = new StringEntity(buildParam(methodId, xml), "UTF-8");
			setup(httpClient).post(context, url, entity, "text/xml", handler);
		} catch (Exception e) {
			// Any failure while building the entity or starting the post reaches the handler as
			// onFailure with status 0, which JsonResponseHandler reports as offline.
			handler.onFailure(0, null, e.getMessage(), e);
		}
	}

	public void sendXmlRequest(Context context, String url, int methodId, String xml, TextHttpResponseHandler handler) {
		postRequestWithContext(context, url, methodId, xml, handler, client);
	}

	/** 封装流媒体请求报文: Method为请求类型, Params为请求参数 */
	public String buildParam(int methodId, String params) {
		// Example: buildParam(3, "<Id>1</Id>") gives the declaration followed by
		// <Message><Method>3</Method><Params><Id>1</Id></Params></Message>; params is inserted as
		// is, so it must already be well-formed XML.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Message><Method>" + methodId
				+ "</Method><Params>" + params + "</Params></Message>";
	}

	public String buildRequestParam(int methodId, String params) {
		return buildParam(methodId, params);
	}

	/**
	 * 解析应答: 以'<'开头按XML(simple-xml, 非严格; 未闭合的根元素补上结束标签), 否则按JSON(gson)。
	 * 空或无法解析时返回null
	 */
	public <T> T fromJson(String response, Class<T> cls) {
		// Null, empty or all-whitespace replies return null without any parse attempt.
		if (response == null || response.trim().length() == 0) {
			return null;
		}
		String text = response.trim();
		try {
			if (text.startsWith("<")) {
				// Drops the declaration so that the root-tag match starts at the real root
				// element.
				String body = text.startsWith("<?") ? text.substring(text.indexOf("?>") + 2).trim() : text;
				Matcher m = XML_ROOT.matcher(body);
				// Example: "<Response><Status>0</Status>" matches root Response and lacks
				// "</Response>", so that tag is appended; a self-closing root or one already
				// closed is left alone.
				if (m.lookingAt() && !body.endsWith("</" + m.group(1) + ">") && !m.group().endsWith("/>")) {
					body = body + "</" + m.group(1) + ">";
				}
				// Passing false turns off strict mode, so elements with no matching field are
				// ignored.
				return new Persister().read(cls, body, false);
			}
			// Any reply not starting with '<' goes to gson, including plain text, which fails and
			// returns null.
			return gson.fromJson(text, cls);
		} catch (Exception e) {
			// Parse errors are printed and swallowed, so callers must check for null.
			e.printStackTrace();
			return null;
		}
	}

	public <T> T parseJson(String response, Class<T> cls) {
		return fromJson(response, cls);
	}
}
