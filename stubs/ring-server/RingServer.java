// Stands in for the tournament's scoring (ring-event) server, which cannot be had here.
// Frames both ways as TCPClient does: 0x00 0x23 (UTF-16BE '#'), a 4-byte big-endian byte length, UTF-8 JSON.
// HELLO → each ring's events of its current match so far; MATCH_DETAIL_EVENTS (ringId, matchNumber) → that
// match's events; the data file's later events are pushed, one frame each, to the clients that said HELLO,
// timed from the first request. A tournamentId other than the data file's → {"message":"Tournament is not exist"}.
// Run from the repository root: java stubs/ring-server/RingServer.java [port] [dataFile]   (format: see rings.txt)
import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import static java.nio.charset.StandardCharsets.UTF_8;

public class RingServer {
	record Ev(String ring, int sec, String type, String params, String match) {}

	static String tournament;
	static final List<Ev> events = new ArrayList<>(), happened = new ArrayList<>();
	static final Set<DataOutputStream> clients = ConcurrentHashMap.newKeySet();
	static final CompletableFuture<Instant> start = new CompletableFuture<>();
	static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.S").withZone(ZoneOffset.UTC);

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 4444;
		String file = args.length > 1 ? args[1] : "stubs/ring-server/rings.txt";
		for (String line : Files.readAllLines(Paths.get(file), UTF_8)) {
			String[] f = line.trim().split("\\s+", 4);
			if (f[0].isEmpty() || f[0].startsWith("#")) continue;
			if (f[0].equals("tournament")) tournament = f[1];
			else events.add(new Ev(f[0], Integer.parseInt(f[1]), f[2], f[3], field(f[3], "matchNumber")));
		}
		events.sort(Comparator.comparingInt(Ev::sec));
		for (Ev e : events) if (e.sec() <= 0) happened.add(e);
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("RingServer on 127.0.0.1:" + port + " (tournament " + tournament + ", " + events.size() + " events from " + file + ")");
		new Thread(() -> {
			try {
				Instant t0 = start.get();
				for (Ev e : events) {
					if (e.sec() <= 0) continue;
					Thread.sleep(Math.max(0, t0.plusSeconds(e.sec()).toEpochMilli() - System.currentTimeMillis()));
					synchronized (happened) { happened.add(e); }
					String json = json(e, t0);
					System.out.println("push " + json);
					for (DataOutputStream c : clients) send(c, json);
				}
			} catch (Exception ex) { ex.printStackTrace(); }
		}).start();
		while (true) {
			Socket s = server.accept();
			new Thread(() -> serve(s)).start();
		}
	}

	static void serve(Socket s) {
		System.out.println("client " + s.getRemoteSocketAddress());
		DataOutputStream out = null;
		try (s) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			while (true) {
				in.readChar(); // the 0x00 0x23 marker
				byte[] b = new byte[in.readInt()];
				in.readFully(b);
				String msg = new String(b, UTF_8), type = field(msg, "type");
				System.out.println("got " + msg);
				if (!tournament.equals(field(msg, "tournamentId"))) {
					send(out, "{\"message\":\"Tournament is not exist\"}");
					continue;
				}
				start.complete(Instant.now());
				if (type.equals("HELLO")) {
					clients.add(out);
					send(out, hello(start.get()));
				} else
					send(out, detail(field(msg, "ringId"), field(msg, "matchNumber"), start.get()));
			}
		} catch (EOFException e) {
		} catch (Exception e) {
			System.out.println("client " + s.getRemoteSocketAddress() + ": " + e);
		} finally {
			clients.remove(out);
		}
	}

	// the value of "key":"value" or key:"value" (the app's keys are unquoted)
	static String field(String json, String key) {
		Matcher m = Pattern.compile("[{,]\\s*\"?" + key + "\"?\\s*:\\s*\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : null;
	}

	static String json(Ev e, Instant t0) {
		return "{\"type\":\"" + e.type() + "\",\"deviceId\":\"" + e.ring() + "\",\"utc\":\"" + UTC.format(t0.plusSeconds(e.sec())) + "\",\"params\":" + e.params() + "}";
	}

	static String hello(Instant t0) {
		Map<String, List<String>> rings = new TreeMap<>();
		for (Ev e : events) rings.putIfAbsent(e.ring(), new ArrayList<>());
		synchronized (happened) {
			for (Ev e : happened) {
				List<String> l = rings.get(e.ring());
				if (e.type().equals("NewMatch")) l.clear();
				l.add(json(e, t0));
			}
		}
		StringJoiner p = new StringJoiner(",", "{\"type\":\"HELLO\",\"params\":[", "]}");
		rings.forEach((r, l) -> p.add("{\"ringId\":\"" + r + "\",\"events\":[" + String.join(",", l) + "]}"));
		return p.toString();
	}

	static String detail(String ring, String match, Instant t0) {
		StringJoiner p = new StringJoiner(",", "{\"type\":\"MATCH_DETAIL_EVENTS\",\"deviceId\":\"" + ring + "\",\"params\":{\"events\":[", "]}}");
		synchronized (happened) {
			for (Ev e : happened) if (e.ring().equals(ring) && Objects.equals(e.match(), match)) p.add(json(e, t0));
		}
		return p.toString();
	}

	static void send(DataOutputStream out, String json) {
		byte[] b = json.getBytes(UTF_8);
		synchronized (out) {
			try {
				out.writeChar('#');
				out.writeInt(b.length);
				out.write(b);
				out.flush();
			} catch (IOException e) {
				clients.remove(out);
			}
		}
	}
}
