/*
 * Fetches and publishes public keys through the orchestrator's key-management endpoints, using one
 * shared client and a static orchestratorServer that must be set first. The two lookups, by a set
 * of email addresses or by view id and server, parse responses with Jackson. Both collapse every
 * unsuccessful outcome to null: a non-200 status, an unparsable body (which is logged), or a
 * missing or empty key list. sendPublicKey posts one key and returns the status.
 */
package net.syvara.sdk.orchestrator;

import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLContext;

import net.syvara.sdk.SdkHttpUtil;
import net.syvara.sdk.orchestrator.model.PublicKeyWs;
import net.syvara.sdk.orchestrator.model.PublicKeysResponse;
import net.syvara.sdk.orchestrator.model.ViewObj;

import org.apache.logging.log4j.LogManager;
import org.glassfish.jersey.SslConfigurator;

public class OrchestratorKeyMgmtUtil {

    public static String orchestratorServer = null;

    private static SSLContext ssl = SslConfigurator.newInstance().createSSLContext();
    private static Client client = ClientBuilder
            .newBuilder()
            .sslContext(ssl)
            .build();

    /**
     * The email set is serialised by the client's JSON provider through Entity.json, not
     * pre-rendered as a string. A null result can mean failure or no keys, and callers cannot tell
     * which.
     */
    public static List<PublicKeyWs> getPublicKeys(String username, String password, String token, Set<String> emailList) {
        PublicKeysResponse pkr = null;

        Invocation.Builder builder = client.target(orchestratorServer)
                .path("/orchestrator/keyMgmt/getKeys")
                .request("application/json");

        builder = SdkHttpUtil.addAuthHeaders(builder, username, password, token);

        Response response = builder.header("X-ENDPOINT", "SDK").post(Entity.json(emailList), Response.class);

        if (response.getStatus() == 200) {
            ObjectMapper g = new ObjectMapper();
            try {
                String tmp = response.readEntity(String.class);
                pkr = g.readValue(tmp, PublicKeysResponse.class);
            } catch (IOException e) {
                // A parse failure is logged to the root logger and leaves pkr null, so the method
                // returns null.
                LogManager.getLogger("").error("Error get public keys", e);
            }

        }
        response.close();

        // An empty list is also reported as null; a server answer with zero keys looks the same as
        // a failure.
        if (pkr != null) {
            if (pkr.getPublicKeys() != null && pkr.getPublicKeys().isEmpty() == false)
                return pkr.getPublicKeys();
        }
        return null;

    }

    /**
     * Same flow as the email-set lookup, but the view is sent as ViewObj's toString output to the
     * by-view path.
     */
    public static List<PublicKeyWs> getPublicKeys(String username, String password, String token, String viewId, String viewServer) {
        ViewObj v = new ViewObj(viewId, viewServer);
        PublicKeysResponse pkr = null;

        Invocation.Builder builder = client.target(orchestratorServer)
                .path("/orchestrator/keyMgmt/getKeysByView")
                .request("application/json");

        builder = SdkHttpUtil.addAuthHeaders(builder, username, password, token);

        Response response = builder.header("X-ENDPOINT", "SDK").post(Entity.json(v.toString()), Response.class);

        if (response.getStatus() == 200) {
            ObjectMapper g = new ObjectMapper();
            try {
                pkr = g.readValue(response.readEntity(String.class), PublicKeysResponse.class);
            } catch (IOException e) {
                LogManager.getLogger("").error("Error get public keys", e);
            }
        }
        response.close();
        if (pkr != null) {
            if (pkr.getPublicKeys() != null && pkr.getPublicKeys().isEmpty() == false)
                return pkr.getPublicKeys();
        }
        return null;
    }


    /**
     * Posts the key's toString output as JSON to setKey and returns the HTTP status. Nothing from
     * the response body is read.
     */
    public static int sendPublicKey(PublicKeyWs publicKeyWs, String username, String password, String token) {
        Invocation.Builder builder = client.target(orchestratorServer).path("/orchestrator/keyMgmt/setKey").request("application/json");
        builder = SdkHttpUtil.addAuthHeaders(builder, username, password, token);

        Response response = builder.header("X-ENDPOINT", "SDK").post(Entity.json(publicKeyWs.toString()), Response.class);
        response.close();
        return response.getStatus();
    }

}
