/*
 * Stand-in for Aliyun OSS object storage (not the real service), as FeifeiNote's OSSHelper reaches it through the
 * OSS Android SDK with an IP endpoint, that is in path style: http://127.0.0.1:PORT/<bucket>/<key>.
 * PUT stores an object (and runs the OSS upload callback when x-oss-callback is sent); GET returns it
 * (public read: this GET URL is also the URL the image loader opens).
 * Signed requests ("Authorization: OSS <AccessKeyId>:<signature>", OSS signature version 1) are checked.
 */
package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps objects in memory by bucket and key and serves path-style PUT and GET. Every PUT, and any
 * request that carries Authorization, must pass the version-1 signature check. A PUT with
 * x-oss-callback posts the filled callback body to a local URL and relays the reply. Unlike OSS,
 * an unsigned GET is always served whatever the bucket ACL, only PUT and GET are accepted (DELETE,
 * HEAD and others get 405), and the Date header is not checked for clock skew.
 */
final class Oss {
    /** AccessKey pair the app's settings hold (res/values/config.xml); any other key is refused. */
    static final String ACCESS_KEY_ID = "feifei-stand-in-ak";
    static final String ACCESS_KEY_SECRET = "feifei-stand-in-sk";

    private static final Pattern VAR = Pattern.compile("\\$\\{([^}]+)\\}");

    static final class Obj {
        final byte[] data;
        final String type;
        final String etag;
        final long modified;

        Obj(byte[] data, String type) {
            this.data = data;
            this.type = type;
            this.etag = Http.md5Hex(data).toUpperCase(Locale.ROOT);
            this.modified = System.currentTimeMillis();
        }
    }

    private final Map<String, Obj> objects = new ConcurrentHashMap<>();

    private static String id(String bucket, String key) {
        return bucket + "/" + key;
    }

    Obj get(String bucket, String key) {
        return objects.get(id(bucket, key));
    }

    void put(String bucket, String key, byte[] data, String type) {
        objects.put(id(bucket, key), new Obj(data, type));
    }

    void delete(String bucket, String key) {
        objects.remove(id(bucket, key));
    }

    /** Keys (less the prefix) of the bucket's objects under the prefix. */
    List<String> names(String bucket, String prefix) {
        List<String> names = new ArrayList<>();
        for (String k : objects.keySet()) {
            if (k.startsWith(id(bucket, prefix))) {
                names.add(k.substring(id(bucket, prefix).length()));
            }
        }
        return names;
    }

    /** Removes every object of the bucket whose key starts with the prefix. */
    void deletePrefix(String bucket, String prefix) {
        objects.keySet().removeIf(k -> k.startsWith(id(bucket, prefix)));
    }

    void clear() {
        objects.clear();
    }

