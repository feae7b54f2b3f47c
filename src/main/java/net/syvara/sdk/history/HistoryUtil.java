package net.syvara.sdk.history;

import jakarta.ws.rs.ProcessingException;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.core.Response;

import java.io.IOException;

import javax.net.ssl.SSLContext;

import net.syvara.sdk.SdkHttpUtil;
import net.syvara.sdk.orchestrator.model.ViewObj;

import org.glassfish.jersey.SslConfigurator;

/**
 * Calls the history server, which keeps the past versions of each view.
 */
public class HistoryUtil {

	/**
	 * Built once and shared by every call.
	 */
	private static SSLContext ssl = SslConfigurator.newInstance().createSSLContext();
	private static Client client = ClientBuilder.newBuilder().sslContext(ssl).build();

	/**
	 * Asks the history server to delete the versions it keeps for the view, and returns its
	 * response without reading the body. Returns null when no history server is known; a failed
	 * connection is thrown as IOException.
	 */
	public static Response deleteHistoryView(String historyServer, String username, String password, String token,
			ViewObj view) throws IOException {
		// Callers must handle the null response.
		if (historyServer == null) {
			return null;
		}
		try {
			Invocation.Builder builder = client.target(historyServer).path("/history/deleteHistoryView")
					.request("application/json");
			builder = SdkHttpUtil.addAuthHeaders(builder, username, password, token);
			// X-ENDPOINT marks the caller as the SDK. The body is the view's toString, so that
			// must give JSON; view must not be null.
			return builder.header("X-ENDPOINT", "SDK")
					.post(Entity.entity(view.toString(), "application/json; charset=UTF-8"), Response.class);
		} catch (ProcessingException e) {
			throw new IOException("History server not reachable: " + historyServer, e);
		}
	}
}
