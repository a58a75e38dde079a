package com.sigmadynamics.server;

// Stand-in for the real-time decision server that the client (com.sigmadynamics.client) posts to.
// It listens at the address that the host setting rtd.host names and keeps, for as long as it
// runs, how many times an inform has reported each choice id (arg.choiceId). An advice request
// gets back the choices it posted (arg.choiceIds), most informed first, ties in the posted order,
// at most arg.maxcount of them when given; an inform gets an empty answer. Not that server's code.

import COM.FutureTense.Interfaces.HostICS;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DecisionServer
{
	/** How many times each choice id has been informed. */
	private final Map<String, Integer> informed = new HashMap<String, Integer>();

	public static void main(String[] args) throws IOException
	{
		URI address = URI.create(new HostICS(null).GetProperty("rtd.host"));
		HttpServer server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort() < 0 ? 80 : address.getPort()), 0);
		DecisionServer decisions = new DecisionServer();
		server.createContext(address.getPath().length() == 0 ? "/" : address.getPath(), decisions::answer);
		server.start();
		System.out.println("Decision server stand-in listening at " + address);
	}

	private synchronized void answer(HttpExchange exchange) throws IOException
	{
		Map<String, List<String>> form = new HashMap<String, List<String>>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.computeIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), k -> new ArrayList<String>())
					.add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		for (String choice : form.getOrDefault("arg.choiceId", new ArrayList<String>()))
			informed.merge(choice, 1, Integer::sum);
		List<String> choices = new ArrayList<String>(form.getOrDefault("arg.choiceIds", new ArrayList<String>()));
		choices.sort((a, b) -> informed.getOrDefault(b, 0) - informed.getOrDefault(a, 0));
		List<String> max = form.get("arg.maxcount");
		if (max != null)
			choices = choices.subList(0, Math.min(Integer.parseInt(max.get(0)), choices.size()));
		StringBuilder answer = new StringBuilder();
		for (String choice : choices)
			answer.append("assetid=").append(URLEncoder.encode(choice, StandardCharsets.UTF_8))
				.append("&explanation=").append(URLEncoder.encode("informed " + informed.getOrDefault(choice, 0) + " times", StandardCharsets.UTF_8)).append('\n');
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
