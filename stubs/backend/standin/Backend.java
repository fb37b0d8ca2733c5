/*
 * Stand-in for the rewards app's backend, a server that can't be had here. It is an HTTPS server on
 * localhost that keeps its accounts in memory and answers every call that org.norreno.Api makes,
 * with the paths and parameters that Api sends. Answers are JSON with status 200; a refusal is
 * {"success":false,...}; a call that needs an account and has no known bearer token gets 401.
 * Coins come from outside the app (the offer wall credits the server): whoever runs the stand-in
 * sets an account's balance in its store.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class Backend {
    /** The countries list; a country's id is its place in it, from 1. */
    static final String[] COUNTRIES = {"Brazil", "France", "Portugal", "Spain", "United States"};
    /** Prices in coins of the prize shop's prizes 1, 2 and 3. */
    static final int[] PRICES = {0, 3000, 30000, 60000};

    public static class Account {
        public final int id;
        public String name, email, password, picture, facebookId, googleId;
        public String birthdate = "", sex = "";
        public int balance, country;
        public final List<String> impressions = new ArrayList<>();

        Account(int id) {
            this.id = id;
        }
    }

    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final HttpsServer server;
    private final byte[] avatar = placeholderImage();
    private int lastId;
    /** The API's root address, as Api's host. */
    public final String url;

    public Backend(SSLContext ssl) throws IOException {
        server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/", this::handle);
        server.start();
        url = "https://localhost:" + server.getAddress().getPort() + "/api/";
    }

    /** Key and trust of https://localhost from a PKCS12 key store with the password changeit. */
    public static SSLContext sslContext(String keyStorePath) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    public synchronized Account add(String name, String email, String password) {
        Account account = new Account(++lastId);
        account.name = name;
        account.email = email;
        account.password = password;
        accounts.add(account);
        return account;
    }

    /** Opens a session for the account and gives its token. */
    public synchronized String session(Account account) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        return token;
    }

    public synchronized Account find(String email) {
        for (Account account : accounts) {
            if (account.email != null && account.email.equals(email)) {
                return account;
            }
        }
        return null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> q = parameters(exchange.getRequestURI().getRawQuery());
        String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().substring(5);
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        Account account = sessions.get(authorization.replaceFirst("^Bearer ", ""));
        Object answer;
        switch (call) {
            case "GET avatar.png":
                send(exchange, 200, "image/png", avatar);
                return;
            case "POST auth/register":
                answer = register(q.get("name"), q.get("email"), q.get("password"));
                break;
            case "POST auth/login":
                Account known = find(q.get("email"));
                answer = known != null && known.password != null && known.password.equals(q.get("password"))
                        ? loggedIn(known) : refusal("error", "Wrong e-mail or password.");
                break;
            case "POST auth/FBlogin":
                answer = facebookLogin(q.get("token"), q.get("fb_id"));
                break;
            case "POST auth/GoogleLogin":
                answer = googleLogin(q.get("email"), q.get("google_id"), q.get("name"), q.get("picture"));
                break;
            case "GET countries":
                JSONArray countries = new JSONArray();
                for (int i = 0; i < COUNTRIES.length; i++) {
                    countries.put(new JSONObject().put("id", i + 1).put("name", COUNTRIES[i]));
                }
                answer = countries;
                break;
            default:
                answer = account == null ? null : accountCall(call, account, q);
        }
        if (answer == null) {
            send(exchange, account == null ? 401 : 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject accountCall(String call, Account account, Map<String, String> q) throws JSONException {
        switch (call) {
            case "GET me":
                return me(account);
            case "PUT user/profile":
                if (q.get("name") != null) {
                    account.name = q.get("name");
                }
                for (int i = 0; i < COUNTRIES.length; i++) {
                    if (COUNTRIES[i].equals(q.get("country"))) {
                        account.country = i + 1;
                    }
                }
                account.sex = q.getOrDefault("sex", account.sex);
                account.birthdate = q.getOrDefault("birthdate", account.birthdate);
                return me(account);
            case "DELETE user":
                accounts.remove(account);
                sessions.values().removeIf(account::equals);
                return new JSONObject().put("success", true).put("message", "Your account has been deleted.");
            case "POST purchase":
                int prize = q.get("prize") != null && q.get("prize").matches("[1-3]") ? Integer.parseInt(q.get("prize")) : 0;
                if (prize == 0) {
                    return refusal("error", "Unknown prize.");
                }
                if (account.balance < PRICES[prize]) {
                    return refusal("error", "You don't have enough coins.");
                }
                account.balance -= PRICES[prize];
                return new JSONObject().put("success", true).put("balance", account.balance);
            case "POST user/impression":
                account.impressions.add(q.get("unitId"));
                return new JSONObject().put("success", true).put("message", "Impression recorded.");
            default:
                return null;
        }
    }

    private JSONObject register(String name, String email, String password) throws JSONException {
        if (name == null || email == null || password == null) {
            return refusal("message", "Name, e-mail and password are needed.");
        }
        if (find(email) != null) {
            return refusal("message", "This e-mail is already registered.");
        }
        add(name, email, password);
        return new JSONObject().put("success", true).put("message", "Your account has been created. You can log in now.");
    }

    private JSONObject facebookLogin(String token, String facebookId) throws JSONException {
        if (isEmpty(token) || isEmpty(facebookId)) {
            return refusal("error", "Facebook login refused.");
        }
        for (Account account : accounts) {
            if (facebookId.equals(account.facebookId)) {
                return loggedIn(account);
            }
        }
        Account account = add("Facebook user", null, null);
        account.facebookId = facebookId;
        return loggedIn(account);
    }

    private JSONObject googleLogin(String email, String googleId, String name, String picture) throws JSONException {
        if (isEmpty(googleId) || isEmpty(email)) {
            return refusal("error", "Google login refused.");
        }
        for (Account account : accounts) {
            if (googleId.equals(account.googleId)) {
                return loggedIn(account);
            }
        }
        Account account = add(isEmpty(name) ? email : name, email, null);
        account.googleId = googleId;
        account.picture = isEmpty(picture) ? null : picture;
        return loggedIn(account);
    }

    private JSONObject loggedIn(Account account) throws JSONException {
        return new JSONObject().put("success", true).put("data", new JSONObject().put("token", session(account)));
    }

    private JSONObject me(Account account) throws JSONException {
        JSONObject country = new JSONObject().put("id", account.country)
                .put("name", account.country == 0 ? "" : COUNTRIES[account.country - 1]);
        return new JSONObject().put("id", account.id).put("name", account.name)
                .put("avatar", account.picture != null ? account.picture : url + "avatar.png")
                .put("balance", account.balance)
                .put("profile", new JSONObject().put("country", country)
                        .put("birthdate", account.birthdate).put("sex", account.sex));
    }

    private static JSONObject refusal(String field, String text) throws JSONException {
        return new JSONObject().put("success", false).put(field, text);
    }

    /** "null" is what Api sends for a value that it does not have. */
    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty() || value.equals("null");
    }

    private static Map<String, String> parameters(String query) {
        Map<String, String> parameters = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    parameters.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return parameters;
    }

    private static byte[] placeholderImage() throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, 0x9E9E9E);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
