// Stand-in for the translation server that ScanResult calls, which no machine here can reach. No
// machine translation is to be had, so each sentence of q comes back marked with the target
// language, e.g. "[de] Hello world. ", in the JSON shape that ScanResult.parseResult reads.
package com.tellevik.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TranslationServer {

    private final HttpServer server;

    /** The query of each request received, in order. */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /** Starts on a free loopback port. */
    public TranslationServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/translate_a/single", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = new HashMap<String, String>();
                for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
                requests.add(query);
                byte[] body = translate(query.get("sl"), query.get("tl"), query.get("q")).getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    static String translate(String sl, String tl, String q) {
        // Splits after ., ! or ? followed by whitespace. For example, q "Hi. Bye!" with tl de
        // gives segments ["[de] Hi. ","Hi."] and ["[de] Bye!","Bye!"].
        String[] sentences = q.trim().split("(?<=[.!?])\\s+");
        JSONArray segments = new JSONArray();
        for (int i = 0; i < sentences.length; i++) {
            String text = "[" + tl + "] " + sentences[i] + (i < sentences.length - 1 ? " " : "");
            segments.put(new JSONArray().put(text).put(sentences[i]));
        }
        // Index 2 just echoes sl, so sl=auto comes back as auto, where the real service names the
        // language it detected.
        return new JSONArray().put(segments).put(JSONObject.NULL).put(sl).toString();
    }

    /** The address to set as ScanResult.translateBaseUrl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
