/*
 * Posts view creation, update and refresh events to the orchestrator and returns the raw HTTP
 * status of each. The server base address is passed on every call instead of being held in a
 * static field, while one JAX-RS client with a Jersey SSL context is shared. Each body is the
 * event object's toString output sent as JSON, so those classes must render valid JSON there. The
 * update and refresh calls add the X-ENDPOINT header; the creation call does not.
 */
package net.syvara.sdk.orchestrator;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.core.Response;

import javax.net.ssl.SSLContext;

import net.syvara.sdk.SdkHttpUtil;
import net.syvara.model.notification.OrchestratorNewViewRequest;
import net.syvara.sdk.orchestrator.model.RefreshEvent;
import net.syvara.sdk.orchestrator.model.UpdateEvent;

import org.glassfish.jersey.SslConfigurator;

public class OrchestratorEventUtil {

    private static SSLContext ssl = SslConfigurator.newInstance().createSSLContext();
    private static Client client = ClientBuilder
            .newBuilder()
            .sslContext(ssl)
            .build();

    /**
     * Creation event. Unlike the other two calls, the request carries only the auth headers, with
     * no X-ENDPOINT header.
     */
    public static int newViewEvent(String orchestratorServer, String username, String password, String token,
                                   OrchestratorNewViewRequest obj) {

        Invocation.Builder builder = client.target(orchestratorServer)
                .path("/orchestrator/event/creation")
                .request("application/json");
        builder = SdkHttpUtil.addAuthHeaders(builder, username, password, token);

        Response response = builder.post(Entity.json(obj.toString()), Response.class);
        response.close();
        return response.getStatus();

    }

    /**
     * Same request shape as refreshViewEvent, sent to the update path.
     */
    public static int updateViewEvent(String orchestratorServer, String username, String password, String token,
                                      UpdateEvent obj) {
        Invocation.Builder builder = client.target(orchestratorServer)
                .path("/orchestrator/event/update")
                .request("application/json");
        builder = SdkHttpUtil.addAuthHeaders(builder, username, password, token);

        Response response = builder.header("X-ENDPOINT", "SDK").post(Entity.json(obj.toString()), Response.class);
        response.close();
        return response.getStatus();
    }

    public static int refreshViewEvent(String orchestratorServer, String username, String password, String token,
                                       RefreshEvent obj) {
        Invocation.Builder builder = client.target(orchestratorServer)
                .path("/orchestrator/event/refresh")
                .request("application/json");
        builder = SdkHttpUtil.addAuthHeaders(builder, username, password, token);

        Response response = builder.header("X-ENDPOINT", "SDK").post(Entity.json(obj.toString()), Response.class);
        response.close();
        return response.getStatus();

    }

    private static String getHttpProto(boolean useHttps) {
        if (useHttps)
            return "https://";
        else
            return "http://";
    }
}
