// Stand-in for the app's server at http://taxi-backend.example/, which can't be had here. It keeps the
// cabs (their locations are its arguments), the OTPs and the users in memory, and "sends" each OTP
// by printing it, as the SMS gateway would. Start: java stubs/backend/TaxiBackend.java LOCATION...
// It listens on 127.0.0.1:80; a hosts file points taxi-backend.example there (see README).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TaxiBackend {
    public static final Map<String, String> otps = new ConcurrentHashMap<>();
    static final Map<String, String[]> users = new ConcurrentHashMap<>();
    static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException {
        List<String> cabs = Arrays.asList(args);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/customer/checkcab.php", ex -> answer(ex, cabs.contains(params(ex).get("location"))));
        server.createContext("/customer/otp.php", ex -> {
            String contact = params(ex).getOrDefault("contact", "");
            if (!contact.isEmpty()) {
                String otp = String.format("%04d", random.nextInt(10000));
                otps.put(contact, otp);
                System.out.println("SMS to " + contact + ": your OTP is " + otp);
            }
            answer(ex, !contact.isEmpty());
        });
        server.createContext("/customer/newuser.php", ex -> {
            Map<String, String> p = params(ex);
            boolean ok = p.containsKey("contact") && p.containsKey("otp") && otps.remove(p.get("contact"), p.get("otp"));
            if (ok) {
                users.put(p.get("email"), new String[]{p.get("name"), p.get("contact"), p.get("password")});
            }
            answer(ex, ok);
        });
        server.createContext("/Login/login.php", ex -> {
            Map<String, String> p = params(ex);
            String[] user = users.get(p.getOrDefault("email", ""));
            if (user != null && user[2].equals(p.get("password"))) {
                send(ex, "{\"success\":1,\"bookcab\":[{\"name\":" + quote(user[0]) + ",\"contact\":" + quote(user[1]) + "}]}");
            } else {
                answer(ex, false);
            }
        });
        server.start();
    }

    static Map<String, String> params(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : (ex.getRequestURI().getRawQuery() + "&" + body).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void answer(HttpExchange ex, boolean success) throws IOException {
        send(ex, "{\"success\":" + (success ? 1 : 0) + "}");
    }

    static void send(HttpExchange ex, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
