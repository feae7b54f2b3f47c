/*
 * Keeps one static SBC session that every caller shares. init builds the HTTPS client on its first
 * call, records the orchestrator server, asks the orchestrator for an SBC host, asks that host for
 * a session, then registers the session with the orchestrator. recreateSession repeats the last
 * three steps. keepAlive, addSubscription and getUpdates all read the stored session, so init must
 * run first. Orchestrator calls carry auth headers added by SdkHttpUtil, while getUpdates sends
 * only query parameters.
 */
package net.syvara.sdk.sbc;

import com.google.gson.Gson;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.core.Response;

import javax.net.ssl.SSLContext;

import net.syvara.sdk.SdkHttpUtil;
import net.syvara.sdk.sbc.model.Sbc;
import net.syvara.sdk.sbc.model.SbcSession;
import net.syvara.sdk.sbc.model.SbcSubscription;
import net.syvara.sdk.sbc.model.SessionResponse;
import net.syvara.sdk.sbc.model.SubscriptionType;

import org.glassfish.jersey.SslConfigurator;

/** Class SBC util */
public class SbcUtil {

	/**
	 * One SSL context is built once at class load and used for the client that init creates.
	 */
	private static SSLContext ssl = SslConfigurator.newInstance().createSSLContext();
	/**
	 * Stays null until the first init, so any other call before that throws NullPointerException
	 * at client.target; keepAlive, registerSession and addSubscription catch it and return false.
	 */
	private static Client client = null;
	private static String orchestratorServer = null;
	private static Sbc sbc;
	/**
	 * Shared by keepAlive, addSubscription and getUpdates, and replaced on each init or
	 * recreateSession.
	 */
	private static SbcSession sbcSession = null;

	/**
	 * If getSbc or getSession gets a non-200 status, it returns null, and the next dereference
	 * here throws NullPointerException out of init.
	 */
	public static void init(String server, String username, String password, String token,
	        String userId) {
		// The first init builds the client; later ones keep it.
		if (client == null)
			client = ClientBuilder.newBuilder().sslContext(ssl).build();
		// Replaced on every call, even when the existing client is kept.
		orchestratorServer = server;

		// Get Sbc hostname
		sbc = getSbc(username, password, token);

		// Get Sbc session
		SessionResponse sessionResponse = getSession(username, password, token);

		// Build session
		sbcSession = new SbcSession(sbc.getHostname(), sessionResponse.getTimestamp(),
		        sessionResponse.getSession_id(), userId);

		// Register session
		registerSession(sbcSession, username, password, token);
	}

	/**
	 * Keeps the client and orchestrator server from the last init, so it only works after init has
	 * run.
	 */
	public static void recreateSession(String username, String password, String token,
	        String userId) {
		// Get Sbc hostname
		sbc = getSbc(username, password, token);

		// Get Sbc session
		SessionResponse sessionResponse = getSession(username, password, token);

		// Build session
		sbcSession = new SbcSession(sbc.getHostname(), sessionResponse.getTimestamp(),
		        sessionResponse.getSession_id(), userId);

		// Register session
		registerSession(sbcSession, username, password, token);
	}

