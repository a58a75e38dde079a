package com.sigmadynamics.client;

// Stand-in for the real-time decision client: posts each request as a form to the server's
// address and reads its answer, one response item a line. Not that client's code.

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SDClientInterface
{
	private final String address;
	private HttpURLConnection connection;

	SDClientInterface(String address) { this.address = address; }

	public IntegrationPointRequestInterface createRequest(String service, String integrationPoint)
	{
		return new IntegrationPointRequestInterface(service, integrationPoint);
	}

	public IntegrationPointResponseInterface invoke(IntegrationPointRequestInterface request) throws SDClientException
	{
		try {
			connection = (HttpURLConnection) new URL(address).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(request.form.toString().getBytes(StandardCharsets.UTF_8));
			}
			List<ResponseItemInterface> items = new ArrayList<ResponseItemInterface>();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;)
					if (line.length() > 0)
						items.add(new ResponseItemInterface(line));
			}
			return new IntegrationPointResponseInterface(items.toArray(new ResponseItemInterface[0]));
		} catch (IOException e) {
			throw new SDClientException("Decision server " + address + ": " + e.getMessage(), e);
		}
	}

	public void close()
	{
		if (connection != null)
			connection.disconnect();
		connection = null;
	}
}
