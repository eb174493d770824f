// Stand-in for the publisher's SDK backend (api.sdk-server.example, api.sdk-backend.example), which can't be had here.
// Run: java stubs/SdkBackend.java PORT SIGN_KEY GAME_ID:PACKAGE_ID...
// The app reaches it through the JVM proxy settings -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Keeps users, tokens, orders and roles in memory; answers JSON with code 1 and result, or code 0 and message.
 * Each request is logged by its route, not its query, which may hold a password.
 */
public class SdkBackend implements HttpHandler {
    private static final Set<String> ROLE_ROUTES = Set.of("create", "login", "levelup", "rename");
    private final String signKey;
    private final Set<String> games;
    /** username to {password, gameuserkey} */
    private final Map<String, String[]> users = new HashMap<>();
    /** access_token to username */
    private final Map<String, String> tokens = new HashMap<>();
    /** order_no to whether it is delivered */
    public final Map<String, Boolean> orders = new HashMap<>();
    /** player_id to the last report of that role, values as sent */
    public final Map<String, Map<String, String>> roles = new HashMap<>();

    /** games are "game_id:package_id" pairs */
    public SdkBackend(String signKey, String... games) {
        this.signKey = signKey;
        this.games = new HashSet<>(Arrays.asList(games));
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new SdkBackend(args[1], Arrays.copyOfRange(args, 2, args.length)));
        System.out.println("SdkBackend on localhost:" + args[0]);
    }

    public static HttpServer start(int port, SdkBackend backend) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", backend);
        server.start();
        return server;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(uri.getRawQuery()).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                query.put(pair.substring(0, i), pair.substring(i + 1));
            }
        }
        String route = uri.getPath().endsWith("/notifys/hwhmsnotify.php") ? "hwhmsnotify" : query.getOrDefault("r", "");
        String answer = answer(route, query);
        System.out.println("SdkBackend " + uri.getHost() + uri.getPath() + " " + route + " -> " + answer);
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private String answer(String route, Map<String, String> q) {
        switch (route) {
            case "game/setting":
                return knownGame(q) ? ok("{}") : refuse("unknown game or package");
            case "auth/Authorize": {
                if (!knownGame(q)) {
                    return refuse("unknown game or package");
                }
                String[] user = users.get(q.get("username"));
                if (user == null && !"true".equals(q.get("auto_register"))) {
                    return refuse("no such user");
                } else if (user == null) {
                    user = new String[] {q.get("password"), UUID.randomUUID().toString()};
                    users.put(q.get("username"), user);
                } else if (!user[0].equals(q.get("password"))) {
                    return refuse("wrong password");
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, q.get("username"));
                return ok("{\"access_token\":\"" + token + "\",\"gameuserkey\":\"" + user[1] + "\"}");
            }
            case "order/orderCreate": {
                if (!tokens.containsKey(q.get("access_token"))) {
                    return refuse("invalid token");
                }
                if (!(amount(q.get("Amount")) > 0)) {
                    return refuse("invalid amount");
                }
                String orderNo = String.valueOf(System.currentTimeMillis() * 1000 + orders.size());
                orders.put(orderNo, false);
                return ok("{\"order_no\":\"" + orderNo + "\"}");
            }
            case "pay/upGradeGameRoles":
                if (!sign(q).equals(q.get("sign"))) {
                    return refuse("bad sign");
                }
                if (!tokens.containsKey(q.get("access_token")) || !ROLE_ROUTES.contains(q.get("route"))) {
                    return refuse("invalid token or route");
                }
                roles.put(q.get("player_id"), q);
                return ok("{}");
            case "hwhmsnotify":
                if (q.getOrDefault("purchaseToken", "").isEmpty() || !Boolean.FALSE.equals(orders.get(q.get("order_no")))) {
                    return refuse("no such undelivered order");
                }
                orders.put(q.get("order_no"), true);
                return ok("{}");
            default:
                return refuse("unknown request");
        }
    }

    private boolean knownGame(Map<String, String> q) {
        return games.contains(q.get("game_id") + ":" + q.get("package_id"));
    }

    private static double amount(String value) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The app's rule: sorted keys without r, sign and empty values, k=v joined by &, then &md5(key); md5 of it all. */
    private String sign(Map<String, String> q) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(q).entrySet()) {
            if (!e.getKey().equals("r") && !e.getKey().equals("sign") && !e.getValue().isEmpty()) {
                text.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        return md5(text + md5(signKey));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String ok(String result) {
        return "{\"code\":1,\"result\":" + result + "}";
    }

    private static String refuse(String message) {
        return "{\"code\":0,\"message\":\"" + message + "\"}";
    }
}
