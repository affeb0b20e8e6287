package standin;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SDK's servers (server config, reports, and the account, billing and social
 * endpoints the other files of this folder add): one small HTTP server on 127.0.0.1, at the port
 * the game's settings give, that keeps real state in memory and answers in SdkHttpResult's form,
 * {"isSuccess", "rtnCode", "rtnMsg", "rspData": URL-encoded JSON}, or with a file as it is when a
 * route gives bytes. It prints each call it serves.
 */
public class StandInServer {
    /** Handles one call: the request's JSON body in, the answer's data out (null for none). */
    public interface Route {
        Object handle(Map<String, Object> request) throws Failure;
    }

    /** An error answer: isSuccess false with this code and message. */
    public static class Failure extends Exception {
        final String code;

        public Failure(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final Gson gson = new Gson();
    private static StandInServer running;

    private final HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** path -> identifytype -> route, for the paths routed by the request's identifytype */
    private final Map<String, Map<String, Route>> typedRoutes = new ConcurrentHashMap<>();
    /** The server config it gives ("sdk/config"). */
    public final Map<String, Object> config = new ConcurrentHashMap<>();
    /** The path of every call served, in order. */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    /** Every log entry and report received, in order. */
    public final List<Map<String, Object>> reports = new CopyOnWriteArrayList<>();
    public final Accounts accounts;

    private StandInServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        config.put("apiLogRate", 1);
        config.put("apiLogList", Map.of("uc", List.of("all")));
        config.put("excludeApiList", Map.of("uc", List.of("/inherit/checkToken")));
        route("/sdk/config", request -> config);
        route("/sdk/log", this::keepReport);
        accounts = new Accounts(this);
        BillingEndpoints.register(this);
        SocialEndpoints.register(this, port);
        ThirdPartyEndpoints.register(this);
        HikitsugiEndpoints.register(this);
        EmailEndpoints.register(this);
        http.start();
    }

    /**
     * Starts the server at the port of the settings' first module URL, once per JVM. When a
     * server started on its own (main) already listens there, that one serves and null is
     * returned.
     */
    public static synchronized StandInServer start(Context context) throws Exception {
        if (running == null) {
            try (Reader reader = new InputStreamReader(context.getAssets().open("onemt-sdk-config.json"), StandardCharsets.UTF_8)) {
                running = new StandInServer(port(reader));
            } catch (BindException e) {
                System.out.println("[server] one already listens on the settings' port: it serves this run");
            }
        }
        return running;
    }

    private static int port(Reader settingsReader) {
        Map<String, Object> settings = gson.fromJson(settingsReader, new TypeToken<Map<String, Object>>() {}.getType());
        Map<?, ?> firstHost = (Map<?, ?>) ((List<?>) settings.get("urlHostConfig")).get(0);
        return URI.create((String) firstHost.get("url")).getPort();
    }

    /**
     * Runs the server on its own, so that its state outlives one run of the example game (e.g.
     * a second start on the same device): java standin.StandInServer &lt;settings file&gt;.
     */
    public static void main(String[] args) throws Exception {
        try (Reader reader = new InputStreamReader(new FileInputStream(args[0]), StandardCharsets.UTF_8)) {
            running = new StandInServer(port(reader));
        }
        System.out.println("[server] listening on 127.0.0.1:" + running.http.getAddress().getPort());
    }

    /** Stops answering, so calls fail as on an unreachable server. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /**
     * Routes the calls of path whose identifytype is identifyType (user/login, user/register and
     * user/bind serve "email", "fb", "gg", "tw"...); an identifytype none serves is refused.
     */
    public void route(String path, String identifyType, Route route) {
        typedRoutes.computeIfAbsent(path, p -> {
            Map<String, Route> byType = new ConcurrentHashMap<>();
            route(p, request -> {
                Route typed = byType.get(String.valueOf(request.get("identifytype")));
                if (typed == null) {
                    throw new Failure("INVALID_PARAMS", "Unknown identifytype " + request.get("identifytype"));
                }
                return typed.handle(request);
            });
            return byType;
        }).put(identifyType, route);
    }

    private Object keepReport(Map<String, Object> request) {
        reports.add(request);
        System.out.println("[server] report " + request.get("event") + " " + request.get("attributes"));
        return null;
    }

    private void serve(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        calls.add(path);
        Map<String, Object> answer = new HashMap<>();
        Object data = null;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            Map<String, Object> request = gson.fromJson(reader, new TypeToken<Map<String, Object>>() {}.getType());
            Route route = routes.get(path);
            if (route == null) {
                throw new Failure("NOT_FOUND", "No such API: " + path);
            }
            data = route.handle(request == null ? new HashMap<>() : request);
            answer.put("isSuccess", true);
            answer.put("rtnCode", "SUCCESS");
            answer.put("rspData", data == null ? "" : URLEncoder.encode(gson.toJson(data), "UTF-8"));
        } catch (Failure failure) {
            answer.put("isSuccess", false);
            answer.put("rtnCode", failure.code);
            answer.put("rtnMsg", failure.getMessage());
        } catch (Exception e) {
            answer.put("isSuccess", false);
            answer.put("rtnCode", "UNKNOW_ERROR");
            answer.put("rtnMsg", String.valueOf(e));
        }
        System.out.println("[server] " + path + " -> " + answer.get("rtnCode"));
        try (OutputStream body = exchange.getResponseBody()) {
            // a file (a route's byte[]) goes out as it is
            boolean file = data instanceof byte[];
            byte[] bytes = file ? (byte[]) data : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", file ? "application/octet-stream" : "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            body.write(bytes);
        } catch (Exception e) {
            System.out.println("[server] answer failed: " + e);
        }
    }
}
