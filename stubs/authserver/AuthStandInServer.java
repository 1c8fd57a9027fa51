/*
 * Stand-in for the Auth0 sign-in service (Authentication API and the users part of the
 * Management API v2) that the app reaches through the Auth0 Android SDK 1.29, for local runs and
 * tests. It is not Auth0: accounts live in memory, tokens are random strings mapped to accounts,
 * and a Facebook access token is taken as it comes (nothing asks Facebook): the same token always
 * signs in the same account. It answers only the requests the app makes, in the JSON the SDK
 * parses (the SDK's Auth0 object is not OIDC conformant, so password log-in is /oauth/ro):
 *   POST  /dbconnections/signup           {email, password, connection}         -> database user
 *   POST  /oauth/ro                       {username, password, connection}      -> credentials
 *   POST  /oauth/access_token             {access_token, connection "facebook"} -> credentials
 *   POST  /dbconnections/change_password  {email, connection}                   -> plain text
 *   GET   /userinfo                       Bearer access token                   -> profile
 *   PATCH /api/v2/users/{user_id}         {user_metadata}, Bearer id or access  -> profile
 * Errors are {"error": ..., "error_description": ...} with a 4xx status.
 * Run: java -cp <classes>:<gson jar> authserver.AuthStandInServer [port]   (port 8089 by default)
 */
package authserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class AuthStandInServer implements HttpHandler {

    /** One account; a Facebook account has no email and no password. */
    private static final class Account {
        String userId;
        String connection;
        String email;
        String password;
        String createdAt;
        final Map<String, Object> userMetadata = new LinkedHashMap<>();
    }

    private static final String USERS_PATH = "/api/v2/users/";
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accountsByEmail = new HashMap<>();
    private final Map<String, Account> accountsByFacebookToken = new HashMap<>();
    /** Every access and id token issued, with the account it signs in. */
    private final Map<String, Account> accountsByToken = new HashMap<>();
    private final List<String> passwordResetEmails = new ArrayList<>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Auth stand-in listening on http://localhost:" + port);
    }

    /** Starts an empty stand-in on the loopback address; tests call stop() when done. */
    public static AuthStandInServer start(int port) throws IOException {
        AuthStandInServer standIn = new AuthStandInServer();
        standIn.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        standIn.server.createContext("/", standIn);
        standIn.server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a database account as sign-up would, for tests that begin with a known user. */
    public synchronized String addUser(String email, String password, Map<String, Object> userMetadata) {
        Account account = createDatabaseAccount(email, password, "Username-Password-Authentication");
        if (userMetadata != null) {
            account.userMetadata.putAll(userMetadata);
        }
        return account.userId;
    }

    /** The user metadata stored for a database account, or null when no account has that email. */
    public synchronized Map<String, Object> userMetadata(String email) {
        Account account = accountsByEmail.get(email);
        return account == null ? null : new LinkedHashMap<>(account.userMetadata);
    }

    /** Every email a password reset was asked for, oldest first. */
    public synchronized List<String> passwordResetEmails() {
        return new ArrayList<>(passwordResetEmails);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        // getPath() is decoded, so "auth0%7Cabc" arrives as "auth0|abc".
        String path = exchange.getRequestURI().getPath();
        try {
            if ("POST".equals(method) && "/dbconnections/signup".equals(path)) {
                signUp(exchange, readBody(exchange));
            } else if ("POST".equals(method) && "/oauth/ro".equals(path)) {
                logIn(exchange, readBody(exchange));
            } else if ("POST".equals(method) && "/oauth/access_token".equals(path)) {
                exchangeFacebookToken(exchange, readBody(exchange));
            } else if ("POST".equals(method) && "/dbconnections/change_password".equals(path)) {
                passwordResetEmails.add((String) readBody(exchange).get("email"));
                send(exchange, 200, "We've just sent you an email to reset your password.");
            } else if ("GET".equals(method) && "/userinfo".equals(path)) {
                Account account = accountFromToken(exchange);
                send(exchange, account == null ? 401 : 200,
                        account == null ? error("invalid_token", "Unknown access token.") : profile(account));
            } else if ("PATCH".equals(method) && path.startsWith(USERS_PATH)) {
                updateMetadata(exchange, path.substring(USERS_PATH.length()), readBody(exchange));
            } else {
                send(exchange, 404, error("not_found", method + " " + path + " is not served here."));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error("invalid_request", "Malformed request: " + e));
        }
    }

    private void signUp(HttpExchange exchange, Map<String, Object> body) throws IOException {
        String email = (String) body.get("email");
        String password = (String) body.get("password");
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            send(exchange, 400, error("invalid_signup", "Email and password are required."));
        } else if (accountsByEmail.containsKey(email)) {
            send(exchange, 400, error("user_exists", "The user already exists."));
        } else {
            Account account = createDatabaseAccount(email, password, (String) body.get("connection"));
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("_id", account.userId.substring(account.userId.indexOf('|') + 1));
            user.put("email", email);
            user.put("email_verified", false);
            send(exchange, 200, user);
        }
    }

    private void logIn(HttpExchange exchange, Map<String, Object> body) throws IOException {
        Account account = accountsByEmail.get(body.get("username"));
        String password = (String) body.get("password");
        if (account == null || !account.password.equals(password)) {
            send(exchange, 401, error("invalid_user_password", "Wrong email or password."));
        } else {
            send(exchange, 200, issueCredentials(account));
        }
    }

    private void exchangeFacebookToken(HttpExchange exchange, Map<String, Object> body) throws IOException {
        String facebookToken = (String) body.get("access_token");
        if (!"facebook".equals(body.get("connection")) || facebookToken == null || facebookToken.isEmpty()) {
            send(exchange, 401, error("invalid_request", "A Facebook access token is required."));
            return;
        }
        // The same Facebook token finds the same account again.
        Account account = accountsByFacebookToken.get(facebookToken);
        if (account == null) {
            account = createAccount("facebook|" + toHex(randomBytes(8)), "facebook", null);
            accountsByFacebookToken.put(facebookToken, account);
        }
        send(exchange, 200, issueCredentials(account));
    }

    private void updateMetadata(HttpExchange exchange, String userId, Map<String, Object> body) throws IOException {
        Account account = accountFromToken(exchange);
        if (account == null || !account.userId.equals(userId)) {
            send(exchange, 401, error("invalid_token", "The token does not belong to user " + userId + "."));
            return;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> metadata = (Map<String, Object>) body.get("user_metadata");
        // Like Auth0, the top-level keys are merged and a null value removes its key.
        for (Map.Entry<String, Object> entry : metadata.entrySet()) {
            if (entry.getValue() == null) {
                account.userMetadata.remove(entry.getKey());
            } else {
                account.userMetadata.put(entry.getKey(), entry.getValue());
            }
        }
        send(exchange, 200, profile(account));
    }

    private Account createDatabaseAccount(String email, String password, String connection) {
        Account account = createAccount("auth0|" + toHex(randomBytes(12)), connection, email);
        account.password = password;
        accountsByEmail.put(email, account);
        return account;
    }

    private Account createAccount(String userId, String connection, String email) {
        Account account = new Account();
        account.userId = userId;
        account.connection = connection;
        account.email = email;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        account.createdAt = format.format(new Date());
        return account;
    }

    /** Credentials as the legacy endpoints give them; both tokens sign in the account. */
    private Map<String, Object> issueCredentials(Account account) {
        Map<String, Object> credentials = new LinkedHashMap<>();
        credentials.put("access_token", newToken(account));
        credentials.put("id_token", newToken(account));
        credentials.put("token_type", "bearer");
        credentials.put("expires_in", 86400);
        credentials.put("scope", "openid");
        return credentials;
    }

    private String newToken(Account account) {
        String token = toHex(randomBytes(24));
        accountsByToken.put(token, account);
        return token;
    }

    private Account accountFromToken(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? accountsByToken.get(header.substring(7)) : null;
    }

    /** The profile the SDK's UserProfile parses; email_verified must be present. */
    private Map<String, Object> profile(Account account) {
        String provider = account.userId.substring(0, account.userId.indexOf('|'));
        Map<String, Object> identity = new LinkedHashMap<>();
        identity.put("user_id", account.userId.substring(provider.length() + 1));
        identity.put("provider", provider);
        identity.put("connection", account.connection);
        identity.put("isSocial", !"auth0".equals(provider));
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("user_id", account.userId);
        profile.put("email", account.email);
        profile.put("email_verified", false);
        profile.put("name", account.email != null ? account.email : "Facebook user");
        profile.put("nickname", account.email != null ? account.email.split("@")[0] : "facebook");
        profile.put("created_at", account.createdAt);
        profile.put("identities", Collections.singletonList(identity));
        profile.put("user_metadata", account.userMetadata);
        profile.put("app_metadata", new LinkedHashMap<String, Object>());
        return profile;
    }

    private static Map<String, Object> error(String error, String description) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("error", error);
        body.put("error_description", description);
        return body;
    }

    private Map<String, Object> readBody(HttpExchange exchange) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            Map<String, Object> body = gson.fromJson(reader, new TypeToken<Map<String, Object>>() { }.getType());
            return body != null ? body : new HashMap<String, Object>();
        }
    }

    /** A String goes out as plain text, anything else as JSON. */
    private void send(HttpExchange exchange, int status, Object body) throws IOException {
        boolean isText = body instanceof String;
        byte[] bytes = (isText ? (String) body : gson.toJson(body)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", isText ? "text/plain; charset=utf-8" : "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        random.nextBytes(bytes);
        return bytes;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
