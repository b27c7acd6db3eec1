/*
 * REPLACEMENT for the ringtone delivery server that RingtonePickerActivity posts to, which can't be
 * had here: a small HTTP server (the JDK's) on this machine. It takes the JSON order
 * {"operationid":..., "productid":...}, answers {"status":true,"url":...} for a product id it holds a
 * file for and {"status":false} otherwise, and serves the files it holds. The start example and the
 * tests run it at the address that the setting nbawp.ringtone_url names.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RingtoneDeliveryServer
{
	private static final String FILES = "/ringtones/";

	private final Map<Integer, byte[]> files = new ConcurrentHashMap<Integer, byte[]>();
	private final HttpServer server;
	private final String base;

	// Listens at the host, port and path of deliveryUrl.
	public RingtoneDeliveryServer(String deliveryUrl) throws IOException
	{
		URI uri = URI.create(deliveryUrl);
		base = "http://" + uri.getHost() + ":" + uri.getPort();
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext(uri.getPath(), this::order);
		server.createContext(FILES, this::download);
		server.start();
	}

	public void hold(int productId, byte[] file)
	{
		files.put(productId, file);
	}

	public void stop()
	{
		server.stop(0);
	}

	private void order(HttpExchange exchange) throws IOException
	{
		JSONObject answer = new JSONObject();
		try
		{
			JSONObject order = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			int productId = order.getInt("productid");
			boolean held = order.has("operationid") && files.containsKey(productId);
			answer.put("status", held);
			if (held) answer.put("url", base + FILES + productId);
		}
		catch (Exception e)
		{
			answer = new JSONObject(Map.of("status", false));
		}
		send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void download(HttpExchange exchange) throws IOException
	{
		byte[] file = null;
		try
		{
			file = files.get(Integer.parseInt(exchange.getRequestURI().getPath().substring(FILES.length())));
		}
		catch (NumberFormatException e)
		{
		}
		if (file == null) send(exchange, 404, new byte[0]);
		else send(exchange, 200, file);
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException
	{
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}
