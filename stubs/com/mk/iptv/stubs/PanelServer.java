package com.mk.iptv.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the IPTV panel server, which can't be had here. It answers panel_api.php from the
 * account files in stubs/panel/ (one per token, named token.json), where "{panel}" stands for the
 * address the app reached it at, and serves the icons in stubs/icons/. An unknown token, or a
 * password that is not the token, gets no categories or channels.
 * Run alone: java stubs/com/mk/iptv/stubs/PanelServer.java [port]
 */
public class PanelServer {

    static final File DATA = new File("stubs");
    static final String NO_ACCOUNT = "{\"user_info\":{\"auth\":0},\"categories\":{\"live\":[],\"movie\":[]},\"available_channels\":{}}";

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/panel_api.php", PanelServer::panel);
        server.createContext("/icons/", PanelServer::icon);
        server.start();
        return server;
    }

    static void panel(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String token = query.getOrDefault("username", "");
        File account = new File(new File(DATA, "panel"), token + ".json");
        String answer = NO_ACCOUNT;
        if (!token.isEmpty() && token.equals(query.get("password")) && account.isFile())
            answer = new String(Files.readAllBytes(account.toPath()), StandardCharsets.UTF_8)
                    .replace("{panel}", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/");
        send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    static void icon(HttpExchange exchange) throws IOException {
        File file = new File(new File(DATA, "icons"), new File(exchange.getRequestURI().getPath()).getName());
        if (file.isFile())
            send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
        else
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 2500;
        start(port);
        System.out.println("Panel stand-in on http://127.0.0.1:" + port + "/");
    }
}
