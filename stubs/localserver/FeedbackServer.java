/*
 * Stand-in for the game SDK's feedback server, for local runs and tests: a small working
 * replacement on a loopback port. It takes POST /game/accelerator/feedback, checks the sign over
 * the query parameters against its own secret and the JSON body, and keeps each feedback it
 * accepts. Answers 200, 403 for a bad sign, 400 for a bad body, 404 for anything else.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FeedbackServer {
    private static final String PATH = "/game/accelerator/feedback";

    /** The parsed bodies of the accepted feedbacks, in arrival order. */
    public final List<JSONObject> feedbacks = Collections.synchronizedList(new ArrayList<>());
    private final String mSecret;
    private final HttpServer mServer;

    /** Starts serving on an ephemeral port of 127.0.0.1. */
    public FeedbackServer(String secret) throws IOException {
        mSecret = secret;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext(PATH, exchange -> {
            int status;
            try {
                status = handle(exchange);
            } catch (Exception e) {
                status = 500;
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        mServer.start();
    }

    /** The base address to set as MiGlobalGameSdk.sFeedbackServer. */
    public String address() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private int handle(HttpExchange exchange) throws IOException, NoSuchAlgorithmException {
        if (!"POST".equals(exchange.getRequestMethod()) || !PATH.equals(exchange.getRequestURI().getPath())) {
            return 404;
        }
        TreeMap<String, String> params = new TreeMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String sign = params.remove("sign");
        StringBuilder source = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            source.append(source.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        source.append("&key=").append(mSecret);
        byte[] digest = MessageDigest.getInstance("MD5").digest(source.toString().getBytes(StandardCharsets.UTF_8));
        if (!String.format("%032x", new BigInteger(1, digest)).equals(sign)) {
            return 403;
        }
        JSONObject body;
        try {
            body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return 400;
        }
        if (body.optString("packageName").isEmpty() || body.optString("content").isEmpty()) {
            return 400;
        }
        feedbacks.add(body);
        return 200;
    }
}
