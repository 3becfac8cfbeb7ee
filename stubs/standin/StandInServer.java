/*
 * Stands in for the app's web service, which can't be had.
 *
 * HTTP side of the stand-in: POST (or GET) /apiService.asmx/<Method> with form fields in, bare JSON
 * {code, message, data} out; GET of stored and seeded images at the relative paths the replies give.
 * The work itself is done by Service; the fixed content is read from data.json beside this file.
 *
 * Start: java -cp <classes>:<fastjson jar> standin.StandInServer [port]   (default 18080)
 * In-process: StandInServer.start(port) (idempotent across class loaders of one JVM).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class StandInServer {

    /** JVM-wide guard (System property), so a second class loader does not start a second server. */
    private static final String GUARD = "standin.running.";
    private static final String API = "/apiService.asmx/";

    private StandInServer() {
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 18080;
        start(port);
        System.out.println("stand-in listening on http://127.0.0.1:" + port + API + "<Method>");
        new CountDownLatch(1).await();
    }

    /** Starts the stand-in on 127.0.0.1:port in daemon threads; does nothing if it is already up. */
    public static synchronized void start(int port) {
        String guard = GUARD + port;
        if (System.getProperty(guard) != null) {
            return;
        }
        Service service = new Service(loadData());
        final HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            // Another class loader (or process) already serves this port: treat it as running.
            System.setProperty(guard, "bound-elsewhere");
            return;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in: cannot open port " + port, e);
        }
        server.createContext("/", new Handler(service, port));
        ExecutorService pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
            private int n;

            public synchronized Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-" + port + "-" + (++n));
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(pool);
        // The dispatcher thread inherits the daemon flag of the thread that calls start().
        Thread starter = new Thread(new Runnable() {
            public void run() {
                server.start();
            }
        }, "standin-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.setProperty(guard, "started");
    }

    private static JSONObject loadData() {
        String path = System.getProperty("standin.data", "stubs/standin/data.json");
        try {
            byte[] bytes = Files.readAllBytes(new File(path).toPath());
            return JSON.parseObject(new String(bytes, StandardCharsets.UTF_8),
                    com.alibaba.fastjson.parser.Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in: cannot read data file " + new File(path).getAbsolutePath(), e);
        }
    }

    static boolean logging() {
        return System.getProperty("standin.log") != null;
    }

    private static final class Handler implements HttpHandler {
        private final Service service;
        private final int port;

        Handler(Service service, int port) {
            this.service = service;
            this.port = port;
        }

        public void handle(HttpExchange ex) throws IOException {
            try {
                String path = ex.getRequestURI().getPath();
                if (path.startsWith(API)) {
                    api(ex, path.substring(API.length()));
                } else {
                    image(ex, path);
                }
            } catch (Exception e) {
                if (logging()) {
                    e.printStackTrace();
                }
                JSONObject err = new JSONObject(true);
                err.put("code", 500);
                err.put("message", "服务器内部错误");
                err.put("data", new com.alibaba.fastjson.JSONArray());
                send(ex, 500, "application/json; charset=utf-8", toJson(err));
            } finally {
                ex.close();
            }
        }

        private void api(HttpExchange ex, String method) throws IOException {
            Map<String, String> form = new LinkedHashMap<String, String>();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                parseForm(query, form);
            }
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), form);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.trim().isEmpty()) {
                host = "127.0.0.1:" + port;
            }
            JSONObject reply = service.call(method, form, host.trim());
            byte[] body = toJson(reply);
            if (logging()) {
                StringBuilder sb = new StringBuilder("[stand-in] ").append(method).append(' ');
                for (Map.Entry<String, String> e : form.entrySet()) {
                    if (e.getKey().equals("token")) {
                        continue;
                    }
                    String v = e.getValue();
                    sb.append(e.getKey()).append('=').append(v.length() > 60 ? v.substring(0, 60) + "…" : v).append(' ');
                }
                String out = new String(body, StandardCharsets.UTF_8);
                System.err.println(sb + "-> " + (out.length() > 300 ? out.substring(0, 300) + "…" : out));
            }
            send(ex, 200, "application/json; charset=utf-8", body);
        }

        private void image(HttpExchange ex, String path) throws IOException {
            byte[] bytes = service.image(path);
            if (bytes == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, Service.contentType(bytes), bytes);
        }
    }

    private static byte[] toJson(JSONObject o) {
        return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.flush();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** application/x-www-form-urlencoded, UTF-8. Later values of a key win. */
    private static void parseForm(String body, Map<String, String> into) {
        if (body == null || body.isEmpty()) {
            return;
        }
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // a stray '%' : keep the text as sent
        }
    }
}
