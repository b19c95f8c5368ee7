// Stand-in for the game's server (the app's API), which can't be had here: a small HTTP server on
// 127.0.0.1 (the API_URL resource points at it) that answers each endpoint from the request it gets
// and records every request for the tests and the start.
package com.fenrivel.stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONException;
import org.json.JSONObject;

public class GameServer extends NanoHTTPD {

    public static final int PORT = 8091;
    private static final String STOPPER = "com.fenrivel.stubs.GameServer.stopper";

    /** One request as the server got it. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers;
        public final Map<String, String> query;
        public final String body;

        Request(String method, String path, Map<String, String> headers, Map<String, String> query, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.query = query;
            this.body = body;
        }
    }

    private static GameServer running;
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, String> transactions = new HashMap<>();

    private GameServer() {
        super("127.0.0.1", PORT);
    }

    public static synchronized GameServer launch() throws IOException {
        if (running == null) {
            // Robolectric loads this class once per sandbox: a server that another sandbox's test
            // left running holds the port, so it is stopped through the JVM-wide stopper first.
            Object stopper = System.getProperties().get(STOPPER);
            if (stopper instanceof Runnable) {
                ((Runnable) stopper).run();
            }
            GameServer server = new GameServer();
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            running = server;
            System.getProperties().put(STOPPER, (Runnable) () -> {
                synchronized (GameServer.class) {
                    if (running == server) {
                        running = null;
                    }
                }
                server.stop();
            });
        }
        running.requests.clear();
        return running;
    }

    public static synchronized void shutdown() {
        if (running != null) {
            running.stop();
            running = null;
            System.getProperties().remove(STOPPER);
        }
    }

    public static synchronized List<Request> requests() {
        return running == null ? new ArrayList<>() : new ArrayList<>(running.requests);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String body = "";
        try {
            Map<String, String> files = new HashMap<>();
            if (session.getMethod() == Method.POST || session.getMethod() == Method.PUT) {
                session.parseBody(files);
                body = files.containsKey("postData") ? files.get("postData") : "";
            }
            Map<String, String> query = new HashMap<>();
            for (Map.Entry<String, List<String>> entry : session.getParameters().entrySet()) {
                query.put(entry.getKey(), entry.getValue().isEmpty() ? "" : entry.getValue().get(0));
            }
            String path = session.getUri().replaceFirst("^/", "");
            synchronized (GameServer.class) {
                requests.add(new Request(session.getMethod().name(), path, session.getHeaders(), query, body));
            }
            return answer(path, session.getHeaders(), query, body);
        } catch (IOException | ResponseException | JSONException e) {
            return json(Response.Status.BAD_REQUEST, "{\"code\":\"bad_request\",\"description\":\"" + e.getMessage() + "\"}");
        }
    }

    private Response answer(String path, Map<String, String> headers, Map<String, String> query, String body)
            throws JSONException {
        switch (path) {
            case "auth/register/mobile":
                return register(headers, new JSONObject(body));
            case "chat/game/voice/authorize":
                if (!headers.containsKey("authorization") || headers.get("authorization").isEmpty()) {
                    return json(Response.Status.UNAUTHORIZED, "{\"code\":\"unauthorized\"}");
                }
                return json(Response.Status.OK, new JSONObject()
                        .put("token", query.get("action") + ":" + query.get("channel") + ":" + UUID.randomUUID())
                        .toString());
            case "iap/google": {
                String transactionId = UUID.randomUUID().toString();
                transactions.put(transactionId, query.get("productId"));
                return json(Response.Status.OK, new JSONObject().put("transactionId", transactionId).toString());
            }
            case "iap/v2/google": {
                JSONObject model = new JSONObject(body);
                // A subscription's receipt names the buyer's account (its transactionId) and a profile.
                JSONObject purchase = new JSONObject(new String(java.util.Base64.getDecoder().decode(
                        new JSONObject(model.getString("receipt")).getString("data"))));
                boolean subscription = purchase.has("obfuscatedProfileId")
                        && purchase.optString("obfuscatedAccountId").equals(model.optString("transactionId"));
                if (!subscription && !transactions.containsKey(model.optString("transactionId"))) {
                    return json(Response.Status.BAD_REQUEST, "{\"code\":\"notFound\"}");
                }
                return json(Response.Status.OK, new JSONObject().put("transactionId", model.getString("transactionId"))
                        .put("status", "validated").toString());
            }
            default:
                // Push token, log upload, purchase log and DeltaDNA collect: accepted and recorded.
                return json(Response.Status.OK, "{}");
        }
    }

    private Response register(Map<String, String> headers, JSONObject request) throws JSONException {
        if (!headers.containsKey("cas-sig") || !headers.containsKey("csec")) {
            return json(Response.Status.UNAUTHORIZED, "{\"code\":\"unauthorized\"}");
        }
        String id = UUID.randomUUID().toString();
        JSONObject profile = new JSONObject()
                .put("id", id)
                .put("username", new JSONObject().put("name", request.optString("username")))
                .put("isVip", false)
                .put("level", 1);
        JSONObject userData = new JSONObject()
                .put("profile", profile)
                .put("verified", false)
                .put("affiliateId", request.optString("affiliateId"))
                .put("analytics", new JSONObject().put("userId", id).put("sessionId", UUID.randomUUID().toString()))
                .put("settings", new JSONObject().put("lang", request.optString("lang")));
        return json(Response.Status.OK, new JSONObject()
                .put("token", UUID.randomUUID().toString())
                .put("userData", userData).toString());
    }

    private static Response json(Response.Status status, String text) {
        return newFixedLengthResponse(status, "application/json", text);
    }
}
