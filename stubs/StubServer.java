// A stand-in for the remote playlist/file host and the live stream server of the app's track data, not part of the app.
// Run from the repo root: java stubs/StubServer.java [port (8765)] [files dir (stubs/files)]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    static final int BITRATE = 128;        // kbit/s the stream is sent at
    static final int MAX_LISTENERS = 32;

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final File dir;
    private final long startTime = System.currentTimeMillis();
    private final Set<String> uniqueListeners = new HashSet<>();
    private int currentListeners, peakListeners;
    private volatile boolean running = true;

    private StubServer(int port, File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static StubServer start(int port, File filesDir) throws IOException {
        return new StubServer(port, filesDir);
    }

    public void stop() {
        running = false;
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File dir = new File(args.length > 1 ? args[1] : "stubs/files");
        start(port, dir);
        System.out.println("StubServer on http://127.0.0.1:" + port + "/ serving " + dir);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                sendFile(ex, new File(dir, path.substring(7)), "slow=1".equals(ex.getRequestURI().getQuery()));
            } else if (path.equals("/page.html")) {
                send(ex, 200, "text/html", "<html><body><p>A web page, not audio.</p></body></html>");
            } else if (path.equals("/playlist.m3u")) {
                StringBuilder m3u = new StringBuilder("#EXTM3U\n");
                for (File f : files()) {
                    m3u.append("#EXTINF:-1,").append(title(f)).append('\n').append("http://127.0.0.1:")
                        .append(server.getAddress().getPort()).append("/files/").append(f.getName()).append('\n');
                }
                send(ex, 200, "audio/x-mpegurl", m3u.toString());
            } else if (path.equals("/stream")) {
                stream(ex);
            } else if (path.equals("/7.html")) {
                String song = "";
                File[] files = files();
                if (files.length > 0) {
                    song = title(files[fileAt(files, liveOffset(files))]);
                }
                synchronized (this) {
                    // The second field, the stream status, is always 1 here, even when there are
                    // no files to play, whereas a real status page reports whether a source is
                    // connected.
                    send(ex, 200, "text/html", "<html><body>" + currentListeners + ",1," + peakListeners + ","
                        + MAX_LISTENERS + "," + uniqueListeners.size() + "," + BITRATE + "," + song + "</body></html>");
                }
            } else {
                send(ex, 404, "text/plain", "Not found");
            }
        } finally {
            ex.close();
        }
    }

    private File[] files() {
        File[] files = dir.listFiles(f -> f.isFile() && !f.isHidden());
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static String title(File f) {
        String name = f.getName();
        return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    // Where the endless loop of all files is now, counted from the server's start
    private long liveOffset(File[] files) {
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        long sent = (System.currentTimeMillis() - startTime) * BITRATE / 8;
        return total == 0 ? 0 : sent % total;
    }

    private static int fileAt(File[] files, long offset) {
        int i = 0;
        while (offset >= files[i].length()) {
            offset -= files[i++].length();
        }
        return i;
    }

    private void sendFile(HttpExchange ex, File f, boolean slow) throws IOException {
        if (!f.isFile() || !f.getParentFile().equals(dir)) {
            send(ex, 404, "text/plain", "No such file");
            return;
        }
        byte[] data = Files.readAllBytes(f.toPath());
        ex.getResponseHeaders().set("Content-Type", "audio/ogg");
        ex.sendResponseHeaders(200, data.length);
        OutputStream out = ex.getResponseBody();
        int chunk = slow ? 1024 : data.length;
        for (int i = 0; i < data.length && running; i += chunk) {
            out.write(data, i, Math.min(chunk, data.length - i));
            out.flush();
            if (slow) {
                pause(100);
            }
        }
    }

    // Sends the files' bytes in a loop at BITRATE until the client goes
    private void stream(HttpExchange ex) throws IOException {
        File[] files = files();
        synchronized (this) {
            if (currentListeners >= MAX_LISTENERS || files.length == 0) {
                send(ex, 503, "text/plain", "Stream unavailable");
                return;
            }
            currentListeners++;
            peakListeners = Math.max(peakListeners, currentListeners);
            uniqueListeners.add(ex.getRemoteAddress().getAddress().getHostAddress());
        }
        try {
            ex.getResponseHeaders().set("Content-Type", "audio/ogg");
            ex.getResponseHeaders().set("icy-br", String.valueOf(BITRATE));
            ex.sendResponseHeaders(200, 0);
            OutputStream out = ex.getResponseBody();
            long offset = liveOffset(files);
            int i = fileAt(files, offset);
            int pos = (int) (offset - Arrays.stream(files, 0, i).mapToLong(File::length).sum());
            byte[] data = Files.readAllBytes(files[i].toPath());
            int chunk = BITRATE * 1000 / 8 / 4;    // a quarter second
            while (running) {
                if (pos >= data.length) {
                    i = (i + 1) % files.length;
                    data = Files.readAllBytes(files[i].toPath());
                    pos = 0;
                }
                int n = Math.min(chunk, data.length - pos);
                out.write(data, pos, n);
                out.flush();
                pos += n;
                pause(250);
            }
        } finally {
            synchronized (this) {
                currentListeners--;
            }
        }
    }

    private void pause(long ms) throws IOException {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IOException("Server stopped", e);
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
