/*
 * Stand-in for the app's API server, which can't be had here. A small HTTPS server (JDK and
 * org.json only) that answers every Config path the screens call, computing each answer from
 * stubs/data.json: filtering, sorting and paging its schemes, and looking up its clients and their
 * IIN, UCC and CAN records. It reads the request line itself, because the app puts some JSON
 * (selectedUser, the NFO filters) into URLs unencoded and the JDK's HttpServer rejects such lines.
 *
 * Rules beyond the data: an Authorization header "expired" gets HTTP 401; a path that is no API
 * gets HTTP 404 with an error body; a request it can't serve gets status 1 with a message.
 * TLS: tlsDir/server.p12 and tlsDir/truststore.p12 are made with keytool when missing.
 *   java stub.server.StubServer [port] [tlsDir]        (data from -Dstub.data, default stubs/data.json)
 *   java stub.server.StubServer --tls-only tlsDir      (build step: only the TLS files)
 */
package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {
    public static final String PASSWORD = "changeit";

    private final JSONObject data;
    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "stub-https");
        t.setDaemon(true);
        return t;
    });

    private StubServer(JSONObject data, ServerSocket socket) {
        this.data = data;
        this.socket = socket;
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the data of dataFile. */
    public static StubServer start(int port, Path tlsDir, Path dataFile) throws Exception {
        Path keyStore = ensureTlsMaterial(tlsDir);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // One engine now, while the JDK's own provider still comes first: Robolectric later puts
        // Conscrypt first, and the JDK's TLS state must be set up before that.
        ssl.createSSLEngine();
        ServerSocket socket = ssl.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        StubServer server = new StubServer(new JSONObject(Files.readString(dataFile)), socket);
        Thread accept = new Thread(server::acceptLoop, "stub-accept");
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
        pool.shutdownNow();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                pool.execute(() -> serve(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (client) {
            String head = readHead(client.getInputStream());
            String[] lines = head.split("\r\n");
            // method before the first space, version after the last: the target may hold spaces
            String target = lines[0].substring(lines[0].indexOf(' ') + 1, lines[0].lastIndexOf(' '));
            Map<String, String> headers = new HashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0) headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
            }
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> query = new HashMap<>();
            for (String pair : (q < 0 ? "" : target.substring(q + 1)).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
            }
            int status = 200;
            String body;
            if ("expired".equals(headers.get("authorization"))) {
                status = 401;
                body = new JSONObject().put("error", "Session expired").toString();
            } else {
                JSONObject answer = answer(path, query);
                if (answer == null) {
                    status = 404;
                    body = new JSONObject().put("error", "No API at " + path).toString();
                } else {
                    body = answer.toString();
                }
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            OutputStream out = client.getOutputStream();
            out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: application/json; charset=utf-8\r\n"
                    + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(bytes);
            out.flush();
        } catch (Exception e) {
            // a broken connection only ends that request
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            head.write(c);
            byte[] b = head.toByteArray();
            int n = b.length;
            if (n >= 4 && b[n - 4] == '\r' && b[n - 3] == '\n' && b[n - 2] == '\r' && b[n - 1] == '\n') break;
        }
        return head.toString(StandardCharsets.UTF_8);
    }

    /** Decodes %XX escapes only: the app sends some of its JSON raw, "+" included. */
    private static String decode(String value) {
        return value.contains("%") ? URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8) : value;
    }

    /** The answer for a path, or null when the path is no API. */
    JSONObject answer(String path, Map<String, String> query) throws JSONException {
        String[] parts = path.split("/");
        // /api/{open|broker|user}/{name}[/{sub}]
        if (parts.length < 4 || !parts[1].equals("api")) return null;
        String access = parts[2];
        String name = String.join("/", java.util.Arrays.copyOfRange(parts, 3, parts.length));
        if (!List.of("open", "broker", "user").contains(access)) return null;
        JSONObject selectedUser = query.containsKey("selectedUser") ? new JSONObject(query.get("selectedUser")) : null;
        if (access.equals("user") && (selectedUser == null || find(data.getJSONArray("users"), "uid", selectedUser.optString("uid")).isEmpty())) {
            return failure("Unknown user: " + (selectedUser == null ? "no selectedUser" : selectedUser.optString("uid")));
        }
        switch (name) {
            case "topSchemes":
            case "topSchemes/exchange":
                return schemes(table("schemes"), query);
            case "nfoSchemes":
                return schemes(table("nfo"), query);
            case "objectives":
                return success(new JSONArray(sorted(data.getJSONArray("objectives"), "objective", false)));
            case "funds":
                return success(new JSONObject().put("data", new JSONArray(sorted(data.getJSONArray("funds"), "name", false))));
            case "clientInfo":
                List<JSONObject> clients = find(data.getJSONArray("clients"), "uid", query.getOrDefault("investorUid", ""));
                return clients.isEmpty() ? failure("No client info for investor " + query.get("investorUid")) : success(clients.get(0));
            case "nse/iin":
                return success(new JSONArray(find(data.getJSONArray("iin"), "appid", query.getOrDefault("appid", ""))));
            case "bse/ucc":
                return success(new JSONArray(find(data.getJSONArray("ucc"), "uid", selectedUser.optString("uid"))));
            case "mfu/can":
                return success(new JSONArray(find(data.getJSONArray("can"), "uid", selectedUser.optString("uid"))));
            default:
                return null;
        }
    }

    /** Filters (the filters array and any hasXxxCode parameter), sorts and pages the rows. */
    private JSONObject schemes(List<JSONObject> rows, Map<String, String> query) throws JSONException {
        JSONArray filters = new JSONArray(query.getOrDefault("filters", "[]"));
        List<JSONObject> conditions = new ArrayList<>();
        for (int i = 0; i < filters.length(); i++) conditions.add(filters.getJSONObject(i));
        for (String flag : List.of("hasNseCode", "hasBseCode", "hasMfuCode")) {
            if (query.containsKey(flag)) conditions.add(new JSONObject().put(flag, query.get(flag)));
        }
        List<JSONObject> kept = new ArrayList<>();
        for (JSONObject row : rows) {
            boolean keep = true;
            for (JSONObject condition : conditions) {
                String key = condition.keys().next();
                String value = condition.optString(key);
                if (key.equals("schemeNameLike")) {
                    keep &= row.optString("schemeName").toLowerCase().contains(value.toLowerCase());
                } else if (key.startsWith("has")) {
                    keep &= !value.equals("true") || row.optBoolean(key);
                } else if (!key.equals("ratio") && !value.isEmpty()) {
                    keep &= row.optString(key).equals(value);
                }
            }
            if (keep) kept.add(row);
        }
        String orderBy = query.getOrDefault("orderBy", "");
        if (!rows.isEmpty() && !rows.get(0).has(orderBy)) return failure("Unknown orderBy: " + orderBy);
        kept = sorted(new JSONArray(kept), orderBy, "true".equals(query.get("orderByDesc")));
        int page = Integer.parseInt(query.getOrDefault("currentPage", "1"));
        int size = Integer.parseInt(query.getOrDefault("pageSize", "20"));
        List<JSONObject> pageRows = kept.subList(Math.min(kept.size(), (page - 1) * size), Math.min(kept.size(), page * size));
        return success(new JSONObject().put("data", new JSONArray(pageRows)).put("totalRecords", kept.size()));
    }

    /** Rows of a {columns, rows} table of the data file as objects. */
    private List<JSONObject> table(String name) throws JSONException {
        JSONArray columns = data.getJSONObject(name).getJSONArray("columns");
        JSONArray rows = data.getJSONObject(name).getJSONArray("rows");
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = new JSONObject();
            for (int c = 0; c < columns.length(); c++) row.put(columns.getString(c), rows.getJSONArray(i).get(c));
            out.add(row);
        }
        return out;
    }

    private static List<JSONObject> sorted(JSONArray rows, String key, boolean descending) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) list.add(rows.optJSONObject(i));
        Comparator<JSONObject> order = rows.length() > 0 && rows.optJSONObject(0).opt(key) instanceof Number
                ? Comparator.comparingDouble(o -> o.optDouble(key))
                : Comparator.comparing(o -> o.optString(key));
        list.sort(descending ? order.reversed() : order);
        return list;
    }

    private static List<JSONObject> find(JSONArray rows, String key, String value) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            if (rows.optJSONObject(i).optString(key).equals(value)) out.add(rows.optJSONObject(i));
        }
        return out;
    }

    private static JSONObject success(Object result) throws JSONException {
        return new JSONObject().put("status", 0).put("message", "Success").put("result", result);
    }

    private static JSONObject failure(String message) throws JSONException {
        return new JSONObject().put("status", 1).put("message", message);
    }

    /** Creates tlsDir/server.p12 and tlsDir/truststore.p12 with keytool unless both exist. */
    public static synchronized Path ensureTlsMaterial(Path tlsDir) throws IOException, InterruptedException {
        Path keyStore = tlsDir.resolve("server.p12");
        Path trustStore = tlsDir.resolve("truststore.p12");
        if (Files.isRegularFile(keyStore) && Files.isRegularFile(trustStore)) return keyStore;
        Files.createDirectories(tlsDir);
        Path crt = tlsDir.resolve("stub.crt");
        Files.deleteIfExists(keyStore);
        Files.deleteIfExists(trustStore);
        keytool("-genkeypair", "-alias", "stub", "-keyalg", "EC", "-groupname", "secp256r1", "-sigalg", "SHA256withECDSA",
                "-validity", "3650", "-dname", "CN=localhost, O=stub", "-ext", "SAN=dns:localhost,dns:demo,ip:127.0.0.1",
                "-keystore", keyStore.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-rfc", "-alias", "stub", "-file", crt.toString(),
                "-keystore", keyStore.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        keytool("-importcert", "-noprompt", "-alias", "stub", "-file", crt.toString(),
                "-keystore", trustStore.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        return keyStore;
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString()));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + cmd + "\n" + out);
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("--tls-only")) {
            System.out.println("TLS material: " + ensureTlsMaterial(Paths.get(args[1]).toAbsolutePath()).getParent());
            return;
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        Path tlsDir = Paths.get(args.length > 1 ? args[1] : "target/tls").toAbsolutePath();
        StubServer s = start(port, tlsDir, Paths.get(System.getProperty("stub.data", "stubs/data.json")));
        System.out.println("stub API server on https://localhost:" + s.port() + " (also https://demo:" + s.port()
                + "); session: userBrokerDomain=localhost, hostingPath=:" + s.port());
        Thread.currentThread().join();
    }
}
