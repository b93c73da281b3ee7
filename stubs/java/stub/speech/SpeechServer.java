// Stand-in for the iFlytek real-time speech-to-text websocket (rtasr) that Voice2TextService talks to: returns given text lines, one per second of audio.
package stub.speech;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SpeechServer {
    // 16 kHz, 16-bit, mono PCM (AudioRecordUtil).
    static final int BYTES_PER_SECOND = 32000;
    static final byte[] END = "{\"end\": true}".getBytes(StandardCharsets.UTF_8);

    static class Session {
        final String sid = "rta" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        long bytes;
        int seg;
        boolean partialSent;
    }

    private final List<String> lines;
    private int nextLine;
    private WebSocketServer server;

    public SpeechServer(List<String> lines) {
        this.lines = new ArrayList<>(lines);
        if (this.lines.isEmpty()) {
            throw new IllegalArgumentException("no text lines");
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        List<String> lines;
        if (args.length == 2 && Files.isRegularFile(Paths.get(args[1]))) {
            lines = new ArrayList<>();
            for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
        } else if (args.length > 1) {
            lines = Arrays.asList(args).subList(1, args.length);
        } else {
            System.out.println("usage: SpeechServer <port> <text file | line...>");
            return;
        }
        int bound = new SpeechServer(lines).start(port);
        System.out.println("Speech stand-in at ws://localhost:" + bound + "/v1/ws");
    }

    public int start(int port) throws InterruptedException {
        CountDownLatch started = new CountDownLatch(1);
        server = new WebSocketServer(new InetSocketAddress(port)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                // Unlike the real service, which checks the appid and signature in the handshake,
                // this stub ignores the handshake entirely and sends "started" to every
                // connection.
                Session s = new Session();
                conn.setAttachment(s);
                conn.send(message("started", "", s.sid));
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
            }

            @Override
            public void onMessage(WebSocket conn, ByteBuffer message) {
                byte[] data = new byte[message.remaining()];
                message.get(data);
                onAudio(conn, data);
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                ex.printStackTrace();
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        server.setReuseAddr(true);
        server.start();
        started.await(10, TimeUnit.SECONDS);
        return server.getPort();
    }

    public void stop() throws InterruptedException {
        if (server != null) {
            server.stop(1000);
            server = null;
        }
    }

    // Half a second into a line sends its first half as a partial (type 1); a full second sends the line as final (type 0).
    private void onAudio(WebSocket conn, byte[] data) {
        // The audio is never recognised: only its byte count matters, and results cycle through
        // the given lines whatever is spoken.
        Session s = conn.getAttachment();
        if (Arrays.equals(data, END)) {
            if (s.bytes > 0) {
                conn.send(message("result", result(nextLine(), 0, s.seg++), s.sid));
            }
            conn.close(1000, "end");
            return;
        }
        s.bytes += data.length;
        if (!s.partialSent && s.bytes >= BYTES_PER_SECOND / 2) {
            String line = peekLine();
            conn.send(message("result", result(line.substring(0, (line.length() + 1) / 2), 1, s.seg), s.sid));
            s.partialSent = true;
        }
        if (s.bytes >= BYTES_PER_SECOND) {
            conn.send(message("result", result(nextLine(), 0, s.seg++), s.sid));
            s.bytes -= BYTES_PER_SECOND;
            s.partialSent = false;
        }
    }

    private synchronized String peekLine() {
        return lines.get(nextLine % lines.size());
    }

    private synchronized String nextLine() {
        return lines.get(nextLine++ % lines.size());
    }

    static String message(String action, String data, String sid) {
        // The code is always "0" and the desc always "success", so this stub never sends the error
        // responses the real service can return.
        JsonObject m = new JsonObject();
        m.addProperty("action", action);
        m.addProperty("code", "0");
        m.addProperty("data", data);
        m.addProperty("desc", "success");
        m.addProperty("sid", sid);
        return m.toString();
    }

    static String result(String text, int type, int seg) {
        JsonArray cw = new JsonArray();
        for (String word : text.split("(?<=\\s)")) {
            JsonObject w = new JsonObject();
            w.addProperty("w", word);
            w.addProperty("wp", "n");
            cw.add(w);
        }
        JsonObject ws = new JsonObject();
        ws.add("cw", cw);
        JsonArray wsArr = new JsonArray();
        wsArr.add(ws);
        JsonObject rt = new JsonObject();
        rt.add("ws", wsArr);
        JsonArray rtArr = new JsonArray();
        rtArr.add(rt);
        JsonObject st = new JsonObject();
        st.add("rt", rtArr);
        st.addProperty("type", String.valueOf(type));
        JsonObject cn = new JsonObject();
        cn.add("st", st);
        JsonObject data = new JsonObject();
        data.add("cn", cn);
        data.addProperty("seg_id", seg);
        return data.toString();
    }
}
