/*
 * Stand-in for the outside utility library com.vaultagemedia, which no registry serves: real HTTP
 * over java.net.HttpURLConnection. Parameters are URL-encoded (a null value is left out), cookies
 * and headers are sent, Set-Cookie replies are collected, uploads are multipart. A 404 throws
 * Exception404, any other reply of 400 or more an IOException.
 */
package com.vaultagemedia.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.vaultagemedia.apputils.CopyUtils;

public class HttpUtils
{
	public static class Exception404 extends FileNotFoundException
	{
		private static final long serialVersionUID = 1L;

		public Exception404(String url)
		{
			super(url);
		}
	}

	public final ProxyConfiguration proxy = new ProxyConfiguration();

	public InputStream get(String url, Map<String, ?> params) throws IOException
	{
		return get(url, params, null, 30);
	}

	public InputStream get(String url, Map<String, ?> params, HttpCookie cookie, int timeoutSec) throws IOException
	{
		return get(url, params, null, null, cookie, timeoutSec, null, true);
	}

	public InputStream get(String url, Map<String, ?> params, Map<String, String> headers, String agent, HttpCookie cookie, int timeoutSec, List<HttpCookie> intoCookies, boolean useCaches) throws IOException
	{
		String query = encode(params);
		if (query.length() > 0)
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		HttpURLConnection c = open(url, headers, agent, asList(cookie), timeoutSec);
		c.setUseCaches(useCaches);
		return response(c, intoCookies);
	}

	public InputStream post(String url, Map<String, ?> params, Map<String, String> headers, String agent, HttpCookie cookie, int timeoutSec, List<HttpCookie> intoCookies) throws IOException
	{
		HttpURLConnection c = open(url, headers, agent, asList(cookie), timeoutSec);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream())
		{
			out.write(encode(params).getBytes(StandardCharsets.UTF_8));
		}
		return response(c, intoCookies);
	}

	public void postFile(Iterable<HttpCookie> cookies, String agent, String paramName, File file, String fileName, String url, Map<String, ?> params, Map<String, String> headers, CompletionCallback_SubtaskTracking tracking, Function<Object, Exception> errorDetection) throws Exception
	{
		try (InputStream in = new FileInputStream(file))
		{
			postStream(cookies, agent, paramName, in, fileName != null ? fileName : file.getName(), url, params, headers, tracking, errorDetection);
		}
	}

	/**
	 * Sends params and the stream as one multipart form; the connection then goes to errorDetection
	 * and a non-null result is thrown.
	 */
	public void postStream(Iterable<HttpCookie> cookies, String agent, String paramName, InputStream stream, String fileName, String url, Map<String, ?> params, Map<String, String> headers, CompletionCallback_SubtaskTracking tracking, Function<Object, Exception> errorDetection) throws Exception
	{
		String boundary = "----sytator" + System.nanoTime();
		HttpURLConnection c = open(url, headers, agent, cookies, 60);
		c.setDoOutput(true);
		c.setChunkedStreamingMode(8192);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		if (tracking != null)
			tracking.started();
		try (OutputStream out = c.getOutputStream())
		{
			StringBuilder sb = new StringBuilder();
			if (params != null)
				for (Map.Entry<String, ?> e : params.entrySet())
					if (e.getValue() != null)
						sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(e.getKey()).append("\"\r\n\r\n").append(e.getValue()).append("\r\n");
			sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(paramName).append("\"; filename=\"").append(fileName == null ? paramName : fileName).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
			byte[] buf = new byte[8192];
			int n;
			while ((n = stream.read(buf)) > 0)
			{
				out.write(buf, 0, n);
				if (tracking != null)
					tracking.progress(n);
			}
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		c.getResponseCode();
		Exception e = errorDetection.apply(c);
		if (e != null)
			throw e;
	}

	public static List<String> toStringList(InputStream in, boolean trim) throws IOException
	{
		List<String> lines = new ArrayList<String>();
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		for (String s = r.readLine(); s != null; s = r.readLine())
			lines.add(trim ? s.trim() : s);
		return lines;
	}

	public static String toString(InputStream in) throws IOException
	{
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	public static void streamToFile(InputStream in, File file) throws IOException
	{
		CopyUtils.copy(in, file);
	}

	private static List<HttpCookie> asList(HttpCookie cookie)
	{
		return cookie == null ? Collections.emptyList() : Collections.singletonList(cookie);
	}

	private static String encode(Map<String, ?> params) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		if (params != null)
			for (Map.Entry<String, ?> e : params.entrySet())
				if (e.getValue() != null)
					sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue().toString(), "UTF-8"));
		return sb.toString();
	}

	private HttpURLConnection open(String url, Map<String, String> headers, String agent, Iterable<HttpCookie> cookies, int timeoutSec) throws IOException
	{
		URL u = new URL(url);
		HttpURLConnection c = (HttpURLConnection) (proxy.isActive() ? u.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.hostName, proxy.port))) : u.openConnection());
		c.setConnectTimeout(timeoutSec * 1000);
		c.setReadTimeout(timeoutSec * 1000);
		if (agent != null)
			c.setRequestProperty("User-Agent", agent);
		if (headers != null)
			for (Map.Entry<String, String> h : headers.entrySet())
				if (h.getValue() != null)
					c.setRequestProperty(h.getKey(), h.getValue());
		StringBuilder sb = new StringBuilder();
		if (cookies != null)
			for (HttpCookie k : cookies)
				sb.append(sb.length() > 0 ? "; " : "").append(k.getName()).append('=').append(k.getValue());
		if (sb.length() > 0)
			c.setRequestProperty("Cookie", sb.toString());
		return c;
	}

	private static InputStream response(HttpURLConnection c, List<HttpCookie> intoCookies) throws IOException
	{
		int code = c.getResponseCode();
		if (intoCookies != null)
			for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet())
				if ("Set-Cookie".equalsIgnoreCase(h.getKey()))
					for (String s : h.getValue())
						intoCookies.addAll(HttpCookie.parse(s));
		if (code == 404)
			throw new Exception404(c.getURL().toString());
		if (code >= 400)
			throw new IOException("HTTP " + code + " " + c.getResponseMessage() + ": " + c.getURL());
		return c.getInputStream();
	}
}
