/*
 * Stand-in back end: neither the Traffic Server nor the Solvedex datacenter (nor the open-data and
 * image hosts) can be had here, so this one small process serves both under their app ids, over
 * HTTP and, on a second port, over TLS. Its state is loaded from seed.json and kept in memory;
 * every answer is computed from that state and the request, and actions change what later queries
 * show. Sign-in is a plain stand-in: users and passwords from the seed.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;

public class StandInBackend implements HttpHandler
{
	public static final File DIR = new File("stubs/standin");
	private static final List<String> TRAFFIC_PATHS = List.of("bias_gateway.jsp", "10/secure/j_security_check", "xml.jsp", "exportexec.jsp", "operation.jsp");

	private final Map<String, Object> state;
	private final Map<String, Map<String, Object>> sessions = new HashMap<>();
	private HttpServer http;
	private HttpsServer https;
	private long nextRecordID = 1000;

	public static void main(String[] args) throws Exception
	{
		StandInBackend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 8443);
		System.out.println("Stand-in back end: http port " + b.httpPort() + ", https port " + b.httpsPort());
	}

	/**
	 * Port 0 takes a free port.
	 */
	public static StandInBackend start(int httpPort, int httpsPort) throws Exception
	{
		StandInBackend b = new StandInBackend();
		b.http = HttpServer.create(new InetSocketAddress("localhost", httpPort), 0);
		b.http.createContext("/", b);
		b.http.start();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(DIR, "localhost.p12")))
		{
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		b.https = HttpsServer.create(new InetSocketAddress("localhost", httpsPort), 0);
		b.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		b.https.createContext("/", b);
		b.https.start();
		return b;
	}

	@SuppressWarnings("unchecked")
	private StandInBackend() throws Exception
	{
		try (FileReader r = new FileReader(new File(DIR, "seed.json"), StandardCharsets.UTF_8))
		{
			state = (Map<String, Object>) new JSONParser().parse(r);
		}
	}

	public int httpPort()
	{
		return http.getAddress().getPort();
	}

	public int httpsPort()
	{
		return https.getAddress().getPort();
	}

	public void stop()
	{
		http.stop(0);
		https.stop(0);
	}

	// ------------------------------------------------------------------ state helpers

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(Object o)
	{
		return o == null ? new ArrayList<>() : (List<Map<String, Object>>) o;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o)
	{
		return (Map<String, Object>) o;
	}

	static String str(Map<String, Object> m, String k)
	{
		Object o = m.get(k);
		return o == null ? null : o.toString();
	}

	static double num(Map<String, Object> m, String k)
	{
		Object o = m.get(k);
		return o == null ? 0 : o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(o.toString());
	}

	private List<Map<String, Object>> all(String key)
	{
		return list(state.get(key));
	}

	private Map<String, Object> find(String key, String idKey, Object id)
	{
		for (Map<String, Object> m : all(key))
			if (String.valueOf(m.get(idKey)).equals(String.valueOf(id)))
				return m;
		return null;
	}

	private Map<String, Object> user(String name, String password)
	{
		Map<String, Object> u = find("users", "username", name);
		return u != null && String.valueOf(u.get("password")).equals(password) ? u : null;
	}

	static String now()
	{
		return LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
	}

	static Map<String, Object> point(Map<String, Object> m, String lat, String lng)
	{
		if (m.get(lat) == null)
			return null;
		return obj("type", "Point", "coordinates", Arrays.asList(num(m, lng), num(m, lat)));
	}

	static Map<String, Object> obj(Object... kv)
	{
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> copy(Map<String, Object> from, Map<String, Object> to, String... keys)
	{
		for (String k : keys)
			to.put(k, from.get(k));
		return to;
	}

	static Map<String, Object> feature(Object id, Map<String, Object> geometry, Map<String, Object> properties)
	{
		return obj("type", "Feature", "id", id, "geometry", geometry, "properties", properties);
	}

	static Map<String, Object> collection(List<Map<String, Object>> features)
	{
		return obj("type", "FeatureCollection", "features", features);
	}

	static double km(double lat1, double lng1, double lat2, double lng2)
	{
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ------------------------------------------------------------------ requests

	static class Req
	{
		HttpExchange ex;
		String app, path, rawQuery;
		final Map<String, String> p = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		final Map<String, String> fileNames = new HashMap<>();
		Map<String, Object> session;

		String get(String k)
		{
			return p.get(k);
		}

		long getLong(String k)
		{
			return p.get(k) == null ? 0 : (long) Double.parseDouble(p.get(k));
		}
	}

	static void parseForm(String s, Map<String, String> into)
	{
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&"))
		{
			int i = kv.indexOf('=');
			into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/**
	 * Text parts go into the params, file parts into files.
	 */
	static void parseMultipart(byte[] body, String boundary, Req r)
	{
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + boundary))
		{
			int head = part.indexOf("\r\n\r\n");
			if (head < 0)
				continue;
			String headers = part.substring(0, head);
			String content = part.substring(head + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
			String name = between(headers, "name=\"", "\"");
			String fileName = between(headers, "filename=\"", "\"");
			if (fileName == null)
				r.p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			else
			{
				r.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
				r.fileNames.put(name, fileName);
			}
		}
	}

	static String between(String s, String from, String to)
	{
		int i = s.indexOf(from);
		return i < 0 ? null : s.substring(i + from.length(), s.indexOf(to, i + from.length()));
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException
	{
		try
		{
			Req r = new Req();
			r.ex = ex;
			r.rawQuery = ex.getRequestURI().getRawQuery();
			parseForm(r.rawQuery, r.p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data"))
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), r);
			else
				parseForm(new String(body, StandardCharsets.UTF_8), r.p);
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			if (cookie != null)
				r.session = sessions.get(between(cookie + ";", "JSESSIONID=", ";"));
			String path = ex.getRequestURI().normalize().getPath().replaceFirst("^/+", "");
			int slash = path.indexOf('/');
			String first = slash < 0 ? path : path.substring(0, slash);
			String kind = (String) map(state.get("apps")).get(first);
			if (kind != null)
			{
				r.app = first;
				path = slash < 0 ? "" : path.substring(slash + 1);
			}
			r.path = path;
			if (kind != null && TRAFFIC_PATHS.contains(path) != kind.equals("trafficserver"))
				send(ex, 404, "text/plain", "Not found: " + path);
			else if (path.isEmpty())
				send(ex, 200, "text/html", kind == null ? "OK" : csrfPage(r));
			else
				route(r);
		}
		catch (Exception e)
		{
			send(ex, 500, "text/plain", "Stand-in failure: " + e);
		}
	}

	private void route(Req r) throws Exception
	{
		switch (r.path)
		{
			case "bias_gateway.jsp": tsLogin(r); return;
			case "10/secure/j_security_check": tsLogin10(r); return;
			case "xml.jsp": send(r.ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><wellalin>" + xml(r) + "</wellalin>"); return;
			case "exportexec.jsp": export(r); return;
			case "operation.jsp": operation(r); return;
			case "login/authenticate": gcLoginWeb(r); return;
			case "connapilogin": gcLoginRest(r); return;
			case "signin": gcLoginAuth2(r); return;
			case "connapi": connapi(r); return;
			case "connapipost": connapipost(r); return;
			case "connapipostfile":
			case "elements/wbpostfile": gcPostFile(r); return;
			case "geowire": openGrid(r); return;
		}
		if (r.path.startsWith("theopen/json/cls/"))
			sendJSON(r.ex, map(map(state.get("opendata")).get("classsystems")).get(r.path.substring(17).replace(".json", "")));
		else if (r.path.startsWith("downloads/fieldteam/img/"))
			image(r);
		else if (r.path.startsWith("downloads/fieldteam/video/videoanalyzer"))
			videoAnalyzer(r);
		else
			send(r.ex, 404, "text/plain", "Not found: " + r.path);
	}

	static void send(HttpExchange ex, int code, String type, String text) throws IOException
	{
		send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		ex.getResponseBody().write(data);
		ex.close();
	}

	/**
	 * A null value is something that does not exist: 404.
	 */
	static void sendJSON(HttpExchange ex, Object o) throws IOException
	{
		if (o == null)
			send(ex, 404, "text/plain", "Not found");
		else
			send(ex, 200, "application/json", JSONValue.toJSONString(o));
	}

	private String newSession(HttpExchange ex, Map<String, Object> user)
	{
		String id = UUID.randomUUID().toString().replace("-", "");
		sessions.put(id, obj("user", user, "csrf", null, "pending", new HashMap<String, Object>()));
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
		return id;
	}

	// ------------------------------------------------------------------ Traffic Server

	private void tsLogin(Req r) throws IOException
	{
		Map<String, Object> u = user(r.get("_username"), r.get("_password"));
		if (find("users", "username", r.get("_username")) == null)
			send(r.ex, 200, "text/html", "<html><body>\nbias.security.BiasSecurityException\nUnknown user " + r.get("_username") + "\n</body></html>");
		else if (u == null || !"login".equals(r.get("actionid")))
			send(r.ex, 200, "text/html", "<html><body>\nbias.security.BiasSecurityException: Invalid credentials\nUnknown user or wrong password for " + r.get("_username") + "\n</body></html>");
		else
			send(r.ex, 200, "text/html", "<html><body>\nsessionid=" + newSession(r.ex, u) + " user=" + u.get("username") + "\n</body></html>");
	}

	private void tsLogin10(Req r) throws IOException
	{
		Map<String, Object> u = user(r.get("j_username"), r.get("j_password"));
		if (u != null)
			newSession(r.ex, u);
		send(r.ex, 200, "text/html", u == null ? "<html><title>Login</title></html>" : "<html><title>Signed in</title></html>");
	}

	static String esc(Object o)
	{
		return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String el(String name, Object value)
	{
		return "<" + name + ">" + esc(value) + "</" + name + ">";
	}

	static String els(Map<String, Object> m, String... keys)
	{
		StringBuilder sb = new StringBuilder();
		for (String k : keys)
			if (m.get(k) != null)
				sb.append(el(k, m.get(k)));
		return sb.toString();
	}

	private String xml(Req r)
	{
		if (r.session == null)
			return el("error", "Not signed in");
		String wid = r.get("wid");
		if ("userprofile".equals(wid))
		{
			Map<String, Object> u = map(r.session.get("user"));
			return "<user>" + els(u, "id", "gcid", "gcorgid", "username", "email", "firstname", "lastname", "language", "vehicleid", "units") + "</user>";
		}
		if ("version".equals(wid))
		{
			Map<String, Object> s = map(state.get("service"));
			StringBuilder packs = new StringBuilder();
			for (Map<String, Object> fp : list(s.get("featurepacks")))
				packs.append("<featurepack>").append(els(fp, "id", "name", "version", "description", "mintsbuild")).append("</featurepack>");
			return "<apiservice>" + els(s, "release", "build", "serviceversion", "helpurl", "license_name", "license_companyid", "serverid", "lockeddatayear",
				"provisionaldatayear", "map_default_lat", "map_default_lng") + "<featurepacks>" + packs + "</featurepacks></apiservice>";
		}
		if ("activitymonitor".equals(wid))
		{
			Map<String, Object> a = find("activities", "crid", r.get("callerrequestid"));
			return a == null ? el("error", "No activity " + r.get("callerrequestid"))
				: "<activity>" + els(a, "id", "crid", "group", "lastaction", "percentcomplete", "duration", "owner", "progress", "progresstarget", "starttime", "user") + "</activity>";
		}
		if ("dataloader".equals(wid))
			return "<dataloader>" + dataloader(r) + "</dataloader>";
		if ("surveysinproject".equals(wid))
			return surveysXML(r.get("projectid"));
		if ("timefilter".equals(wid))
		{
			StringBuilder sb = new StringBuilder();
			for (Map<String, Object> t : all("timefilters"))
				if (t.get("name").equals(r.get("tfname")) && (r.get("objectid") == null || t.get("objectid").equals(r.get("objectid"))))
					sb.append("<timefilter name=\"").append(esc(t.get("name"))).append("\">").append(els(t, "objectid", "from", "to", "days")).append("</timefilter>");
			return sb.length() == 0 ? el("error", "No time filter " + r.get("tfname")) : sb.toString();
		}
		return el("error", "Unknown widget " + wid);
	}

	private static String fileXML(Map<String, Object> f, String... attrs)
	{
		StringBuilder sb = new StringBuilder("<_filename");
		for (String a : attrs)
			if (f.get(a) != null)
				sb.append(' ').append(a).append("=\"").append(esc(f.get(a))).append('"');
		return sb.append('>').append(esc(f.get("name"))).append("</_filename>").toString();
	}

	private String dataloader(Req r)
	{
		StringBuilder sb = new StringBuilder();
		List<String> names = r.get("datasource_name") == null ? null : Arrays.asList(r.get("datasource_name").split(","));
		for (Map<String, Object> ds : all("datasources"))
		{
			long year = (long) num(ds, "year");
			if ((names != null && !names.contains(ds.get("name"))) || (Boolean.TRUE.equals(ds.get("archived")) && !"true".equals(r.get("showarchived")))
				|| (r.get("_yearfrom") != null && year < r.getLong("_yearfrom")) || (r.get("_yearto") != null && year > r.getLong("_yearto")))
				continue;
			Map<String, Integer> counts = new HashMap<>();
			long length = 0;
			StringBuilder files = new StringBuilder();
			for (Map<String, Object> f : list(ds.get("files")))
			{
				counts.merge(str(f, "status"), 1, Integer::sum);
				length += (long) num(f, "size");
				files.append(fileXML(f, "size", "status", "_datefrom", "_dateto", "ownersiteid", "adt"));
			}
			sb.append("<rawdatasource id=\"").append(esc(ds.get("name"))).append("\">").append(el("status", !Boolean.TRUE.equals(ds.get("archived"))))
				.append(els(ds, "year", "description", "decoder", "config", "stationid", "shortterm", "srcfolder", "ext")).append(el("surveyprojectid", ds.get("surveyprojectid")))
				.append(el("fileswaiting", counts.getOrDefault("waiting", 0))).append(el("filesqcfail", counts.getOrDefault("qcfail", 0)))
				.append(el("filesloaded", counts.getOrDefault("loaded", 0))).append(el("fileslength", length));
			if ("true".equals(r.get("showfiles")))
			{
				sb.append(files).append("<errors>");
				for (Map<String, Object> f : list(ds.get("errors")))
					sb.append(fileXML(f, "error", "size", "time"));
				sb.append("</errors>");
			}
			for (String docs : new String[] {"images", "otherdocs"})
				if ("true".equals(r.get("show" + docs)))
				{
					sb.append('<').append(docs).append('>');
					for (Map<String, Object> f : list(ds.get(docs)))
						sb.append(fileXML(f, "size", "_datefrom"));
					sb.append("</").append(docs).append('>');
				}
			sb.append("</rawdatasource>");
		}
		return sb.toString();
	}

	private String surveysXML(String projectID)
	{
		if (find("surveyprojects", "projectid", projectID) == null)
			return el("error", "No project " + projectID);
		StringBuilder sb = new StringBuilder();
		for (Map<String, Object> s : all("surveys"))
			if (s.get("projectid").equals(projectID))
			{
				Map<String, Object> st = find("stations", "stationid", s.get("stationid"));
				LocalDateTime t = LocalDateTime.parse(str(s, "starttime_sched"));
				sb.append("<trafficsurvey>").append(el("id", s.get("surveyid"))).append(el("year", t.getYear()))
					.append(el("month", t.getMonthValue() - 1)).append(el("day", t.getDayOfMonth())).append(el("hour", t.getHour())).append(el("duration", s.get("hours")))
					.append(el("status", "STATUS_" + new String[] {"UNKNOWN", "WAITING", "SUCCESS", "FAILURE"}[(int) num(s, "officestatus")])).append(el("projectid", projectID))
					.append(el("stationid", s.get("stationid"))).append(el("tech_install", s.get("fieldtech"))).append("<site>").append(el("ownersiteid", st.get("stationid")))
					.append(els(st, "latitude", "longitude")).append(el("roadno", st.get("road"))).append(el("description", st.get("description")))
					.append(el("tmg_26", st.get("lrsdfokm"))).append(el("city", st.get("city"))).append(el("region", st.get("primaryregion"))).append("</site></trafficsurvey>");
			}
		return sb.toString();
	}

	private void export(Req r) throws Exception
	{
		if (r.session == null)
		{
			send(r.ex, 403, "text/plain", "Not signed in");
			return;
		}
		if ("vehimage".equals(r.get("source")))
		{
			Map<String, Object> v = null;
			for (Map<String, Object> m : all("vehicles"))
				if (str(m, "locid").equals(r.get("_locid")) && str(m, "vehid").equals(r.get("vehid")))
					v = m;
			long img = r.getLong("imgid");
			if (v == null || img < 0 || img >= num(v, "images"))
				send(r.ex, 404, "text/plain", "No image " + img);
			else
				send(r.ex, 200, "image/jpeg", picture(16 + (int) img, 16, "jpg"));
			return;
		}
		String wid = r.get("wid").replaceFirst("mobile$", "");
		Map<String, Object> user = map(r.session.get("user"));
		switch (wid)
		{
			case "surveyprojects":
			case "surveyprojectsmesc":
				List<Map<String, Object>> projects = new ArrayList<>();
				for (Map<String, Object> p : all("surveyprojects"))
					if (wid.endsWith("mesc") ? Boolean.TRUE.equals(p.get("mesc"))
						: list(p.get("users")).contains(user.get("username")) && (!"true".equals(r.get("activestate")) || Boolean.TRUE.equals(p.get("active")))
							&& (r.getLong("year") == 0 || r.getLong("year") == num(p, "year")) && (!"true".equals(r.get("filterds")) || p.get("datasource") != null))
						projects.add(p);
				sendJSON(r.ex, projects);
				return;
			case "surveysinproject": sendJSON(r.ex, surveys(r)); return;
			case "usersinproject":
				Map<String, Object> proj = find("surveyprojects", "projectid", r.get("projectid"));
				List<Map<String, Object>> users = new ArrayList<>();
				for (Object name : proj == null ? List.of() : list(proj.get("users")))
				{
					Map<String, Object> u = find("users", "username", name);
					if (u.get("latitude") != null || "false".equals(r.get("excludenogps")))
						users.add(feature(name, point(u, "latitude", "longitude"), copy(u, new LinkedHashMap<>(), "firstname", "lastname", "mtime", "phone", "email")));
				}
				sendJSON(r.ex, proj == null ? null : collection(users));
				return;
			case "assetsinproject":
			case "assetstoresinproject":
				List<Map<String, Object>> features = new ArrayList<>();
				for (Map<String, Object> a : all(wid.equals("assetsinproject") ? "assets" : "assetstores"))
					if (r.get("projectid") == null || r.get("projectid").equals(a.get("projectid")))
						if (r.get("assetclass") == null || r.get("assetclass").equals(a.get("assetclass")))
							features.add(feature(a.get("id"), point(a, "latitude", "longitude"), wid.equals("assetsinproject") ? copy(a, new LinkedHashMap<>(), "assetclass", "label", "odometer")
								: obj("description", a.get("description"), "assetcounts", assetCounts(a.get("id")))));
				sendJSON(r.ex, collection(features));
				return;
			case "organizations": sendJSON(r.ex, all("organizations")); return;
			case "stationfinder":
				List<Map<String, Object>> stations = new ArrayList<>();
				for (Map<String, Object> st : all("stations"))
					if ("by_sitegroup".equals(r.get("_querytype")) ? st.get("sitegroup").equals(r.get("_sitegroup")) : Boolean.TRUE.equals(st.get("polling")))
						stations.add(feature(st.get("stationid"), point(st, "latitude", "longitude"), copy(st, new LinkedHashMap<>(), "description", "primaryregion", "sitegroup", "device")));
				sendJSON(r.ex, collection(stations));
				return;
			case "viewstation":
				Map<String, Object> st = find("stations", "stationid", r.get("stationid"));
				Map<String, Object> view = st == null ? null : new LinkedHashMap<>(st);
				if (view != null && !"true".equals(r.get("addlocations")))
					view.keySet().removeAll(List.of("latitude", "longitude"));
				sendJSON(r.ex, view);
				return;
			case "tps_pollinggroup":
				List<Object> members = new ArrayList<>();
				for (Map<String, Object> s : all("stations"))
					if (s.get("sitegroup").equals(r.get("groupname")) && Boolean.TRUE.equals(s.get("polling")))
						members.add(s.get("device".equals(r.get("dors")) ? "device" : "stationid"));
				sendJSON(r.ex, members.isEmpty() ? null : obj("groupname", r.get("groupname"), r.get("dors") + "s", members));
				return;
			case "primaryregions":
				List<Map<String, Object>> regions = new ArrayList<>();
				for (Object name : (List<?>) state.get("regions"))
				{
					Map<String, Object> region = obj("name", name);
					if ("true".equals(r.get("addstationcounts")))
						region.put("stations", all("stations").stream().filter(s -> name.equals(s.get("primaryregion"))).count());
					regions.add(region);
				}
				sendJSON(r.ex, regions);
				return;
			case "esrirah_lrsupdates":
				Map<String, Object> lrs = map(state.get("lrsupdates")), reply = new LinkedHashMap<>();
				for (String k : new String[] {"stations", "segments"})
				{
					List<Map<String, Object>> since = new ArrayList<>();
					for (Map<String, Object> f : list(lrs.get(k)))
						if (str(map(f.get("properties")), "updated").compareTo(r.get("since")) >= 0)
							since.add(f);
					if ("true".equals(r.get("summary")))
						reply.put(k, since.size());
					else if ("true".equals(r.get(k)))
						reply.put(k, collection(since));
				}
				sendJSON(r.ex, reply);
				return;
			case "templateresults": sendJSON(r.ex, find("templates", "id", r.get("id"))); return;
		}
		send(r.ex, 404, "text/plain", "Unknown widget " + wid);
	}

	private List<Map<String, Object>> assetCounts(Object store)
	{
		Map<String, Long> counts = new LinkedHashMap<>();
		for (Map<String, Object> a : all("assets"))
			if (store.equals(a.get("store")))
				counts.merge(str(a, "assetclass"), 1L, Long::sum);
		List<Map<String, Object>> l = new ArrayList<>();
		counts.forEach((k, v) -> l.add(obj("assetclass", k, "number", v)));
		return l;
	}

	private Object surveys(Req r)
	{
		String qt = r.get("qt");
		if ("byprojectid".equals(qt) && find("surveyprojects", "projectid", r.get("projectid")) == null)
			return null;
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> s : all("surveys"))
		{
			String status = str(s, "mobilestatus"), start = str(s, "starttime_sched");
			Map<String, Object> st = find("stations", "stationid", s.get("stationid"));
			boolean placed = s.get("placelat") != null;
			double lat = num(placed ? s : st, placed ? "placelat" : "latitude"), lng = num(placed ? s : st, placed ? "placelng" : "longitude");
			boolean match;
			if ("byprojectid".equals(qt))
				match = s.get("projectid").equals(r.get("projectid")) && ("true".equals(r.get("addcompleted")) || !"fin".equals(status))
					&& (r.get("userid") == null || r.get("userid").equals(s.get("fieldtech")));
			else if ("byactivecoordinate".equals(qt))
				match = !"fin".equals(status) && km(lat, lng, Double.parseDouble(r.get("lat")), Double.parseDouble(r.get("lng"))) <= Double.parseDouble(r.get("radiuskm"));
			else if ("byfieldstatus".equals(qt))
				match = start.startsWith(r.get("year")) && Arrays.asList(r.get("status").split("\\|")).contains(status);
			else if ("bydailyworkplan".equals(qt))
				match = String.valueOf(r.get("userid")).equals(s.get("fieldtech"))
					&& start.startsWith(String.format("%s-%02d-%02d", r.get("year"), r.getLong("month") + 1, r.getLong("day")));
			else
				return null;
			if (!match)
				continue;
			List<Object> devices = devices(s);
			if ("geojson".equals(r.get("fmt")))
			{
				Map<String, Object> info = copy(st, new LinkedHashMap<>(), "stationid", "description", "road", "route", "lrsid", "lrsdfokm", "city", "primaryregion", "direction",
					"area", "speedkph", "exitno");
				info.put("coordinates", Arrays.asList(num(st, "longitude"), num(st, "latitude")));
				Map<String, Object> p = copy(s, new LinkedHashMap<>(), "sequenceid", "projectid", "surveyidclient", "mobilestatus", "datatype", "countersplanned", "counterconfig",
					"camerafacing", "pricing", "fieldtech");
				p.putAll(obj("officestatus", str(s, "officestatus"), "counters", devices.size(), "devices", devices, "stationinfo", info,
					"notes", obj("office", s.get("notes"), "retrieve", s.get("retrievenotes"), "place", s.get("placenotes"), "alarm", s.get("alarm")),
					"timeframe", obj("hours", s.get("hours"), "actual", Arrays.asList(millis(s.get("starttime_actual")), millis(s.get("finishtime_actual"))))));
				out.add(feature(s.get("surveyid"), obj("type", "Point", "coordinates", Arrays.asList(lng, lat)), p));
			}
			else
			{
				Map<String, Object> m = copy(s, new LinkedHashMap<>(), "surveyid", "sequenceid", "projectid", "surveyidclient", "stationid", "hours", "notes", "alarm", "datatype",
					"retrievenotes", "placenotes", "starttime_sched", "starttime_actual", "finishtime_sched", "finishtime_actual", "countersplanned", "counterconfig", "camerafacing",
					"deviceid", "deviceid1", "deviceid2", "deviceid3", "fieldtech", "mobilestatus");
				copy(st, m, "road", "route", "description", "primaryregion", "area", "lrsid", "lrsdfokm", "exitno", "city", "direction", "lanes", "speedkph");
				m.putAll(obj("officestatus", str(s, "officestatus"), "counters", devices.size(), "latitude", lat, "longitude", lng));
				out.add(m);
			}
		}
		return "geojson".equals(r.get("fmt")) ? collection(out) : out;
	}

	static final String[] DEVICE_KEYS = {"deviceid", "deviceid1", "deviceid2", "deviceid3", "deviceid4", "deviceid5"};

	static List<Object> devices(Map<String, Object> survey)
	{
		List<Object> l = new ArrayList<>();
		for (String k : DEVICE_KEYS)
			if (survey.get(k) != null)
				l.add(survey.get(k));
		return l;
	}

	static Object millis(Object iso)
	{
		return iso == null ? null : iso + ".000";
	}

	// ------------------------------------------------------------------ Traffic Server actions

	private void operation(Req r) throws Exception
	{
		if ("comms".equals(r.get("actionid")))
		{
			String raw = between("&" + r.rawQuery + "&", "&params=", "&");
			List<String> params = new ArrayList<>();
			for (String p : (raw == null ? "" : raw).split(",", -1))
				params.add(URLDecoder.decode(p, StandardCharsets.UTF_8).trim());
			String reply;
			try
			{
				reply = r.session == null ? "ERROR: Not signed in" : command(r, r.get("msg"), params);
			}
			catch (RuntimeException e)
			{
				reply = "<html><body><pre>\n" + e + "\n\tat " + e.getStackTrace()[0] + "\n</pre></body></html>";
			}
			send(r.ex, 200, "text/plain", reply);
			return;
		}
		String refusal = r.session == null ? "Not signed in" : upload(r);
		if (refusal == null)
			send(r.ex, 200, "text/plain", "OK");
		else
			send(r.ex, 500, "text/html", "<html><body><form><input type=\"hidden\" name=\"_stacktrace\" value=\"" + esc(refusal) + "\tat standin.StandInBackend\"></form></body></html>");
	}

	private String command(Req r, String msg, List<String> p)
	{
		String user = str(map(r.session.get("user")), "username");
		if (List.of("tsmobsurv_setcounter", "tsmobsurv_getcounter", "tsmobsurv_adjustcount", "surveychangestate", "tsmobsurv_checkcounter").contains(msg))
		{
			Map<String, Object> s = find("surveys", "surveyid", p.get(0));
			if (s == null)
				return "ERROR: Survey " + p.get(0) + " not found";
			switch (msg)
			{
				case "tsmobsurv_setcounter":
					if ("fin".equals(s.get("mobilestatus")))
						return "success : false survey " + p.get(0) + " is complete";
					String[] ids = {p.get(6), p.get(7), p.get(8), p.get(9), p.get(13), p.get(14)};
					for (int i = 0; i < ids.length; i++)
						s.put(DEVICE_KEYS[i], ids[i].isEmpty() ? null : ids[i]);
					s.putAll(obj("placelat", Double.parseDouble(p.get(1)), "placelng", Double.parseDouble(p.get(2)), "location", p.get(3), "placenotes", p.get(10),
						"starttime_actual", now(), "mobilestatus", "in_service"));
					return "success : true\nsurvey " + p.get(0) + " placed at " + p.get(3);
				case "tsmobsurv_getcounter":
					if (!"in_service".equals(s.get("mobilestatus")) && !"time_ret".equals(s.get("mobilestatus")))
						return "ERROR: Survey " + p.get(0) + " has no counter placed";
					s.putAll(obj("finishtime_actual", now(), "mobilestatus", "fin", "retrievenotes", "Retrieved by " + user));
					return "success : true\nsurvey " + p.get(0) + " retrieved";
				case "tsmobsurv_adjustcount":
					s.keySet().removeAll(List.of("starttime_actual", "finishtime_actual", "placelat", "placelng"));
					s.keySet().removeAll(List.of(DEVICE_KEYS));
					s.putAll(obj("mobilestatus", "sched", "officestatus", 1L, "notes", p.get(1) + ": " + p.get(2)));
					return "success : true\nsurvey " + p.get(0) + " to be counted again";
				case "surveychangestate":
					if (!s.containsKey(p.get(1)))
						return "ERROR: Unknown field " + p.get(1);
					s.put(p.get(1), p.get(2));
					return "success : true\nsurvey " + p.get(0) + " " + p.get(1) + " is " + p.get(2);
				default:
					s.putAll(obj("alarm", Long.parseLong(p.get(4)), "notes", p.get(6) + (p.get(5).isEmpty() ? "" : " (" + p.get(5) + ")")));
					return "success : true\nalarm " + p.get(4) + " on survey " + p.get(0);
			}
		}
		if ("tsmobsurv_sendmessage".equals(msg))
		{
			List<Map<String, Object>> messages = all("messages");
			messages.add(obj("from", user, "type", p.get(0), "text", p.get(4)));
			state.put("messages", messages);
			return "success : true\nmessage " + messages.size() + " (" + p.get(0) + ") from " + user;
		}
		if ("tsmobsurv_trackobject".equals(msg))
		{
			if (p.get(0).equals("user"))
			{
				Map<String, Object> u = find("users", "username", p.get(1));
				if (u == null)
					return "ERROR: Unknown user " + p.get(1);
				u.putAll(obj("latitude", Double.parseDouble(p.get(2)), "longitude", Double.parseDouble(p.get(3)), "mtime", now()));
			}
			else if (!List.of("counter", "counterfile", "vehicle").contains(p.get(0)))
				return "ERROR: Unknown object type " + p.get(0);
			return "success : true\n" + p.get(0) + " " + p.get(1) + " tracked";
		}
		if ("setstationprop".equals(msg))
		{
			Map<String, Object> st = find("stations", "stationid", p.get(1));
			if (st == null)
				return "ERROR: Station " + p.get(1) + " not found";
			for (String kv : p.get(2).split(";"))
				st.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
			return "success : true\n" + p.get(0) + " " + p.get(1) + " updated";
		}
		return "ERROR: Unknown command " + msg;
	}

	@SuppressWarnings("unchecked")
	private String upload(Req r) throws Exception
	{
		byte[] data = r.files.get("files");
		if (data == null)
			return "No file";
		Map<String, Object> f = obj("name", r.fileNames.get("files"), "size", (long) data.length);
		switch (String.valueOf(r.get("actionid")))
		{
			case "uploadtrafficdata":
				Map<String, Object> ds = find("datasources", "name", r.get("datasource_name"));
				if (ds == null)
					return "Unknown datasource " + r.get("datasource_name");
				f.putAll(obj("name", (r.get("datasource_subdir") == null ? "" : r.get("datasource_subdir")) + f.get("name"), "status", "waiting", "_datefrom", System.currentTimeMillis()));
				list(ds.computeIfAbsent("files", k -> new ArrayList<>())).add(f);
				return null;
			case "uploaddata":
				Map<String, Object> s = find("surveys", "surveyid", r.get("surveyid"));
				Map<String, Object> sds = s == null ? null : find("datasources", "surveyprojectid", s.get("projectid"));
				if (sds == null)
					return "No datasource for survey " + r.get("surveyid");
				f.put("_datefrom", r.getLong("_date"));
				list(sds.computeIfAbsent("images", k -> new ArrayList<>())).add(f);
				return null;
			case "uploadlrsupdates":
				Map<String, Object> lrs = map(state.get("lrsupdates"));
				for (Map<String, Object> feature : list(((Map<String, Object>) new JSONParser().parse(new String(data, StandardCharsets.UTF_8))).get("features")))
				{
					map(feature.get("properties")).put("updated", now());
					list(lrs.get("station".equals(map(feature.get("properties")).get("kind")) ? "stations" : "segments")).add(feature);
				}
				return null;
		}
		return "Unknown action " + r.get("actionid");
	}

	static byte[] picture(int w, int h, String format) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), format, out);
		return out.toByteArray();
	}

	// ------------------------------------------------------------------ Solvedex

	private String csrfPage(Req r)
	{
		if (r.session == null)
			r.session = sessions.get(newSession(r.ex, null));
		r.session.put("csrf", UUID.randomUUID().toString());
		return "<html><head><meta name=\"_csrf\" content=\"" + r.session.get("csrf") + "\"><title>Datacenter</title></head></html>";
	}

	private void gcLoginWeb(Req r) throws IOException
	{
		Map<String, Object> u = user(r.get("username"), r.get("password"));
		if (r.session == null || r.session.get("csrf") == null || !r.session.get("csrf").equals(r.ex.getRequestHeaders().getFirst("X-CSRF-TOKEN")))
			send(r.ex, 403, "text/plain", "CSRF token refused");
		else if (u == null)
			send(r.ex, 200, "text/html", "<html><head><title>Login</title></head><body>Wrong user name or password</body></html>");
		else
		{
			sessions.get(newSession(r.ex, u)).put("csrf", r.session.get("csrf"));
			send(r.ex, 200, "text/html", "<html><head><title>Datacenter</title></head><body>Welcome " + esc(u.get("firstname")) + "</body></html>");
		}
	}

	private void gcLoginRest(Req r) throws IOException
	{
		Map<String, Object> u = user(r.get("_username"), r.get("_password"));
		if (u != null)
			newSession(r.ex, u);
		send(r.ex, 200, "text/plain", u == null ? "Wrong user name or password" : "login successful");
	}

	private void gcLoginAuth2(Req r) throws IOException
	{
		Map<String, Object> u = user(r.get("_username"), r.get("_password"));
		if (u == null || !((List<?>) state.get("auth2apps")).contains(r.get("appid")))
			send(r.ex, 401, "text/plain", "Sign in refused");
		else
		{
			newSession(r.ex, u);
			String last = str(u, "lastname");
			sendJSON(r.ex, obj("userid", u.get("gcid"), "orgid", u.get("gcorgid"), "fullname", u.get("firstname") + (last == null ? "" : " " + last), "country", u.get("country"),
				"occupation", u.get("occupation")));
		}
	}

	/**
	 * A signed-in Solvedex session; once a CSRF token was handed out, POST requests must carry it.
	 */
	private boolean refused(Req r) throws IOException
	{
		if (r.session != null && r.session.get("user") != null
			&& (r.session.get("csrf") == null || !"POST".equals(r.ex.getRequestMethod()) || r.session.get("csrf").equals(r.ex.getRequestHeaders().getFirst("X-CSRF-TOKEN"))))
			return false;
		send(r.ex, 403, "text/html", "<html><body><b>message</b> <u>Not signed in</u></body></html>");
		return true;
	}

	private Map<String, Object> gcProject(Req r)
	{
		Map<String, Object> p = find("gcprojects", "projectidgc", r.get("projectid"));
		return p != null && p.get("orgid").equals(map(r.session.get("user")).get("gcorgid")) ? p : null;
	}

	private void connapi(Req r) throws IOException
	{
		if (refused(r))
			return;
		String wid = r.get("wid");
		if ("getprojects".equals(wid))
		{
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> p : all("gcprojects"))
				if (p.get("orgid").equals(map(r.session.get("user")).get("gcorgid")) && (!"true".equals(r.get("activestate")) || Boolean.TRUE.equals(p.get("active"))))
					l.add(p);
			sendJSON(r.ex, l);
			return;
		}
		Map<String, Object> project = gcProject(r);
		if (project == null)
			sendJSON(r.ex, null);
		else if ("dynaform".equals(wid))
			sendJSON(r.ex, find("forms", "formid", r.getLong("formid") == 0 ? project.get("defaultform") : r.get("formid")));
		else if ("dynaformrecs".equals(wid))
		{
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> rec : all("records"))
				if (rec.get("projectid").equals(project.get("projectidgc")) && str(rec, "formid").equals(r.get("formid")))
					l.add(feature(rec.get("id"), point(rec, "latitude", "longitude"), copy(rec, new LinkedHashMap<>(), "usercreated", "lastupdated", "values", "contents")));
			sendJSON(r.ex, collection(l));
		}
		else if ("getprojectvideo".equals(wid))
			sendJSON(r.ex, map(state.get("videoprojects")).get(str(project, "projectidgc")));
		else if ("getclasssystem".equals(wid))
		{
			Map<String, Object> cs = null;
			for (Map<String, Object> c : all("classsystems"))
				if (c.get("projectid").equals(project.get("projectidgc")) && str(c, "classrecid").equals(r.get("classrecid")))
					cs = c;
			sendJSON(r.ex, cs);
		}
		else if ("getstations".equals(wid))
		{
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> st : all("gcstations"))
				if (st.get("projectid").equals(project.get("projectidgc")) && str(st, "grid").equals(r.get("grid")))
					l.add(feature(st.get("id"), point(st, "latitude", "longitude"), copy(st, new LinkedHashMap<>(), "name", "description")));
			sendJSON(r.ex, collection(l));
		}
		else
			send(r.ex, 404, "text/plain", "Unknown query " + wid);
	}

	@SuppressWarnings("unchecked")
	private void connapipost(Req r) throws IOException
	{
		if (refused(r))
			return;
		Map<String, Object> project = gcProject(r);
		String action = r.get("actionid");
		if (project != null && "dynaformpost".equals(action))
		{
			Map<String, Object> rec = find("records", "id", r.get("recordid"));
			if (rec == null)
			{
				rec = obj("id", ++nextRecordID, "projectid", project.get("projectidgc"), "formid", r.getLong("formid"), "usercreated", map(r.session.get("user")).get("username"),
					"values", new LinkedHashMap<String, Object>(), "contents", new LinkedHashMap<String, Object>(map(r.session.get("pending"))));
				map(r.session.get("pending")).clear();
				all("records").add(rec);
			}
			rec.putAll(obj("latitude", Double.parseDouble(r.get("coord_lat")), "longitude", Double.parseDouble(r.get("coord_lng")), "lastupdated", now()));
			for (Map.Entry<String, String> e : r.p.entrySet())
				if (e.getKey().startsWith("value_"))
					map(rec.get("values")).put(e.getKey().substring(6), e.getValue());
			sendJSON(r.ex, obj("text", "Record saved", "result", rec.get("id")));
		}
		else if (project != null && "dynaformdelete".equals(action))
		{
			long before = all("records").size();
			all("records").removeIf(rec -> rec.get("projectid").equals(project.get("projectidgc")) && str(rec, "id").equals(r.get("formid")));
			sendJSON(r.ex, obj("text", "Records deleted", "result", before - all("records").size()));
		}
		else
			sendJSON(r.ex, obj("text", project == null ? "Unknown project " + r.get("projectid") : "Unknown action " + action));
	}

	/**
	 * Form content for a record not yet saved waits in the session for the record's post.
	 */
	private void gcPostFile(Req r) throws IOException
	{
		if (refused(r))
			return;
		Map<String, Object> project = gcProject(r);
		String refusal = project == null ? "Unknown project " + r.get("projectid") : r.files.isEmpty() ? "No file" : null;
		if (refusal == null && "dynaformcontentpost".equals(r.get("actionid")))
		{
			Map<String, Object> rec = find("records", "id", r.get("recordid"));
			Map<String, Object> contents = rec == null ? map(r.session.get("pending")) : map(rec.computeIfAbsent("contents", k -> new LinkedHashMap<String, Object>()));
			for (String name : r.files.keySet())
				contents.put(name, obj("name", r.fileNames.get(name), "size", (long) r.files.get(name).length));
		}
		else if (refusal == null)
			for (String name : r.files.keySet())
				list(project.computeIfAbsent("workbench", k -> new ArrayList<>())).add(obj("name", r.fileNames.get(name), "size", (long) r.files.get(name).length, "txnid", r.get("txnid")));
		if (refusal == null)
			send(r.ex, 200, "text/plain", "Stored");
		else
			send(r.ex, 400, "text/html", "<html><body><b>message</b> <u>" + esc(refusal) + "</u></body></html>");
	}

	private void videoAnalyzer(Req r) throws IOException
	{
		Map<String, Object> v = r.session == null ? null : map(map(state.get("videoprojects")).get(r.get("projectid")));
		if (v == null)
			send(r.ex, 404, "text/plain", "No video project " + r.get("projectid"));
		else
			send(r.ex, 200, "text/html", "<html><head><title>Video analyzer</title></head><body>Video " + esc(r.get("f")) + " of project " + esc(r.get("projectid")) + " ("
				+ esc(v.get("projectname")) + ") in folder " + esc(r.get("initdir")) + " with " + r.path.replaceAll(".*/|\\.html", "") + "</body></html>");
	}

	private void openGrid(Req r) throws IOException
	{
		String grid = r.get("grid") == null ? "" : r.get("grid").replace("theopen@", "");
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> st : list(map(map(state.get("opendata")).get("grids")).get(grid)))
			l.add(feature(st.get("id"), point(st, "latitude", "longitude"), copy(st, new LinkedHashMap<>(), "name", "description")));
		sendJSON(r.ex, l.isEmpty() ? null : collection(l));
	}

	/**
	 * The id must be one the state knows for that purpose: a client id, a project id or a user.
	 */
	private void image(Req r) throws IOException
	{
		String[] parts = r.path.substring(24).replace(".png", "").split("/|_");
		List<Object> known = new ArrayList<>();
		if (parts[0].equals("client"))
			for (Map<String, Object> o : all("organizations"))
				known.addAll(List.of(str(o, "id"), str(o, "solvedex_id")));
		else if (parts[0].equals("project"))
			for (String k : new String[] {"surveyprojects", "gcprojects"})
				for (Map<String, Object> p : all(k))
					known.addAll(List.of(str(p, "projectid"), str(p, "projectidgc")));
		else if (parts[0].equals("user"))
			for (Map<String, Object> u : all("users"))
				known.addAll(List.of(str(u, "username"), str(u, "id"), str(u, "gcid")));
		int size = Map.of("icon", 32, "thumbnail", 128, "full", 512).getOrDefault(parts[parts.length - 1], 0);
		if (parts.length != 4 || size == 0 || !known.contains(parts[1]))
			send(r.ex, 404, "text/plain", "No image " + r.path);
		else
			send(r.ex, 200, "image/png", picture(parts[2].equals("mobile") ? size * 3 / 4 : size, size, "png"));
	}
}
