// Stand-in for the app's HTTP backend (HttpApi.mainURL and logURL): every ApiService path, served from an in-memory store.
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {
    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class Req {
        Map<String, String> params = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        byte[] body;
        String base;
        Store.User user;
        String msg = "成功";
        byte[] png;

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    interface Route {
        Object handle(Req r) throws Exception;
    }

    private final File mediaDir;
    private final Store store;
    private HttpServer server;

    public BackendServer() {
        this(new File(System.getProperty("stub.media", "stubs/media")), System.getProperty("stub.version", "1.0.0"));
    }

    public BackendServer(File mediaDir, String version) {
        this.mediaDir = mediaDir;
        this.store = new Store(version);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer();
        int port = backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at http://localhost:" + port);
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
        System.out.println("Activation codes: " + String.join(", ", activationCodes()));
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public List<String> activationCodes() {
        synchronized (store) {
            return new ArrayList<>(store.activationCodes);
        }
    }

    /** The version that /version/queryVersion offers from now on. */
    public void setVersion(String version) {
        synchronized (store) {
            store.version = version;
        }
    }

    public String smsCode(String phone) {
        synchronized (store) {
            return store.smsCodes.get(phone);
        }
    }

    public List<byte[]> crashLogs() {
        synchronized (store) {
            return new ArrayList<>(store.crashLogs);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        synchronized (store) {
            handleLocked(ex);
        }
    }

    private void handleLocked(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                serveMedia(ex, path.substring("/media/".length()));
                return;
            }
            Route route = store.routes.get(path);
            if (route == null) {
                send(ex, 404, "application/json; charset=utf-8", envelope(404, "接口不存在", null));
                return;
            }
            Req r = parse(ex);
            Map<String, Object> reply;
            try {
                if (store.tokenChecked.contains(path)) {
                    r.user = store.usersByToken.get(ex.getRequestHeaders().getFirst("token"));
                    if (r.user == null) {
                        throw new ApiError(401, "登录已失效，请重新登录");
                    }
                }
                Object data = route.handle(r);
                if (r.png != null) {
                    send(ex, 200, "image/png", r.png);
                    return;
                }
                reply = envelope(200, r.msg, data);
            } catch (ApiError e) {
                reply = envelope(e.code, e.getMessage(), null);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = envelope(500, "请求参数错误", null);
            }
            send(ex, 200, "application/json; charset=utf-8", reply);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", envelope(500, "服务器错误", null));
        } finally {
            ex.close();
        }
    }

    private void serveMedia(HttpExchange ex, String name) throws IOException {
        byte[] data = store.uploads.get(name);
        File f = new File(mediaDir, name);
        if (data == null && !name.contains("/") && !name.contains("..") && f.isFile()) {
            data = Files.readAllBytes(f.toPath());
        }
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lower = name.toLowerCase();
        String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".wav") ? "audio/wav"
                : lower.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        send(ex, 200, type, data);
    }

    private static Map<String, Object> envelope(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : Store.GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort());
        r.body = ex.getRequestBody().readAllBytes();
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null) {
            return r;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(r.body, StandardCharsets.UTF_8), r.params);
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(r, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        }
        return r;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(Req r, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(r.body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 > r.body.length || (r.body[start] == '-' && r.body[start + 1] == '-')) {
                break;
            }
            int next = indexOf(r.body, delim, start);
            int headEnd = indexOf(r.body, sep, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(r.body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(r.body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = head.replaceAll("(?s).*[; ]name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                r.fileNames.put(name, head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
                r.files.put(name, content);
            } else {
                r.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = from; i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
