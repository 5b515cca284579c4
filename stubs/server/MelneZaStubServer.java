// Stand-in for the product's domain, game-check and event servers:
// serves the data in server.json over HTTPS on localhost.
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.Executors;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Fakes three servers over HTTPS on loopback, with ports read from the JSON file named by the
 * first argument and TLS keys from the PKCS12 file named by the second. The live port returns the
 * stored domain pool, answers /check with 1, serves a placeholder page for other GETs, and answers
 * a client event with code 200 and an encrypted detail only when appId matches and eventValue
 * decrypts. The error port always gives HTTP 500. The refuse port gives a JSON code 500, or 0 for
 * /check.
 */
public class MelneZaStubServer {
    static final String JSON_TYPE = "application/json; charset=utf-8", TEXT_TYPE = "text/plain; charset=utf-8";
    static JSONObject data;

    public static void main(String[] args) throws Exception {
        data = JSON.parseObject(Files.readString(Path.of(args[0])), Feature.OrderedField);
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        int live = data.getIntValue("livePort"), err = data.getIntValue("httpErrorPort"), refuse = data.getIntValue("refusePort");
        start(ssl, live, MelneZaStubServer::live);
        start(ssl, err, ex -> reply(ex, 500, TEXT_TYPE, "stub: internal server error"));
        start(ssl, refuse, MelneZaStubServer::refuse);
        System.out.println("MelneZa stub server: live " + live + ", http error " + err + ", refuse " + refuse);
    }

    static void start(SSLContext ssl, int port, HttpHandler handler) throws IOException {
        HttpsServer server;
        try {
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            System.out.println("MelneZa stub server: cannot bind port " + port + " (" + e.getMessage() + ")");
            System.exit(1);
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", handler);
        server.start();
    }

    static void live(HttpExchange ex) throws IOException {
        String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
        if (route.equals("GET /v1/site/domains")) {
            reply(ex, 200, JSON_TYPE, JSON.toJSONString(data.getJSONObject("pool")));
        } else if (route.equals("GET /check")) {
            reply(ex, 200, TEXT_TYPE, "1");
        } else if (route.equals("POST /v1/auth/client/event")) {
            reply(ex, 200, JSON_TYPE, event(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        } else if (route.startsWith("GET ")) {
            reply(ex, 200, "text/html; charset=utf-8", "<html><body>MelneZa stand-in game</body></html>");
        } else {
            reply(ex, 404, TEXT_TYPE, "not found");
        }
    }

    static void refuse(HttpExchange ex) throws IOException {
        String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
        if (route.equals("GET /v1/site/domains") || route.equals("POST /v1/auth/client/event")) {
            reply(ex, 200, JSON_TYPE, "{\"code\":500,\"message\":\"refused\"}");
        } else if (route.equals("GET /check")) {
            reply(ex, 200, TEXT_TYPE, "0");
        } else {
            reply(ex, 404, TEXT_TYPE, "not found");
        }
    }

    static String event(String body) {
        String key = data.getString("appKey");
        JSONObject req, detail = new JSONObject(true);
        try {
            req = JSON.parseObject(body);
            if (req == null) return denied("body is not JSON");
        } catch (Exception e) {
            return denied("body is not JSON");
        }
        if (!Integer.valueOf(data.getIntValue("appId")).equals(req.get("appId"))) return denied("unknown appId");
        try {
            byte[] value = crypt(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(req.getString("eventValue")));
            JSON.parseObject(new String(value, StandardCharsets.UTF_8)).size();
        } catch (Exception e) {
            return denied("eventValue does not decrypt");
        }
        detail.fluentPut("eventName", req.get("eventName")).fluentPut("appId", req.get("appId")).fluentPut("timestamp", req.get("timestamp"));
        String enc;
        try {
            enc = Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, key, detail.toJSONString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return denied("cannot encrypt detail");
        }
        return new JSONObject(true).fluentPut("code", 200).fluentPut("message", "ok")
                .fluentPut("data", new JSONObject(true).fluentPut("detail", enc)).toJSONString();
    }

    static byte[] crypt(int mode, String key, byte[] in) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The appKey's UTF-8 bytes are cut or zero-padded to 16, so AES-128 is used.
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
        return cipher.doFinal(in);
    }

    static String denied(String reason) {
        return new JSONObject(true).fluentPut("code", 403).fluentPut("message", reason).toJSONString();
    }

    static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