	/**
	 * Returns false on any non-200 status and on any exception, so a missing session shows up as
	 * false rather than as an error.
	 */
	public static boolean keepAlive(String username, String password, String token) {
		try {
			Invocation.Builder invoBuild = client.target(orchestratorServer)
			        .path("/orchestrator/sbc/keepSessionAlive").request("application/json");
			invoBuild = SdkHttpUtil.addAuthHeaders(invoBuild, username, password, token);

			Response res = invoBuild.header("X-ENDPOINT", "SDK")
			        .post(Entity.json(sbcSession.toString()), Response.class);
			// Closing before checking the status is fine here because the entity is never read.
			res.close();
			if (res.getStatus() != 200) {
				return false;
			}

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// Get Sbc hostname from orchestrator
	public static Sbc getSbc(String username, String password, String token) {
		// Gson parses the body even though text/plain is requested, and any status other than 200
		// gives null.
		Sbc sbc = null;
		Invocation.Builder invoBuild = client.target(orchestratorServer).path("/orchestrator/sbc")
		        .request("text/plain");
		invoBuild = SdkHttpUtil.addAuthHeaders(invoBuild, username, password, token);

		Response res = invoBuild.get(Response.class);
		if (res.getStatus() == 200) {
			Gson gson = new Gson();
			sbc = gson.fromJson(res.readEntity(String.class), Sbc.class);
		}
		res.close();

		return sbc;
	}

	// Get Sbc session
	// Ask session to the obtained SBC hostname
	public static SessionResponse getSession(String username, String password, String token) {
		SessionResponse sessionResponse = null;
		// Reads the static sbc, not the local one in getSbc, so init or recreateSession must have
		// stored it first.
		Invocation.Builder invoBuild = client.target(sbc.getHostname()).path("/sbc/session")
		        .request("text/plain");
		invoBuild = SdkHttpUtil.addAuthHeaders(invoBuild, username, password, token);
		Response res = invoBuild.get(Response.class);
		if (res.getStatus() == 200) {
			Gson gson = new Gson();
			sessionResponse = gson.fromJson(res.readEntity(String.class), SessionResponse.class);
		}
		res.close();

		return sessionResponse;
	}

	// Register a new session in the orchestrator
	// This is needed to make sbc notification to work
	public static Boolean registerSession(SbcSession sbcSession, String username, String password,
	        String token) {
		try {
			Invocation.Builder invoBuild = client.target(orchestratorServer)
			        .path("/orchestrator/sbc/addSession").request("application/json");
			invoBuild = SdkHttpUtil.addAuthHeaders(invoBuild, username, password, token);

			Response res = invoBuild.header("X-ENDPOINT", "SDK")
			        .post(Entity.json(sbcSession.toString()), Response.class);
			res.close();

			if (res.getStatus() == 200) {
				return true;
			}

			return false;
		} catch (Exception e) {
			return false;
		}
	}

	// Subscribe the session to view update events
	// This is needed to make sbc notification to work
	public static Boolean addSubscription(String viewId, String viewServer, String username,
	        String password, String token) {
		try {
			// Subscriptions always use the VIEW_UPDATE type and the stored session id.
			SbcSubscription sbcSubscription = new SbcSubscription(sbcSession.getSessionId(),
			        SubscriptionType.VIEW_UPDATE.getVal(), viewId, viewServer);
			Invocation.Builder invoBuild = client.target(orchestratorServer)
			        .path("/orchestrator/sbc/addSubscription").request("application/json");
			invoBuild = SdkHttpUtil.addAuthHeaders(invoBuild, username, password, token);

			Response res = invoBuild.header("X-ENDPOINT", "SDK")
			        .post(Entity.json(sbcSubscription.toString()), Response.class);
			res.close();

			if (res.getStatus() == 200) {
				return true;
			}

			return false;
		} catch (Exception e) {
			return false;
		}
	}

	// Ask getUpdate for the registered session
	// last_ts is the time of the last update the client received
	public static String getUpdates(String last_ts) throws Exception {
		// Call /sbc/notification on the SBC host with the session id and last timestamp
		Response res = client.target(sbc.getHostname()).path("/sbc/notification")
		        .queryParam("session_id", sbcSession.getSessionId())
		        .queryParam("last_ts", last_ts).request("text/plain").get(Response.class);

		// Unlike the other calls, this one sends no auth headers and throws on failure instead of
		// returning a flag; a 404, for example, ends in an exception whose message ends in 404.
		if (res.getStatus() == 200) {
			return res.readEntity(String.class);
		}

		res.close();
		throw new Exception("Exception in getUpdates, status code: " + res.getStatus());
	}
}
