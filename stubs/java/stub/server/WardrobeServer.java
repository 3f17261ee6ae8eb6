/*
 * Stand-in for the app's server, written for running the app here: a small HTTP server that
 * answers the calls of the app's ServerApi (multipart/form-data POSTs to
 * http://api.wardrobe.example/<Path>) from the state in WardrobeStore, and serves the pictures
 * uploaded to it. The app reaches it as the JVM's HTTP proxy (http.proxyHost/http.proxyPort), so
 * requests arrive with the absolute URL in the request line; plain paths are served too. The
 * https:// calls come through its TlsTunnel, the JVM's HTTPS proxy. Written
 * from the app's ServerApi and beans; it is not the real server.
 */
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.SSLSocketFactory;

/**
 * Run with {@code java stub.server.WardrobeServer [port]} (default 8080), or in-process with
 * {@link #start(int, PrintStream)}. Requests and the SMS verification codes are printed to the
 * log stream.
 */
public class WardrobeServer {

    /** The host the app's URLs name; uploaded pictures are answered under it. */
    public static final String BASE_URL = "http://api.wardrobe.example/";
    private static final String PIC_PATH = "Pic/file/";

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final PrintStream mLog;
    private final WardrobeStore mStore;
    private final Path mPicDir;
    private final TlsTunnel mTls;
    private int mNextPic = 1;

