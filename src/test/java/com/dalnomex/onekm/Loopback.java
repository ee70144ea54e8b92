/*
 * Runs a throwaway HTTP server on a free loopback port whose root context hands each request's
 * whole body and its exchange to one handler, then closes the exchange; serve returns the base
 * url.
 */
package com.dalnomex.onekm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/** A server on 127.0.0.1 for the tests, answering every request through one handler. */
public class Loopback {

	public interface Handler {
		void handle(HttpExchange exchange, byte[] body) throws IOException;
	}

	public static String serve(Handler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			handler.handle(exchange, exchange.getRequestBody().readAllBytes());
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		// HttpServer reads -1 as no body and 0 as a chunked body of unknown length, so an empty
		// array sends no body.
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
	}
}
