// Stands in for the school's portal server, which cannot be had here: the XML operations the app
// posts to /api/*, POST /video/upload, image files and /tips.html (from files/ beside the data file),
// and Google's geocode JSON for the addresses it knows (asked through this server as an HTTP proxy).
// Records live in memory, loaded at start from school.xml (see the comment there).
// Run from the repository root: java stubs/portal-server/PortalServer.java [port] [dataFile]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class PortalServer {
	static final Map<String, List<Map<String, String>>> db = new HashMap<>();
	static final Map<String, String> tokens = new HashMap<>();
	static final LocalDate today = LocalDate.now();
	static final DateTimeFormatter F = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.S");
	static final Pattern REL = Pattern.compile("@([+-]?\\d+)( \\d\\d:\\d\\d)?");
	static final Map<String, String> OPS = new HashMap<>();
	static final Set<String> NO_TOKEN = Set.of("login", "requestResetPassword", "createTrueViewAccount");
	static final Set<String> GUEST = Set.of("getListStudioWithinRange", "getStudioById", "getAllStudioParameters", "getAllBelts",
			"getAllAgeRanges", "getAllAwards", "getAllSkills", "getAllRequirements", "getAllTests", "getActivities", "getAllInstructors",
			"getAllTickerMessages", "getScheduleAndCalendarItems", "getDailyEvents2", "getTournaments", "getTournamentDetail", "getAllEvents");
	static final String M = "com.cyvetro.tkd.model.", D = "com.cyvetro.daedo.model.dto.";
	static final String STUDIO = "id name address address2 phoneNumber email city state zipCode subscriptionFee customerVaultId schoolId "
			+ "feeCollectionDate ccnumberReminder ccexp isMembershipFeeApplied latitude longitude workingHours studioUrl";
	static final String USER = "id username firstName lastName sex address address2 city state zipCode phone email accountState isStudioAdmin "
			+ "isAdministrator isInstructor isStudent isParent isTrueView birthday beltId studioId";
	static final String TOURNAMENT = "id name description price location startDate endDate productId isActive username password timeZone";
	static final String WIFI = "accessPointName accessPointPassword nmHost nmPort";
	static Path files, uploads;
	static int nextVideo = 1;
	static Element args;
	static StringBuilder out;

	static {
		String[][] t = { { "/api/Authen", "login requestResetPassword" },
				{ "/api/Config", "getAllBelts getAllAgeRanges getAllAwards getAllSkills getAllRequirements getAllStudioParameters getStudioById getListStudioWithinRange" },
				{ "/api/Schedule", "getScheduleAndCalendarItems getScheduleAndCalendarItemsForAccountHolder" },
				{ "/api/Calendar", "getStudentAttendanceHistory getAttendance takeRemoteAttendance" },
				{ "/api/Activity", "getActivities" }, { "/api/School", "getAllTickerMessages" }, { "/api/DailyActivity", "getDailyEvents2" },
				{ "/api/Report", "getStudentAttendanceReport" }, { "/api/Test", "getAllTests getAllTestResults getQualifications" },
				{ "/api/User", "getAllInstructors getAccountHolderById getStudentProgresses getById getParentById getByEmail "
						+ "getStudentNotes getStudentAwards editParent editStudent createTrueViewAccount updateTrueViewAccount" },
				{ "/api/Tournament", "getTournaments getTournamentDetail getAllEvents shareVideo" } };
		for (String[] p : t)
			for (String op : p[1].split(" "))
				OPS.put(op, p[0]);
	}

	static class Fail extends RuntimeException {
		final int code;
		Fail(int code, String message) { super(message); this.code = code; }
	}

	public static void main(String[] a) throws Exception {
		int port = a.length > 0 ? Integer.parseInt(a[0]) : 18080;
		Path data = Paths.get(a.length > 1 ? a[1] : "stubs/portal-server/school.xml").toAbsolutePath();
		files = data.getParent().resolve("files");
		uploads = data.getParent().resolve("uploads");
		load(data);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", PortalServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("Portal stand-in listening on http://127.0.0.1:" + port + " (data " + data + ")");
	}

	// ---- records ----
	static void load(Path p) throws Exception {
		Element root = parse(Files.readAllBytes(p)).getDocumentElement();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) continue;
			Map<String, String> r = new HashMap<>();
			NamedNodeMap at = n.getAttributes();
			for (int i = 0; i < at.getLength(); i++)
				r.put(at.item(i).getNodeName(), rel(at.item(i).getNodeValue()));
			all(((Element) n).getTagName()).add(r);
		}
		for (Map<String, String> c : all("cancel")) {
			Map<String, String> s = get("schedule", c.get("schedule"));
			List<LocalDate> d = occurrences(s, Integer.parseInt(c.get("next")), false);
			c.put("calendarItemId", itemId(s, d.get(d.size() - 1)));
		}
		for (Map<String, String> a : all("attended")) {
			Map<String, String> s = get("schedule", a.get("schedule"));
			boolean past = a.containsKey("last");
			for (LocalDate d : occurrences(s, Integer.parseInt(a.get(past ? "last" : "next")), past))
				all("attendance").add(map("calendarItemId", itemId(s, d), "studentId", a.get("studentId"), "tardy", "false", "instructor", "false",
						"admin", "false", "trusted", "false", "isVirtual", a.getOrDefault("isVirtual", "false")));
		}
		for (Map<String, String> t : all("tournament"))
			t.putIfAbsent("timeZone", ZoneId.systemDefault().getId());
		if (Files.isDirectory(uploads))
			try (var l = Files.list(uploads)) {
				l.map(f -> f.getFileName().toString()).filter(f -> f.matches("\\d+\\.xml"))
						.forEach(f -> nextVideo = Math.max(nextVideo, Integer.parseInt(f.replace(".xml", "")) + 1));
			}
	}

	static String rel(String v) {
		Matcher m = REL.matcher(v);
		if (!m.matches()) return v;
		LocalDate d = today.plusDays(Long.parseLong(m.group(1)));
		return F.format(d.atTime(m.group(2) == null ? LocalTime.MIDNIGHT : LocalTime.parse(m.group(2).trim())));
	}

	static List<Map<String, String>> all(String kind) { return db.computeIfAbsent(kind, k -> new ArrayList<>()); }

	static List<Map<String, String>> where(String kind, String field, String value) { return all(kind).stream().filter(r -> Objects.equals(r.get(field), value)).collect(Collectors.toList()); }

	static Map<String, String> get(String kind, String id) { return where(kind, "id", id).stream().findFirst().orElse(null); }

	static Map<String, String> need(String kind, String id, String what) {
		Map<String, String> r = get(kind, id);
		if (r == null) throw new Fail(404, what + " not found");
		return r;
	}

	static String nextId(String kind) { return String.valueOf(all(kind).stream().mapToInt(r -> Integer.parseInt(r.get("id"))).max().orElse(0) + 1); }

	static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	static List<String> csv(String s) { return s == null || s.isEmpty() ? List.of() : Arrays.asList(s.split(",")); }

	static boolean yes(Map<String, String> r, String field) { return r != null && "true".equals(r.get(field)); }

	static LocalDateTime dt(String s) { return LocalDateTime.parse(s.trim().substring(0, 19).replace(' ', 'T')); }

	static LocalDate day(String s) { return dt(s).toLocalDate(); }

	static String utc(LocalDateTime local) { return F.format(local.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC)); }

	// ---- classes: calendar items are the days a weekly schedule runs; id = epochDay * 100 + schedule id ----
	static boolean runs(Map<String, String> s, LocalDate d) { return s.get("days").contains(d.getDayOfWeek().name().substring(0, 3)) && !d.isBefore(day(s.get("from"))) && !d.isAfter(day(s.get("to"))); }

	static List<LocalDate> occurrences(Map<String, String> s, int n, boolean past) {
		List<LocalDate> l = new ArrayList<>();
		for (LocalDate d = past ? today.minusDays(1) : today; l.size() < n && Math.abs(d.toEpochDay() - today.toEpochDay()) < 400; d = d.plusDays(past ? -1 : 1))
			if (runs(s, d)) l.add(d);
		return l;
	}

	static String itemId(Map<String, String> s, LocalDate d) { return String.valueOf(d.toEpochDay() * 100 + Integer.parseInt(s.get("id"))); }

	static Map<String, String> item(String id) {
		long v = Long.parseLong(id);
		Map<String, String> s = get("schedule", String.valueOf(v % 100));
		LocalDate d = LocalDate.ofEpochDay(v / 100);
		return s == null || !runs(s, d) ? null : item(s, d);
	}

	static Map<String, String> item(Map<String, String> s, LocalDate d) {
		Map<String, String> c = new HashMap<>(s);
		String id = itemId(s, d);
		c.putAll(map("id", id, "scheduleItemId", s.get("id"), "day", d.toString(), "date", F.format(d.atStartOfDay()),
				"beginTime", F.format(d.atTime(LocalTime.parse(s.get("beginTime")))), "endTime", F.format(d.atTime(LocalTime.parse(s.get("endTime"))))));
		for (Map<String, String> e : where("dailyEvent", "studioId", s.get("studioId")))
			if (e.get("closed") != null && day(e.get("date")).equals(d)) c.putAll(map("status", "CLO", "cancelReason", e.get("closed")));
		for (Map<String, String> x : where("cancel", "calendarItemId", id))
			c.putAll(map("status", "CAN", "cancelReason", x.get("reason")));
		return c;
	}

	static int level(String beltId) {
		Map<String, String> b = get("belt", beltId);
		return b == null ? 0 : Integer.parseInt(b.get("level"));
	}

	static boolean fits(Map<String, String> c, Map<String, String> student) {
		int lv = level(student.get("beltId"));
		int age = Period.between(day(student.get("birthday")), LocalDate.parse(c.get("day"))).getYears();
		return lv >= level(c.get("minBeltId")) && lv <= level(c.get("maxBeltId")) && (csv(c.get("ageRangeIds")).isEmpty()
				|| csv(c.get("ageRangeIds")).stream().map(a -> get("ageRange", a))
						.anyMatch(r -> r != null && age >= Integer.parseInt(r.get("min")) && age <= Integer.parseInt(r.get("max"))));
	}

	static List<Map<String, String>> children(String accountHolderId) { return where("user", "accountHolderId", accountHolderId).stream().filter(u -> yes(u, "isStudent")).collect(Collectors.toList()); }

	// ---- reply writing ----
	static String esc(String v) { return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\r", "&#13;"); }

	static void open(String tag) { out.append('<').append(tag).append('>'); }

	static void close(String tag) { out.append("</").append(tag).append('>'); }

	static void f(String name, String value) {
		if (value == null) return;
		open(name);
		out.append(esc(value));
		close(name);
	}

	static void rec(String tag, Map<String, String> r, String fields) {
		if (tag != null) open(tag);
		for (String n : fields.split(" "))
			f(n, r.get(n));
		if (tag != null) close(tag);
	}

	static void ints(String name, Collection<String> ids) {
		open(name);
		for (String i : ids)
			f("int", i);
		close(name);
	}

	static void each(String kind, String studioId, String tag, String fields) {
		for (Map<String, String> r : where(kind, "studioId", studioId))
			rec(tag, r, fields);
	}

	// ---- request reading ----
	static Document parse(byte[] xml) throws Exception { return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml)); }

	static Element arg(String name) {
		for (Node c = args == null ? null : args.getFirstChild(); c != null; c = c.getNextSibling())
			if (c instanceof Element && ((Element) c).getTagName().equals(name)) return (Element) c;
		return null;
	}

	static String s(String name) {
		Element e = arg(name);
		return e == null || e.getElementsByTagName("null").getLength() > 0 ? null : e.getTextContent().trim();
	}

	static List<String> texts(Element root, String tag) {
		List<String> l = new ArrayList<>();
		NodeList n = root == null ? null : root.getElementsByTagName(tag);
		for (int i = 0; n != null && i < n.getLength(); i++)
			l.add(n.item(i).getTextContent().trim());
		return l;
	}

	static Element first(Element root, String tag) {
		NodeList n = root == null ? null : root.getElementsByTagName(tag);
		return n == null || n.getLength() == 0 ? null : (Element) n.item(0);
	}

	static boolean blank(String s) { return s == null || s.isBlank(); }

	// ---- HTTP ----
	static void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath(), type = "text/xml; charset=UTF-8";
		byte[] in = x.getRequestBody().readAllBytes(), body;
		int code = 200;
		synchronized (db) {
			try {
				if (path.equals("/maps/api/geocode/json")) {
					type = "application/json; charset=UTF-8";
					body = geocode(query(x, "address")).getBytes(UTF_8);
				} else if (path.startsWith("/api/")) {
					body = api(path, in).getBytes(UTF_8);
				} else if (path.equals("/video/upload")) {
					type = "text/plain; charset=UTF-8";
					body = upload(x, in).getBytes(UTF_8);
				} else {
					Path f = files.resolve(path.substring(1)).normalize();
					if (!f.startsWith(files) || !Files.isRegularFile(f)) throw new Fail(404, "Not found");
					type = path.endsWith(".png") ? "image/png" : path.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream";
					body = Files.readAllBytes(f);
				}
			} catch (Fail e) {
				code = e.code;
				body = ("<status status=\"" + e.code + "\" message=\"" + esc(e.getMessage()) + "\" errorCode=\"" + e.code + "\"/>").getBytes(UTF_8);
			}
		}
		if (!path.startsWith("/api/")) System.out.println(x.getRequestMethod() + " " + x.getRequestURI() + " -> " + code);
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(body);
		}
	}

	static String query(HttpExchange x, String name) {
		String q = x.getRequestURI().getRawQuery();
		for (String kv : q == null ? new String[0] : q.split("&"))
			if (kv.startsWith(name + "=")) return URLDecoder.decode(kv.substring(name.length() + 1), UTF_8);
		return "";
	}

	/**
	 * Google's geocoding replies also carry fields such as address_components, place_id and types,
	 * and the service needs an API key. Here each result has only formatted_address and
	 * geometry.location, and any key parameter is never read. A missing or empty address gives
	 * ZERO_RESULTS here, where Google answers INVALID_REQUEST.
	 */
	static String geocode(String q) {
		List<String> words = Arrays.stream(q.toLowerCase().split("[^\\p{L}\\p{N}]+")).filter(w -> !w.isEmpty()).collect(Collectors.toList());
		List<Map<String, String>> known = new ArrayList<>();
		for (Map<String, String> s : all("studio"))
			known.add(map("name", s.get("address") + ", " + s.get("city") + ", " + s.get("state") + " " + s.get("zipCode"), "latitude", s.get("latitude"), "longitude", s.get("longitude")));
		known.addAll(all("place"));
		String results = known.stream().filter(p -> !words.isEmpty() && words.stream().allMatch(p.get("name").toLowerCase()::contains))
				.map(p -> "{\"formatted_address\":\"" + p.get("name").replace("\"", "'") + "\",\"geometry\":{\"location\":{\"lat\":" + p.get("latitude")
						+ ",\"lng\":" + p.get("longitude") + "}}}")
				.collect(Collectors.joining(","));
		return "{\"results\":[" + results + "],\"status\":\"" + (results.isEmpty() ? "ZERO_RESULTS" : "OK") + "\"}";
	}

	static String upload(HttpExchange x, byte[] in) throws IOException {
		String me = tokens.get(String.valueOf(x.getRequestHeaders().getFirst("token")));
		if (me == null) throw new Fail(401, "INVALID_TOKEN");
		String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		int b = ct.indexOf("boundary=");
		if (b < 0) throw new Fail(400, "A multipart body is expected");
		String meta = null, name = null;
		byte[] video = null;
		for (String part : new String(in, ISO_8859_1).split(Pattern.quote("--" + ct.substring(b + 9).trim()))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), content = part.substring(h + 4);
			if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
			Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (head.contains("application/xml")) meta = new String(content.getBytes(ISO_8859_1), UTF_8);
			else if (fn.find()) {
				name = fn.group(1).replaceAll("[^\\w.-]", "_");
				video = content.getBytes(ISO_8859_1);
			}
		}
		if (meta == null || video == null) throw new Fail(400, "The metadata and the video parts are required");
		Matcher m = Pattern.compile("<id>(\\d+)</id>").matcher(meta);
		int id = m.find() && Files.exists(uploads.resolve(m.group(1) + ".xml")) ? Integer.parseInt(m.group(1)) : nextVideo++;
		Files.createDirectories(uploads);
		Files.write(uploads.resolve(id + ".xml"), meta.getBytes(UTF_8));
		Files.write(uploads.resolve(id + "-" + name), video);
		System.out.println("POST /video/upload by user " + me + ": video " + id + " (" + name + ", " + video.length + " bytes)");
		return String.valueOf(id);
	}

	static String api(String path, byte[] in) {
		String op = "?", msg;
		int status = 200;
		out = new StringBuilder();
		try {
			Element root = parse(in).getDocumentElement();
			op = String.valueOf(texts(root, "entryName").stream().findFirst().orElse(null));
			args = first(root, "arguments");
			if (!path.equals(OPS.get(op))) throw new Fail(404, "No operation " + op + " at " + path);
			String token = s("token"), me = token == null ? null : tokens.get(token);
			if (!NO_TOKEN.contains(op) && me == null && (!blank(token) || !GUEST.contains(op))) throw new Fail(401, "INVALID_TOKEN");
			msg = run(op, me);
		} catch (Fail e) {
			status = e.code;
			msg = e.getMessage();
			out.setLength(0);
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			msg = String.valueOf(e);
			out.setLength(0);
		}
		System.out.println("POST " + path + " " + op + " -> " + status + (msg.isEmpty() ? "" : " " + msg));
		return "<response><status status=\"" + status + "\" message=\"" + esc(msg) + "\" errorCode=\"" + (status == 200 ? "" : status) + "\"/>"
				+ out + "</response>";
	}

	// ---- operations; the return value is the status message ----
	static String run(String op, String me) throws IOException {
		String sid = s("studioId");
		switch (op) {
		case "login": {
			Map<String, String> u = account(s("username"));
			if (u == null || !Objects.equals(u.get("password"), s("password"))) throw new Fail(401, "Wrong username or password");
			session(u);
			return "";
		}
		case "createTrueViewAccount": {
			String name = s("username"), password = s("password");
			if (blank(name) || blank(password)) throw new Fail(400, "Username and password are required");
			if (account(name) != null) throw new Fail(400, "USERNAME_ALREADY_EXISTS");
			Map<String, String> u = map("id", nextId("user"), "username", name, "email", name, "password", password, "isTrueView", "true", "accountState", "ACT");
			all("user").add(u);
			session(u);
			return "";
		}
		case "requestResetPassword": {
			Map<String, String> u = account(s("email"));
			if (u == null) throw new Fail(404, "No account uses this e-mail address");
			System.out.println("  password reset mail would go to " + u.getOrDefault("email", u.get("username")));
			return "OK";
		}
		case "updateTrueViewAccount": {
			Map<String, String> u = need("user", s("userId"), "User");
			if (!u.get("id").equals(me)) throw new Fail(403, "This is not your account");
			if (!Objects.equals(u.get("password"), s("currentPassword"))) throw new Fail(400, "The current password is wrong");
			if (blank(s("newPassword"))) throw new Fail(400, "The new password is empty");
			u.put("password", s("newPassword"));
			return "OK";
		}
		case "getListStudioWithinRange": {
			double a = Double.parseDouble(s("minLat")), b = Double.parseDouble(s("maxLat")), c = Double.parseDouble(s("minLon")), d = Double.parseDouble(s("maxLon"));
			open("result");
			all("studio").stream().filter(st -> {
				double lat = Double.parseDouble(st.get("latitude")), lon = Double.parseDouble(st.get("longitude"));
				return lat >= a && lat <= b && lon >= c && lon <= d;
			}).limit(Long.parseLong(s("studioCount"))).forEach(st -> rec(M + "Studio", st, STUDIO));
			close("result");
			return "";
		}
		case "getStudioById":
			rec("result", need("studio", sid, "Studio"), STUDIO);
			return "";
		case "getAllStudioParameters":
			open("result");
			each("studioParameter", sid, M + "params.StudioParameter", "id name value");
			close("result");
			return "";
		case "getAllBelts":
			each("belt", sid, M + "Belt", "id name gup color stripeColor pretestAttendanceCriteria defaultBeltId level position");
			return "";
		case "getAllAgeRanges":
			each("ageRange", sid, M + "AgeRange", "id label min max usedForDefiningTest");
			return "";
		case "getAllAwards":
			each("award", sid, M + "PublicAward", "id name description picture pictureUploadedTimestamp studioId");
			return "";
		case "getActivities":
			each("activity", sid, M + "dto.PublicActivity", "id studioId name deleted");
			return "";
		case "getAllTickerMessages":
			each("tickerMessage", sid, M + "PublicTickerMessage", "id message isActive");
			return "";
		case "getAllInstructors":
			for (Map<String, String> u : where("user", "studioId", sid))
				if (yes(u, "isInstructor")) rec(M + "UserProfile", u, "id firstName lastName address phone email picture beltId");
			return "";
		case "getAllSkills":
		case "getAllRequirements": {
			String tag = M + (op.equals("getAllSkills") ? "Skill" : "Requirement");
			for (Map<String, String> r : where(op.equals("getAllSkills") ? "skill" : "requirement", "studioId", sid)) {
				open(tag);
				rec(null, r, "id name description rank ageRangeId beltId");
				Map<String, String> t = get("skillType", r.get("typeId"));
				if (t != null) rec("type", t, "id name rank");
				close(tag);
			}
			return "";
		}
		case "getAllTests":
			for (Map<String, String> t : where("test", "studioId", sid)) {
				open(M + "PublicTest");
				rec(null, t, "id name description ageRangeId beltId studioId schoolId price");
				ints("skills", csv(t.get("skills")));
				ints("requirements", csv(t.get("requirements")));
				close(M + "PublicTest");
			}
			return "";
		case "getDailyEvents2": {
			LocalDate a = day(s("from")), z = day(s("to"));
			for (Map<String, String> e : where("dailyEvent", "studioId", sid)) {
				LocalDate d = day(e.get("date"));
				if (d.isBefore(a) || d.isAfter(z)) continue;
				open(M + "DailyEvent");
				f("date", e.get("date"));
				if (e.get("note") != null) {
					open(M + "NoteEvent");
					f("notes", e.get("note"));
					close(M + "NoteEvent");
				}
				if (e.get("closed") != null) {
					open(M + "ClosedEvent");
					f("notes", e.get("closed"));
					close(M + "ClosedEvent");
				}
				close(M + "DailyEvent");
			}
			return "";
		}
		case "getScheduleAndCalendarItems":
			calendar(sid, s("from"), s("to"), c -> true, M + "PublicCalendarItem");
			return "";
		case "getScheduleAndCalendarItemsForAccountHolder": {
			List<Map<String, String>> kids = children(s("accountHolderId"));
			calendar(sid, s("beginDate"), s("endDate"), c -> kids.stream().anyMatch(k -> fits(c, k)), M + "PublicCalendarItem");
			return "";
		}
		case "getStudentAttendanceHistory": {
			List<String> ids = texts(arg("studentIds"), "int");
			calendar(sid, s("fromDate"), s("toDate"), c -> where("attendance", "calendarItemId", c.get("id")).stream()
					.anyMatch(a -> ids.contains(a.get("studentId"))), M + "dto.AttendedCalendarItem");
			return "";
		}
		case "getAttendance":
			for (Map<String, String> a : where("attendance", "calendarItemId", s("calendarItemId")))
				rec(M + "PublicAttendance", a, "calendarItemId studentId tardy instructor admin trusted isVirtual");
			return "";
		case "takeRemoteAttendance":
			return attend(s("calendarItemId"), s("studentId"), "true".equals(s("isOnsite")), "true".equals(s("isVirtual")));
		case "getStudentAttendanceReport": {
			LocalDate a = day(s("beginDate")), z = day(s("endDate"));
			TreeMap<LocalDate, List<Map<String, String>>> days = new TreeMap<>();
			for (Map<String, String> at : where("attendance", "studentId", s("studentId"))) {
				Map<String, String> c = item(at.get("calendarItemId"));
				LocalDate d = c == null ? null : LocalDate.parse(c.get("day"));
				if (d != null && !d.isBefore(a) && !d.isAfter(z)) days.computeIfAbsent(d, k -> new ArrayList<>()).add(c);
			}
			for (Map.Entry<LocalDate, List<Map<String, String>>> e : days.entrySet()) {
				open("studentDailyAttendanceReport");
				f("date", F.format(e.getKey().atStartOfDay()));
				e.getValue().sort(Comparator.comparing(c -> c.get("beginTime")));
				for (Map<String, String> c : e.getValue()) {
					open(M + "dto.CalendarItemInfo");
					f("calendarItemId", c.get("id"));
					f("scheduleItemId", c.get("scheduleItemId"));
					f("scheduleItemName", c.get("name"));
					f("beginTime", c.get("beginTime"));
					f("endTime", c.get("endTime"));
					ints("instructorIds", csv(c.get("instructorIds")));
					close(M + "dto.CalendarItemInfo");
				}
				close("studentDailyAttendanceReport");
			}
			return "";
		}
		case "getAccountHolderById": {
			Map<String, String> h = need("accountHolder", s("accountHolderId"), "Account holder"), o = need("user", h.get("ownerId"), "Account owner");
			open("result");
			rec(null, h, "id paymentMethod paymentOption creditCard4LastLetters creditCardExpiredDate");
			open("owner");
			rec(null, o, USER.replace(" username", "") + " picture pictureUploadedTimestamp");
			ints("childIds", children(h.get("id")).stream().map(u -> u.get("id")).filter(id -> !id.equals(o.get("id"))).collect(Collectors.toList()));
			close("owner");
			close("result");
			return "";
		}
		case "getStudentProgresses":
			for (String id : texts(arg("studentIds"), "int"))
				for (Map<String, String> p : where("progress", "studentId", id))
					progress(p, need("user", id, "Student"));
			return "";
		case "getById":
			rec("result", need("user", s("userId"), "User"), USER);
			return "";
		case "getParentById": {
			Map<String, String> u = get("user", s("parentId"));
			if (!yes(u, "isParent")) throw new Fail(404, "Parent not found");
			rec("result", u, USER);
			return "";
		}
		case "getByEmail": {
			Map<String, String> u = all("user").stream().filter(x -> s("email").equalsIgnoreCase(x.get("email"))).findFirst()
					.orElseThrow(() -> new Fail(404, "No user has this e-mail address"));
			rec("result", u, USER);
			return "";
		}
		case "editParent":
		case "editStudent": {
			boolean parent = op.equals("editParent");
			Map<String, String> u = get("user", s(parent ? "parentId" : "studentId"));
			if (!yes(u, parent ? "isParent" : "isStudent")) throw new Fail(404, (parent ? "Parent" : "Student") + " not found");
			String email = s("email");
			if (!blank(email) && all("user").stream().anyMatch(x -> x != u && email.equalsIgnoreCase(x.get("email"))))
				throw new Fail(400, "EMAIL_ALREADY_EXISTS");
			for (String n : "firstName lastName sex address address2 city state zipCode phone email".split(" "))
				if (s(n) != null && !s(n).equals("null")) u.put(n, s(n));
			if (sid != null && sid.matches("\\d+")) u.put("studioId", sid);
			if (!parent) {
				if (s("beltId") != null && s("beltId").matches("\\d+")) u.put("beltId", s("beltId"));
				if (s("birthday") != null) u.put("birthday", F.format(dt(s("birthday"))));
				u.put("uniformSizeId", Objects.toString(s("uniformSizeId"), ""));
				u.put("beltSizeId", Objects.toString(s("beltSizeId"), ""));
			}
			return "OK";
		}
		case "getStudentNotes":
			for (Map<String, String> n : where("note", "studentId", s("studentId")))
				rec(M + "StudentNote", n, "id note studentId createdBy creationTimestamp modifiedBy modificationTimestamp isStudioPrivateNote");
			return "";
		case "getStudentAwards":
			for (Map<String, String> a : where("studentAward", "studentId", s("studentId")))
				rec(M + "AwardItem", a, "id awardId note awardTimestamp awardedBy studentId");
			return "";
		case "getAllTestResults":
			for (Map<String, String> r : where("testResult", "studentId", s("studentId"))) {
				open(M + "PublicTestResult");
				rec(null, r, "id testTicketId testId calendarItemId testDate studentId judgeId isPassed");
				pairs(r.get("skills"), M + "TestResultSkill", "skillId", "grade", true);
				pairs(r.get("requirements"), M + "TestResultRequirement", "requirementId", "grade", false);
				close(M + "PublicTestResult");
			}
			return "";
		case "getQualifications": {
			List<String> targets = texts(arg("targetBeltIds"), "int");
			for (Map<String, String> p : where("pretest", "studentId", s("studentId"))) {
				if (!targets.isEmpty() && !targets.contains(p.get("targetBeltId"))) continue;
				open(M + "PublicPreTest");
				rec(null, p, "id studentId testId targetBeltId note lastQualifiedBy lastQualificationTimestamp success");
				pairs(p.get("skills"), M + "PublicPreTestSkill", "skillId", "isQualified", false);
				pairs(p.get("requirements"), M + "PublicPreTestRequirement", "requirementId", "isQualified", false);
				close(M + "PublicPreTest");
			}
			return "";
		}
		case "getTournaments":
			for (Map<String, String> t : all("tournament")) {
				open(D + "PublicTournamentLite");
				rec(null, t, TOURNAMENT);
				if (t.get("nmHost") != null) rec("wifi", t, WIFI);
				matches(t);
				close(D + "PublicTournamentLite");
			}
			return "";
		case "getTournamentDetail": {
			Map<String, String> t = need("tournament", s("tournamentId"), "Tournament");
			out.append("<result class=\"" + D + "PublicTournamentV2\">");
			rec(null, t, TOURNAMENT + " " + WIFI);
			matches(t);
			close("result");
			return "";
		}
		case "getAllEvents": {
			Map<String, String> m = where("match", "tournamentId", s("tournamentId")).stream().filter(x -> x.get("matchNumber").equals(s("matchNumber")))
					.findFirst().orElseThrow(() -> new Fail(404, "Match not found"));
			for (Map<String, String> e : where("ringEvent", "matchId", m.get("id"))) {
				Map<String, String> x = new HashMap<>(e);
				String at = utc(dt(m.get("time")).plusSeconds(Long.parseLong(e.get("sec"))));
				x.putAll(map("utc", at, "date", at, "matchNumber", m.get("matchNumber")));
				rec(D + "RingEvent", x, "id type utc date matchNumber round roundTime color pointType blueScore redScore points matchId penaltyType action");
			}
			return "";
		}
		case "shareVideo":
			return share(arg("shareMessage"), me);
		}
		throw new Fail(404, "No operation " + op);
	}

	static Map<String, String> account(String name) {
		return blank(name) ? null : all("user").stream().filter(u -> name.equalsIgnoreCase(u.get("username")) || name.equalsIgnoreCase(u.get("email")))
				.filter(u -> u.get("password") != null).findFirst().orElse(null);
	}

	static void session(Map<String, String> u) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, u.get("id"));
		open("result");
		f("token", t);
		f("userId", u.get("id"));
		f("username", u.get("username"));
		f("studioId", u.get("studioId"));
		f("accountHolderId", u.get("accountHolderId"));
		f("active", String.valueOf("ACT".equals(u.get("accountState"))));
		f("isTrueView", u.getOrDefault("isTrueView", "false"));
		f("isParent", u.getOrDefault("isParent", "false"));
		close("result");
	}

	static void pairs(String list, String tag, String idName, String valueName, boolean skill) {
		for (String kv : csv(list)) {
			String[] p = kv.split(":");
			open(tag);
			f(idName, p[0]);
			f(valueName, p[1]);
			if (skill) f("isStudioPrivateNote", "false");
			close(tag);
		}
	}

	static void progress(Map<String, String> p, Map<String, String> u) {
		Map<String, String> m = new HashMap<>(u);
		m.putAll(p);
		long done = where("attendance", "studentId", u.get("id")).stream().map(a -> item(a.get("calendarItemId")))
				.filter(c -> c != null && !LocalDate.parse(c.get("day")).isAfter(today)).count();
		m.putAll(map("id", p.get("id"), "studentId", u.get("id"), "totalAttendances", String.valueOf(done)));
		rec(M + "PublicStudentProgress", m, "id studentId accountHolderId firstName lastName sex birthday email picture pictureUploadedTimestamp beltId "
				+ "targetBeltId progressStatus currentTestId currentTestTicketId paymentStatus uniformSizeId beltSizeId isDeleted receiveBelt "
				+ "isSuspended totalAttendances attendanceThreshold");
	}

	static void matches(Map<String, String> t) {
		for (Map<String, String> m : where("match", "tournamentId", t.get("id"))) {
			open(D + "PublicMatchV2");
			f("id", m.get("id"));
			f("time", utc(dt(m.get("time"))));
			f("matchNumber", m.get("matchNumber"));
			f("isDeleted", "false");
			player("player1", m.get("blue"), m.get("blueScore"), "1");
			player("player2", m.get("red"), m.get("redScore"), "2");
			if (m.get("winnerColor") != null) {
				Map<String, String> w = get("player", m.get("Blue".equalsIgnoreCase(m.get("winnerColor")) ? "blue" : "red"));
				open("winner");
				f("id", w.get("id"));
				rec(null, m, "winnerColor");
				f("winnerName", w.get("fullName"));
				rec(null, m, "winType blueScore redScore");
				f("date", utc(dt(m.get("time")).plusMinutes(7)));
				close("winner");
			}
			close(D + "PublicMatchV2");
		}
	}

	static void player(String tag, String id, String score, String index) {
		Map<String, String> p = new HashMap<>(need("player", id, "Player"));
		p.putAll(map("point", Objects.toString(score, "0"), "index", index, "isDeleted", "false"));
		rec(tag, p, "id fullName age sex rank nationalityId nationalityCode point index isDeleted");
	}

	static void calendar(String sid, String from, String to, Predicate<Map<String, String>> keep, String tag) {
		List<Map<String, String>> schedules = where("schedule", "studioId", sid);
		for (Map<String, String> s : schedules) {
			Map<String, String> m = new HashMap<>(s);
			LocalDate d = day(s.get("from"));
			m.putAll(map("date", F.format(d.atStartOfDay()), "beginTime", F.format(d.atTime(LocalTime.parse(s.get("beginTime")))),
					"endTime", F.format(d.atTime(LocalTime.parse(s.get("endTime"))))));
			rec(M + "PublicScheduleItem", m, "id name description date beginTime endTime studioId minBeltId maxBeltId isTestClass isVirtualClass "
					+ "isOnsiteClass maxOnsiteAttendees isSendNotification isNotificationSent");
		}
		for (LocalDate d = day(from); !d.isAfter(day(to)); d = d.plusDays(1))
			for (Map<String, String> s : schedules) {
				if (!runs(s, d)) continue;
				Map<String, String> c = item(s, d);
				if (!keep.test(c)) continue;
				List<Map<String, String>> att = where("attendance", "calendarItemId", c.get("id"));
				open(tag);
				rec(null, c, "id scheduleItemId date beginTime endTime minBeltId maxBeltId");
				ints("ageRangeIds", csv(c.get("ageRangeIds")));
				ints("instructorIds", csv(c.get("instructorIds")));
				ints("students", att.stream().map(a -> a.get("studentId")).distinct().collect(Collectors.toList()));
				List<String> acts = csv(c.get("activityIds"));
				for (int i = 0; i < Math.min(3, acts.size()); i++)
					f("activity" + (i + 1), acts.get(i));
				f("attenders", String.valueOf(att.stream().filter(a -> !yes(a, "isVirtual")).count()));
				f("status", c.get("status"));
				f("cancelReason", c.get("cancelReason"));
				close(tag);
			}
	}

	// Both flags false checks the student out; otherwise checks in on site or remotely.
	static String attend(String calendarItemId, String studentId, boolean onsite, boolean virtual) {
		Map<String, String> c = item(calendarItemId), u = get("user", studentId);
		if (c == null) throw new Fail(404, "Class not found");
		if (!yes(u, "isStudent")) throw new Fail(404, "Student not found");
		String name = u.get("firstName");
		List<Map<String, String>> att = where("attendance", "calendarItemId", calendarItemId);
		Map<String, String> mine = att.stream().filter(a -> studentId.equals(a.get("studentId"))).findFirst().orElse(null);
		if (!onsite && !virtual) {
			if (mine == null) throw new Fail(400, name + " is not checked in to this class");
			all("attendance").remove(mine);
			f("detailMessage", name + " is checked out");
			return "";
		}
		if (c.get("status") != null) throw new Fail(400, "This class is " + ("CAN".equals(c.get("status")) ? "cancelled" : "closed") + ": " + c.get("cancelReason"));
		if (mine != null) throw new Fail(400, name + " is already checked in");
		LocalDateTime now = LocalDateTime.now();
		Map<String, String> open = where("studioParameter", "studioId", c.get("studioId")).stream().filter(p -> "remote_open_value".equals(p.get("name")))
				.findFirst().orElse(map("value", "0"));
		if (now.isAfter(dt(c.get("endTime")))) throw new Fail(400, "This class is over");
		if (now.isBefore(dt(c.get("beginTime")).minusHours(Long.parseLong(open.get("value")))))
			throw new Fail(400, "Check-in opens " + open.get("value") + " hours before the class");
		if (onsite && !yes(c, "isOnsiteClass") || virtual && !yes(c, "isVirtualClass"))
			throw new Fail(400, "This class cannot be joined " + (onsite ? "on site" : "remotely"));
		int max = Integer.parseInt(c.get("maxOnsiteAttendees"));
		if (onsite && max > 0 && att.stream().filter(a -> !yes(a, "isVirtual")).count() >= max) throw new Fail(400, "This class is full");
		all("attendance").add(map("calendarItemId", calendarItemId, "studentId", studentId, "tardy", s("tardy"), "instructor", s("instructor"),
				"admin", s("admin"), "trusted", s("trusted"), "isVirtual", String.valueOf(virtual)));
		f("detailMessage", name + " is checked in" + (virtual ? " remotely" : ""));
		return "";
	}

	static String share(Element m, String me) throws IOException {
		String type = texts(m, "type").stream().findFirst().orElse("");
		List<String> videos = texts(first(m, "videoIds"), "int");
		if (videos.isEmpty()) throw new Fail(400, "No video to share");
		for (String v : videos)
			if (!v.matches("\\d+") || !Files.exists(uploads.resolve(v + ".xml"))) throw new Fail(404, "Video " + v + " not found");
		Map<String, String> sh = map("id", nextId("share"), "userId", me, "type", type, "videoIds", String.join(",", videos), "time", F.format(LocalDateTime.now()));
		if (type.equals("email")) {
			List<String> to = texts(first(m, "contacts"), "string");
			if (to.isEmpty() || to.stream().anyMatch(a -> !a.matches("[^@\\s]+@[^@\\s]+"))) throw new Fail(400, "Invalid e-mail address");
			sh.put("to", String.join(";", to));
		} else if (type.equals("facebook")) {
			if (blank(texts(m, "accessToken").stream().findFirst().orElse(null))) throw new Fail(400, "No Facebook access token");
			sh.put("content", texts(m, "content").stream().findFirst().orElse(""));
		} else throw new Fail(400, "Unknown share type " + type);
		all("share").add(sh);
		Files.createDirectories(uploads);
		Files.writeString(uploads.resolve("shares.log"), sh + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		return "OK";
	}
}
