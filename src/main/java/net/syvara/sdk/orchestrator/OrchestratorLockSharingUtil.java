/*
 * Acquires, releases and forcibly takes a sharing lock on a view through the orchestrator, using
 * one shared client and a static orchestratorServer that must be set first. Each call posts the
 * ViewSharing's toString output as UTF-8 JSON, asks for text/plain, and adds auth and X-ENDPOINT
 * headers. lock returns a String: the current holder's address on 409, otherwise the status as
 * text, for example "200". unlock and forceLock return the status as an int.
 */
package net.syvara.sdk.orchestrator;

import com.google.gson.Gson;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.core.Response;

import javax.net.ssl.SSLContext;

import net.syvara.sdk.SdkHttpUtil;
import net.syvara.model.generic.ViewSharing;

import org.glassfish.jersey.SslConfigurator;

public class OrchestratorLockSharingUtil {

    public static String orchestratorServer = null;

    private static SSLContext ssl = SslConfigurator.newInstance().createSSLContext();
    private static Client client = ClientBuilder
            .newBuilder()
            .sslContext(ssl)
            .build();

    /**
     * Callers have to tell a holder address apart from a numeric status string, since both come
     * back in the same String.
     */
    public static String lock(String username, String password, String token,
                              ViewSharing viewSharing) {

        Invocation.Builder builder = client.target(orchestratorServer)
                .path("/orchestrator/lockSharing/lock")
                .request("text/plain");
        builder = SdkHttpUtil.addAuthHeaders(builder, username, password, token);
        Response response = builder
                .header("X-ENDPOINT", "SDK")
                .post(Entity.entity(viewSharing.toString(), "application/json; charset=UTF-8"), Response.class);

        // on conflict the body carries the current lock holder
        if (response.getStatus() == 409) {
            Gson g = new Gson();
            // The body is decoded as a JSON string literal, so a reply of "x" in quotes yields x
            // without the quotes.
            String address = g.fromJson(response.readEntity(String.class), String.class);
            return address;
        }
        response.close();
        return String.valueOf(response.getStatus());

    }

    /**
     * Releases the lock. The status is the only result, and the body is not read.
     */
    public static int unlock(String username, String password, String token,
                              ViewSharing viewSharing) {

        Invocation.Builder builder = client.target(orchestratorServer)
                .path("/orchestrator/lockSharing/unlock")
                .request("text/plain");
        builder = SdkHttpUtil.addAuthHeaders(builder, username, password, token);
        Response response = builder
                .header("X-ENDPOINT", "SDK")
                .post(Entity.entity(viewSharing.toString(), "application/json; charset=UTF-8"), Response.class);

        response.close();
        return response.getStatus();

    }


    /**
     * Same request as lock but sent to forceLock. The result is just the status code and carries
     * no holder address, even on conflict.
     */
    public static int forceLock(String username, String password, String token,
                             ViewSharing viewSharing) {

        Invocation.Builder builder = client.target(orchestratorServer)
                .path("/orchestrator/lockSharing/forceLock")
                .request("text/plain");
        builder = SdkHttpUtil.addAuthHeaders(builder, username, password, token);
        Response response = builder.header("X-ENDPOINT", "SDK")
                .post(Entity.entity(viewSharing.toString(), "application/json; charset=UTF-8"), Response.class);

        response.close();
        return response.getStatus();
    }
}