    private WardrobeServer(int port, PrintStream log) throws IOException {
        mLog = log;
        mPicDir = Files.createTempDirectory("wardrobe-pics");
        mStore = new WardrobeStore(log, BASE_URL + PIC_PATH);
        for (String[] icon : mStore.getCategoryIcons()) {
            Files.write(mPicDir.resolve(icon[0]), solidPng(48, 48, icon[1]));
        }
        mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "wardrobe-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        mServer = HttpServer.create(new InetSocketAddress(port), 0);
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace(mLog);
                    answer(exchange, 500, error("服务器错误"));
                } finally {
                    exchange.close();
                }
            }
        });
        mServer.start();
        mTls = new TlsTunnel(getPort(), mExecutor);
    }

    /**
     * Starts a server on port (0 = any free port) that prints its requests and the SMS codes to
     * log.
     */
    public static WardrobeServer start(int port, PrintStream log) throws IOException {
        return new WardrobeServer(port, log);
    }

    /** The port the server listens on. */
    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** The port of the HTTPS proxy side, for the app's https:// calls. */
    public int getTlsPort() {
        return mTls.getPort();
    }

    /** Connections that trust the stand-in's certificate for api.wardrobe.example. */
    public SSLSocketFactory getClientSocketFactory() {
        return mTls.getClientSocketFactory();
    }

    /** Stops the server and deletes the pictures it stored. */
    public void stop() throws IOException {
        mTls.stop();
        mServer.stop(0);
        mExecutor.shutdownNow();
        File[] pictures = mPicDir.toFile().listFiles();
        if (pictures != null) {
            for (File picture : pictures) {
                picture.delete();
            }
        }
        mPicDir.toFile().delete();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        WardrobeServer server = start(port, System.out);
        System.out.println("WardrobeServer listening on port " + server.getPort()
                + "; use 127.0.0.1:" + server.getPort() + " as the HTTP proxy for " + BASE_URL
                + " and 127.0.0.1:" + server.getTlsPort() + " as the HTTPS proxy, trusting the certificate in "
                + server.mTls.getKeyStore() + " (password stand-in)");
        // the server's threads are daemons: keep the main thread until the process is killed
        while (true) {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        // an absolute URL (proxy request) or a plain path: route by the path alone, trimmed
        String path = exchange.getRequestURI().getPath();
        path = path == null ? "" : path.trim();
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        if (path.startsWith(PIC_PATH)) {
            servePicture(exchange, path.substring(PIC_PATH.length()));
            return;
        }

        byte[] body = readAll(exchange);
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, Part> files = new LinkedHashMap<>();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, contentType, params, files);
        }
        StringBuilder line = new StringBuilder("[REQ] " + exchange.getRequestMethod() + " /" + path + " " + params);
        for (Map.Entry<String, Part> file : files.entrySet()) {
            line.append(" ").append(file.getKey()).append("=").append(file.getValue().filename)
                    .append(" (").append(file.getValue().data.length).append(" bytes)");
        }
        mLog.println(line);
        mLog.flush();

        JsonObject answer;
        if (path.equals("Pic/upload")) {
            answer = upload(files.get("pic"));
        } else {
            try {
                JsonElement data = mStore.call(path, params);
                if (data == null) {
                    answer(exchange, 404, error("接口不存在"));
                    return;
                }
                answer = success(data);
            } catch (WardrobeStore.ApiError e) {
                answer = error(e.getMessage());
            }
        }
        mLog.println("[ANS] /" + path + " " + answer);
        mLog.flush();
        answer(exchange, 200, answer);
    }

    /** Stores the file part pic and answers its http URL. */
    private JsonObject upload(Part pic) throws IOException {
        if (pic == null || pic.data.length == 0) {
            return error("请选择要上传的图片");
        }
        String extension = "jpg";
        int dot = pic.filename == null ? -1 : pic.filename.lastIndexOf('.');
        if (dot >= 0 && pic.filename.substring(dot + 1).matches("[A-Za-z0-9]{1,5}")) {
            extension = pic.filename.substring(dot + 1).toLowerCase();
        }
        String name;
        synchronized (this) {
            name = "pic_" + (mNextPic++) + "_" + Long.toHexString(System.nanoTime()) + "." + extension;
        }
        Files.write(mPicDir.resolve(name), pic.data);
        return success(new JsonPrimitive(BASE_URL + PIC_PATH + name));
    }

    private void servePicture(HttpExchange exchange, String name) throws IOException {
        readAll(exchange);
        Path file = mPicDir.resolve(name);
        if (!name.matches("[A-Za-z0-9_.\\-]+") || name.startsWith(".") || !Files.isRegularFile(file)) {
            mLog.println("[PIC] " + name + " not found");
            mLog.flush();
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] data = Files.readAllBytes(file);
        String type = URLConnection.guessContentTypeFromName(name);
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "image/jpeg");
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        exchange.sendResponseHeaders(200, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private void answer(HttpExchange exchange, int code, JsonObject answer) throws IOException {
        byte[] data = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        // answers change with the state: nothing may be cached
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(code, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private static JsonObject success(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.add("data", data);
        return o;
    }

    private static JsonObject error(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("msg", msg);
        return o;
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        return exchange.getRequestBody().readAllBytes();
    }

    // ---------------------------------------------------------------- multipart/form-data

    /** A file part: its filename and bytes. */
    private static class Part {
        String filename;
        byte[] data;
    }

    /**
     * Splits a multipart/form-data body at its boundary. Parts with a filename go to files, the
     * others to params as text (UTF-8 unless the part names a charset).
     */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> params,
            Map<String, Part> files) {
        String boundary = headerParam(contentType, "boundary");
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            // "--" after the delimiter ends the body
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLineEnd(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            // the line break before the next delimiter belongs to it
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            readPart(body, start, Math.max(start, end), params, files);
            pos = next;
        }
    }

    private static void readPart(byte[] body, int start, int end, Map<String, String> params,
            Map<String, Part> files) {
        String name = null;
        String filename = null;
        Charset charset = StandardCharsets.UTF_8;
        int pos = start;
        while (pos < end) {
            int lineEnd = indexOf(body, new byte[]{'\n'}, pos);
            if (lineEnd < 0 || lineEnd > end) {
                lineEnd = end;
            }
            String header = new String(body, pos, lineEnd - pos, StandardCharsets.UTF_8).trim();
            pos = Math.min(end, lineEnd + 1);
            if (header.isEmpty()) {
                break;
            }
            int colon = header.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = header.substring(0, colon).trim().toLowerCase();
            String value = header.substring(colon + 1).trim();
            if (key.equals("content-disposition")) {
                name = headerParam(value, "name");
                filename = headerParam(value, "filename");
            } else if (key.equals("content-type")) {
                String charsetName = headerParam(value, "charset");
                if (charsetName != null && Charset.isSupported(charsetName)) {
                    charset = Charset.forName(charsetName);
                }
            }
        }
        if (name == null) {
            return;
        }
        byte[] data = new byte[end - pos];
        System.arraycopy(body, pos, data, 0, data.length);
        if (filename != null) {
            Part part = new Part();
            part.filename = filename;
            part.data = data;
            files.put(name, part);
        } else {
            params.put(name, new String(data, charset));
        }
    }

    /** The value of a "key=value" parameter of a header, quotes removed. */
    private static String headerParam(String header, String key) {
        for (String item : header.split(";")) {
            String[] pair = item.trim().split("=", 2);
            if (pair.length == 2 && pair[0].trim().equalsIgnoreCase(key)) {
                String value = pair[1].trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    private static int skipLineEnd(byte[] body, int pos) {
        if (pos < body.length && body[pos] == '\r') {
            pos++;
        }
        if (pos < body.length && body[pos] == '\n') {
            pos++;
        }
        return pos;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- category icons

    /** A PNG of one colour ("#RRGGBB"), for the category icons of the data file. */
    private static byte[] solidPng(int width, int height, String color) throws IOException {
        int rgb = Integer.parseInt(color.substring(1), 16);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, width);
        writeInt(header, height);
        header.write(new byte[]{8, 2, 0, 0, 0});
        writeChunk(png, "IHDR", header.toByteArray());
        writeChunk(png, "IDAT", compressed.toByteArray());
        writeChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void writeChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
        writeInt(out, data.length);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
