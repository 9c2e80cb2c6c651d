// Stand-in for the OSS object storage host that the upload token's Endpoint names (path-style /bucket/key): multipart upload, list parts, delete; keeps the bytes in a folder.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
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
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * A plain socket server, not com.sun.net.httpserver: the OSS client reads the "ETag" header by its
 * exact name, and that server sends every header name as "Etag".
 */
public class OssStandIn {
    private final String bucket;
    private final Path root;
    // upload id -> object key
    private final Map<String, String> uploads = new HashMap<>();

    /**
     * Starts on a free loopback port, serving the seed's oss_token bucket, and returns the seed with
     * the token's Endpoint set to it. The bytes go to -Dstandin.oss.dir or a new temporary folder.
     */
    static String start(String seedText) throws IOException {
        JsonObject seed = new JsonParser().parse(seedText).getAsJsonObject();
        JsonObject token = seed.getAsJsonObject("oss_token");
        String dir = System.getProperty("standin.oss.dir");
        Path root = dir != null ? Files.createDirectories(Paths.get(dir)) : Files.createTempDirectory("standin-oss");
        OssStandIn oss = new OssStandIn(token.get("BucketName").getAsString(), root);
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    Thread t = new Thread(() -> oss.serve(s), "oss stand-in");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "oss stand-in accept");
        accept.setDaemon(true);
        accept.start();
        token.addProperty("Endpoint", "http://127.0.0.1:" + server.getLocalPort());
        return seed.toString();
    }

    OssStandIn(String bucket, Path root) {
        this.bucket = bucket;
        this.root = root;
    }

    /** One request per connection: request line, headers, a Content-Length body; the answer closes it. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] line = readLine(in).split(" ");
            int length = 0;
            for (String h; !(h = readLine(in)).isEmpty(); ) {
                if (h.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(h.substring(15).trim());
                }
            }
            byte[] body = new byte[length];
            for (int n = 0; n < length; ) {
                int r = in.read(body, n, length - n);
                if (r < 0) {
                    throw new IOException("body cut short");
                }
                n += r;
            }
            Answer a = new Answer();
            try {
                synchronized (this) {
                    handle(line[0], line[1], body, a);
                }
            } catch (Exception e) {
                e.printStackTrace();
                a.error(500, "InternalError", String.valueOf(e));
            }
            OutputStream out = s.getOutputStream();
            StringBuilder head = new StringBuilder("HTTP/1.1 " + a.code + " OSS\r\nConnection: close\r\nx-oss-request-id: standin\r\nContent-Length: " + a.body.length + "\r\n");
            for (Map.Entry<String, String> h : a.headers.entrySet()) {
                head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
            }
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            out.write(a.body);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No request signature or Authorization header is checked here, unlike OSS, which answers
     * SignatureDoesNotMatch when a sent signature does not fit the request.
     */
    private void handle(String method, String target, byte[] body, Answer a) throws Exception {
        int qAt = target.indexOf('?');
        String path = URLDecoder.decode(qAt < 0 ? target : target.substring(0, qAt), "UTF-8");
        Map<String, String> q = new HashMap<>();
        StandInServer.parseForm(qAt < 0 ? null : target.substring(qAt + 1), q);
        if (!path.startsWith("/" + bucket + "/")) {
            a.error(404, "NoSuchBucket", "The specified bucket does not exist.");
            return;
        }
        String key = path.substring(bucket.length() + 2);
        Path object = root.resolve(bucket).resolve(key);
        String id = q.get("uploadId");
        if ("POST".equals(method) && q.containsKey("uploads")) {
            id = UUID.randomUUID().toString().replace("-", "");
            uploads.put(id, key);
            Files.createDirectories(parts(id));
            a.xml("InitiateMultipartUploadResult", "<Bucket>" + bucket + "</Bucket><Key>" + esc(key) + "</Key><UploadId>" + id + "</UploadId>");
        } else if (id != null && !key.equals(uploads.get(id))) {
            a.error(404, "NoSuchUpload", "The specified upload does not exist.");
        } else if ("PUT".equals(method) && id != null) {
            // Parts of any size are kept and later joined, unlike OSS, which at completion refuses
            // any part but the last that is under 100 KB (EntityTooSmall).
            Files.write(parts(id).resolve(q.get("partNumber")), body);
            a.headers.put("ETag", "\"" + md5(body) + "\"");
        } else if ("GET".equals(method) && id != null) {
            // Every stored part is listed in one answer whatever max-parts or part-number-marker
            // the query holds, so IsTruncated stays false, while OSS pages the list.
            StringBuilder sb = new StringBuilder("<Bucket>" + bucket + "</Bucket><Key>" + esc(key) + "</Key><UploadId>" + id
                    + "</UploadId><PartNumberMarker>0</PartNumberMarker><MaxParts>1000</MaxParts><IsTruncated>false</IsTruncated>");
            for (Map.Entry<Integer, byte[]> part : partsOf(id).entrySet()) {
                // LastModified is a fixed time here rather than when the part was uploaded.
                sb.append("<Part><PartNumber>").append(part.getKey()).append("</PartNumber><LastModified>2017-08-16T00:00:00.000Z</LastModified><ETag>\"")
                        .append(md5(part.getValue())).append("\"</ETag><Size>").append(part.getValue().length).append("</Size></Part>");
            }
            a.xml("ListPartsResult", sb.toString());
        } else if ("POST".equals(method) && id != null) {
            Map<Integer, byte[]> have = partsOf(id);
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            Matcher m = Pattern.compile("<PartNumber>(\\d+)</PartNumber>\\s*<ETag>([^<]*)</ETag>").matcher(new String(body, StandardCharsets.UTF_8));
            // Parts are joined in the order the request lists them, with no check that numbers
            // rise, unlike OSS, which refuses a list out of order (InvalidPartOrder).
            while (m.find()) {
                byte[] part = have.get(Integer.parseInt(m.group(1)));
                if (part == null || !m.group(2).replace("&quot;", "").replace("\"", "").equalsIgnoreCase(md5(part))) {
                    a.error(400, "InvalidPart", "One or more of the specified parts could not be found.");
                    return;
                }
                whole.write(part);
            }
            Files.createDirectories(object.getParent());
            Files.write(object, whole.toByteArray());
            abort(id);
            a.xml("CompleteMultipartUploadResult", "<Location>/" + bucket + "/" + esc(key) + "</Location><Bucket>" + bucket + "</Bucket><Key>" + esc(key)
                    + "</Key><ETag>\"" + md5(whole.toByteArray()) + "\"</ETag>");
        } else if ("DELETE".equals(method)) {
            if (id != null) {
                abort(id);
            } else {
                Files.deleteIfExists(object);
            }
            a.code = 204;
        } else {
            // Reading a whole object back (a GET without uploadId) is not served, though OSS
            // serves it.
            a.error(501, "NotImplemented", method + " " + target + " is not served here.");
        }
    }

    private Path parts(String uploadId) {
        return root.resolve(".uploads").resolve(uploadId);
    }

    private Map<Integer, byte[]> partsOf(String uploadId) throws IOException {
        Map<Integer, byte[]> map = new TreeMap<>();
        try (Stream<Path> files = Files.list(parts(uploadId))) {
            for (Path p : (Iterable<Path>) files::iterator) {
                map.put(Integer.parseInt(p.getFileName().toString()), Files.readAllBytes(p));
            }
        }
        return map;
    }

    private void abort(String uploadId) throws IOException {
        uploads.remove(uploadId);
        try (Stream<Path> files = Files.list(parts(uploadId))) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.delete(p);
            }
        }
        Files.delete(parts(uploadId));
    }

    private static final class Answer {
        int code = 200;
        final Map<String, String> headers = new TreeMap<>();
        byte[] body = new byte[0];

        void xml(String element, String inner) {
            headers.put("Content-Type", "application/xml");
            body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + element + ">" + inner + "</" + element + ">").getBytes(StandardCharsets.UTF_8);
        }

        void error(int code, String errorCode, String message) {
            this.code = code;
            xml("Error", "<Code>" + errorCode + "</Code><Message>" + esc(message) + "</Message><RequestId>standin</RequestId><HostId>standin</HostId>");
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