    /** Handles /bucket/key; path is already percent-decoded. */
    void handle(HttpExchange ex, String path) throws IOException {
        String method = ex.getRequestMethod();
        int slash = path.indexOf('/', 1);
        String bucket = slash < 0 ? path.substring(1) : path.substring(1, slash);
        String key = slash < 0 ? "" : path.substring(slash + 1);
        byte[] body = Http.readAll(ex.getRequestBody());
        if (bucket.isEmpty() || key.isEmpty()) {
            error(ex, 400, "InvalidObjectName", "The specified object is not valid.");
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
                if (("PUT".equals(method) || auth != null) && !signatureOk(ex, bucket, key, auth)) {
            error(ex, 403, auth == null ? "AccessDenied" : "SignatureDoesNotMatch",
                    "The request signature we calculated does not match the signature you provided.");
            return;
        }
        switch (method) {
            case "PUT": {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                Obj obj = new Obj(body, type == null ? "application/octet-stream" : type);
                objects.put(id(bucket, key), obj);
                ex.getResponseHeaders().set("ETag", "\"" + obj.etag + "\"");
                String callback = ex.getRequestHeaders().getFirst("x-oss-callback");
                if (callback == null) {
                    ok(ex, 200, null, new byte[0]);
                } else {
                    callback(ex, callback, ex.getRequestHeaders().getFirst("x-oss-callback-var"));
                }
                return;
            }
            case "GET": {
                Obj obj = get(bucket, key);
                if (obj == null) {
                    error(ex, 404, "NoSuchKey", "The specified key does not exist.");
                    return;
                }
                Headers h = ex.getResponseHeaders();
                h.set("ETag", "\"" + obj.etag + "\"");
                h.set("Last-Modified", rfc822(obj.modified));
                ok(ex, 200, obj.type, obj.data);
                return;
            }
            default:
                error(ex, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        }
    }

    /** The OSS upload callback: POST the filled callbackBody to callbackUrl, and answer with its reply. */
    private void callback(HttpExchange ex, String callbackB64, String varsB64) throws IOException {
        Map<String, String> cb;
        Map<String, String> vars;
        try {
            cb = Http.parseFlat(new String(Base64.getDecoder().decode(callbackB64.trim()), StandardCharsets.UTF_8));
            vars = varsB64 == null ? new TreeMap<String, String>()
                    : Http.parseFlat(new String(Base64.getDecoder().decode(varsB64.trim()), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            error(ex, 400, "InvalidArgument", "The callback configuration is not json format.");
            return;
        }
        String url = cb.get("callbackUrl");
        String template = cb.get("callbackBody");
        if (url == null || template == null) {
            error(ex, 400, "InvalidArgument", "callbackUrl and callbackBody are required.");
            return;
        }
        String bodyType = cb.get("callbackBodyType");
        boolean form = bodyType == null || bodyType.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded");
        if (bodyType == null) {
            bodyType = "application/x-www-form-urlencoded";
        }
        // ${x:name} are the callback variables; OSS's own ${bucket}, ${object}... are not used by the app
        Matcher m = VAR.matcher(template);
        StringBuffer filled = new StringBuffer();
        // Every ${...} is looked up in x-oss-callback-var only, so the system variables that OSS
        // fills itself, such as ${bucket}, ${object}, ${size} or ${etag}, come out as empty
        // strings here.
        while (m.find()) {
            String name = m.group(1);
            String value = vars.containsKey(name) ? vars.get(name) : "";
            m.appendReplacement(filled, Matcher.quoteReplacement(form ? Http.encode(value) : value));
        }
        m.appendTail(filled);
        byte[] out = filled.toString().getBytes(StandardCharsets.UTF_8);
        try {
            // Only the first of the semicolon-separated callback URLs is used, whereas OSS tries
            // them in turn.
            URL target = new URL(url.split(";")[0].trim());
            // OSS posts callbacks to public hosts, but here any host that does not resolve to
            // loopback fails the callback with 203.
            if (!InetAddress.getByName(target.getHost()).isLoopbackAddress()) {
                throw new IOException("callback host is not on this machine: " + target.getHost());
            }
            HttpURLConnection c = (HttpURLConnection) target.openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            // Unlike OSS, the callback POST carries no authorization or x-oss-pub-key-url header.
            c.setRequestProperty("Content-Type", bodyType);
            try (OutputStream os = c.getOutputStream()) {
                os.write(out);
            }
            int status = c.getResponseCode();
            if (status != 200) {
                throw new IOException("callback answered HTTP " + status);
            }
            byte[] reply;
            try (InputStream in = c.getInputStream()) {
                reply = Http.readAll(in);
            }
            ok(ex, 200, "application/json", reply);
        } catch (IOException | RuntimeException e) {
            // as OSS does: the object stays, the answer is 203 CallbackFailed
            error(ex, 203, "CallbackFailed", "Error status : " + e.getMessage());
        }
    }

    /** OSS signature version 1: base64(HMAC-SHA1(secret, VERB\nMD5\nType\nDate\nx-oss-headers + /bucket/key)). */
    private static boolean signatureOk(HttpExchange ex, String bucket, String key, String auth) {
        if (auth == null || !auth.startsWith("OSS ") || auth.indexOf(':') < 0) {
            return false;
        }
        String ak = auth.substring(4, auth.lastIndexOf(':')).trim();
        String given = auth.substring(auth.lastIndexOf(':') + 1).trim();
        if (!ACCESS_KEY_ID.equals(ak)) {
            return false;
        }
        Headers h = ex.getRequestHeaders();
        StringBuilder s = new StringBuilder();
        s.append(ex.getRequestMethod()).append('\n');
        s.append(nz(h.getFirst("Content-MD5"))).append('\n');
        s.append(nz(h.getFirst("Content-Type"))).append('\n');
        s.append(nz(h.getFirst("Date"))).append('\n');
        TreeMap<String, String> oss = new TreeMap<>();
        for (Map.Entry<String, List<String>> e : h.entrySet()) {
            String name = e.getKey().toLowerCase(Locale.ROOT);
            if (name.startsWith("x-oss-")) {
                oss.put(name, String.join(",", e.getValue()).trim());
            }
        }
        for (Map.Entry<String, String> e : oss.entrySet()) {
            s.append(e.getKey()).append(':').append(e.getValue()).append('\n');
        }
        // The signed resource is only /bucket/key, with no subresources from the query string as
        // OSS includes.
        s.append('/').append(bucket).append('/').append(key);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(ACCESS_KEY_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(s.toString().getBytes(StandardCharsets.UTF_8)));
            return expected.equals(given);
        } catch (Exception e) {
            return false;
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s.trim();
    }

    private static String rfc822(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    private static void ok(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("x-oss-request-id", Long.toHexString(System.nanoTime()).toUpperCase(Locale.ROOT));
        Http.send(ex, status, type, body);
    }

    private static void error(HttpExchange ex, int status, String code, String message) throws IOException {
        String rid = Long.toHexString(System.nanoTime()).toUpperCase(Locale.ROOT);
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>"
                + message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</Message>\n  <RequestId>"
                + rid + "</RequestId>\n  <HostId>127.0.0.1</HostId>\n</Error>\n";
        ex.getResponseHeaders().set("x-oss-request-id", rid);
        Http.send(ex, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }
}
