/*
 * Stand-in for the maker's activation (licence) server, which cannot be had. A small HTTP server
 * on the loopback address that takes the activation POST (deptid, imei, productID) and always
 * refuses: {"status":"02"}, not authorised. Runs and tests point ServerConstants.activeUrl and
 * ServerConstants.bsdActiveUrlPublic at it.
 */
package com.cybenor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ActivationServerStub implements HttpHandler {
    private final HttpServer server;
    /** The form bodies received, oldest first. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private ActivationServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts on a free loopback port. */
    public static ActivationServerStub start() throws IOException {
        return new ActivationServerStub(0);
    }

    /** The address of a path on this server, e.g. url("/orderform/newactive"). */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        requests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        byte[] body = "{\"status\":\"02\"}".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
