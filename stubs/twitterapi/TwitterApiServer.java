/*
 * Answers Twitter API calls over loopback HTTP from in-memory maps. Calls must go in OAuth order:
 * request_token, then the authorize GET and POST, then access_token, before any /1.1 endpoint
 * accepts the token.
 */
package twitterapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replaces the Twitter API (api.twitter.com), a server that can't be reached here: an HTTP server
 * on loopback with the endpoints that scribe and twitter4j call. start() points the JVM's https
 * URLs at it. Request tokens are bound to their callback, the approval to the user name that the
 * approving request gives, access tokens to that user; tweets and direct messages are kept. An
 * unknown token is refused with 401. Signatures are not checked.
 */
public class TwitterApiServer {

    private static TwitterApiServer instance;

    private final HttpServer server;
    /**
     * User and tweet ids are counted up from 1001, unlike Twitter's large time-based ids.
     */
    private final AtomicLong ids = new AtomicLong(1000);
    private final Map<String, String> requestTokenCallbacks = new ConcurrentHashMap<>();
    private final Map<String, String[]> approvals = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokenUsers = new ConcurrentHashMap<>();
    private final Map<String, Long> userIds = new ConcurrentHashMap<>();
    private final List<JSONObject> tweets = new ArrayList<>();

    private TwitterApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                respond(exchange, 500, "text/plain", e.toString());
            }
        });
        server.start();
    }

    /** Starts the server once and sends every https URL of this JVM to it. */
    public static synchronized TwitterApiServer start() throws IOException {
        if (instance == null) {
            instance = new TwitterApiServer();
            final int port = instance.server.getAddress().getPort();
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
                }
            });
        }
        return instance;
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> params = decodeForm(exchange.getRequestURI().getRawQuery());
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(decodeForm(new String(body, StandardCharsets.UTF_8)));
        }
        Map<String, String> oauth = new HashMap<>();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher pair = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(authorization == null ? "" : authorization);
        while (pair.find()) {
            oauth.put(pair.group(1), URLDecoder.decode(pair.group(2), "UTF-8"));
        }

        switch (path) {
            case "/oauth/request_token": {
                String token = "request-" + UUID.randomUUID();
                requestTokenCallbacks.put(token, oauth.get("oauth_callback"));
                respond(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
                return;
            }
            case "/oauth/authorize":
                authorize(exchange, params);
                return;
            case "/oauth/access_token": {
                String[] approval = approvals.remove(String.valueOf(oauth.get("oauth_verifier")));
                if (approval == null || !approval[0].equals(oauth.get("oauth_token"))) {
                    respond(exchange, 401, "text/plain", "Invalid request token or verifier");
                    return;
                }
                String token = "access-" + UUID.randomUUID();
                accessTokenUsers.put(token, approval[1]);
                // The reply has no user_id field, which Twitter's access_token reply also carries.
                respond(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&screen_name=" + approval[1]);
                return;
            }
        }

        String userName = accessTokenUsers.get(String.valueOf(oauth.get("oauth_token")));
        if (userName == null) {
            respond(exchange, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
            return;
        }
        Object answer;
        switch (path) {
            case "/1.1/account/verify_credentials.json":
                answer = user(userName);
                break;
            case "/1.1/statuses/update.json":
                answer = tweet(userName, params.get("status"), null);
                break;
            case "/1.1/statuses/update_with_media.json":
                Map<String, String> parts = multipart(contentType, body);
                answer = tweet(userName, parts.get("status"), parts.get("media[]"));
                break;
            case "/1.1/statuses/user_timeline.json":
                answer = timeline(params.containsKey("screen_name") ? params.get("screen_name") : userName);
                break;
            case "/1.1/direct_messages/new.json":
                answer = directMessage(userName, params.get("screen_name"), params.get("text"));
                break;
            default:
                respond(exchange, 404, "application/json", "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}");
                return;
        }
        if (answer == null) {
            respond(exchange, 400, "application/json", "{\"errors\":[{\"code\":38,\"message\":\"A parameter is missing.\"}]}");
        } else {
            respond(exchange, 200, "application/json", answer.toString());
        }
    }

    /**
     * GET shows the approval page; its POST, with the request token and the user's name, approves
     * (or with "deny" refuses) and redirects to the token's callback.
     */
    private void authorize(HttpExchange exchange, Map<String, String> params) throws IOException {
        String token = params.get("oauth_token");
        String callback = token == null ? null : requestTokenCallbacks.get(token);
        if (callback == null) {
            respond(exchange, 401, "text/plain", "Invalid request token");
            return;
        }
        if ("GET".equals(exchange.getRequestMethod())) {
            respond(exchange, 200, "text/html", "<html><head><title>Authorize app</title></head><body><form method=\"post\">"
                    + "<input type=\"hidden\" name=\"oauth_token\" value=\"" + token + "\">"
                    + "Name <input name=\"name\"> <input type=\"submit\" value=\"Authorize\"> <input type=\"submit\" name=\"deny\" value=\"Deny\">"
                    + "</form></body></html>");
            return;
        }
        requestTokenCallbacks.remove(token);
        String query;
        // Any non-empty typed name is approved as that user, with no password or Twitter sign-in,
        // unlike Twitter's authorize page.
        if (params.containsKey("deny") || params.get("name") == null || params.get("name").isEmpty()) {
            query = "denied=" + token;
        } else {
            String verifier = UUID.randomUUID().toString();
            approvals.put(verifier, new String[]{token, params.get("name")});
            query = "oauth_token=" + token + "&oauth_verifier=" + verifier;
        }
        exchange.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?") + query);
        respond(exchange, 302, "text/plain", "");
    }

    private JSONObject user(String name) throws JSONException {
        long id = userIds.computeIfAbsent(name, n -> ids.incrementAndGet());
        return new JSONObject().put("id", id).put("id_str", String.valueOf(id)).put("name", name).put("screen_name", name).put("created_at", now());
    }

    private JSONObject tweet(String userName, String text, String media) throws JSONException {
        // Only a missing status is refused. A repeated status is kept again, where Twitter refuses
        // a duplicate with error 187, and no length limit is checked.
        if (text == null) {
            return null;
        }
        long id = ids.incrementAndGet();
        JSONObject tweet = new JSONObject().put("id", id).put("id_str", String.valueOf(id)).put("text", text).put("created_at", now()).put("user", user(userName));
        if (media != null) {
            // Media is only counted: the tweet gets a media_size field holding the part's byte
            // count, not Twitter's media entities.
            tweet.put("media_size", media.length());
        }
        synchronized (tweets) {
            tweets.add(0, tweet);
        }
        return tweet;
    }

    private JSONArray timeline(String userName) throws JSONException {
        // Every kept tweet of the user is returned, newest first, with no count or paging, where
        // Twitter returns 20 by default.
        JSONArray timeline = new JSONArray();
        synchronized (tweets) {
            for (JSONObject tweet : tweets) {
                if (tweet.getJSONObject("user").getString("screen_name").equals(userName)) {
                    timeline.put(tweet);
                }
            }
        }
        return timeline;
    }

    private JSONObject directMessage(String sender, String recipient, String text) throws JSONException {
        if (recipient == null || text == null) {
            return null;
        }
        JSONObject from = user(sender);
        JSONObject to = user(recipient);
        // Messages are only echoed back and not stored, so no later call can read them.
        return new JSONObject().put("id", ids.incrementAndGet()).put("text", text).put("created_at", now())
                .put("sender_id", from.getLong("id")).put("sender_screen_name", sender).put("sender", from)
                .put("recipient_id", to.getLong("id")).put("recipient_screen_name", recipient).put("recipient", to);
    }

    /** The parts of a multipart/form-data body by name, each as ISO-8859-1 text of its bytes. */
    private static Map<String, String> multipart(String contentType, byte[] body) {
        Map<String, String> parts = new HashMap<>();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]+)\"").matcher(part);
            if (headersEnd >= 0 && name.find() && name.start() < headersEnd) {
                String content = part.substring(headersEnd + 4, part.length() - 2);
                parts.put(name.group(1), name.group(1).equals("status") ? new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : content);
            }
        }
        return parts;
    }

    private static Map<String, String> decodeForm(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static String now() {
        return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(new Date());
    }

    private static void respond(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }
}
