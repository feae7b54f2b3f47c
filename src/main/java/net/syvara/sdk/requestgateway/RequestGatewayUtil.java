package net.syvara.sdk.requestgateway;

import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;

import javax.net.ssl.SSLContext;

import net.syvara.sdk.Sdk;
import net.syvara.sdk.StatusCode;
import net.syvara.sdk.requestgateway.model.ServerPushRequest;
import net.syvara.model.view_server.PushResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.jersey.SslConfigurator;

/**
 * Utility class to push Spreadsheets through the Request Gateway
 * microservices over HTTPS.
 */
public class RequestGatewayUtil {
    /**
     * Entries go to the logger named after Sdk, not after this class.
     */
    public static Logger log = LogManager.getLogger(Sdk.class.getName());

    /**
     * One SSL context and one client are built when the class loads and are shared by every push
     * in the process.
     */
    private static SSLContext ssl = SslConfigurator.newInstance().createSSLContext();
    private static Client client = ClientBuilder.newBuilder().sslContext(ssl).build();

    /**
     * Pushes a serverPushRequest to View Server via Request Gateway (applies to
     * both public and confidential views)
     *
     * @param serverPushRequest
     *            The request to push to View Server via Request Gateway
     * @param username
     *            The username used to login
     * @param password
     *            The password used to login
     * @param token
     *            The token used to login
     * @return PushResponse
     * @throws IOException
     */
    public static PushResponse push(ServerPushRequest serverPushRequest, String username, String password, String token) throws IOException {

        PushResponse pushResponse = null;
        // The base URL is the view server carried inside the request. Credentials and the SDK
        // endpoint marker travel as headers on each call. The body is the request's own toString
        // JSON.
        Response res = client
                .target(serverPushRequest.getViewServer())
                .path("/requestgateway/push")
                .request(MediaType.APPLICATION_JSON)
                .header("X-Username", username)
                .header("X-Password", password)
                .header("X-AuthToken", token)
                .header("X-ENDPOINT", "SDK")
                .post(Entity.json(serverPushRequest.toString()), Response.class);

        // Only status 200 is parsed. Any other status returns a PushResponse marked NOT_OK, with
        // the status in the message, e.g. "503 - requestgateway communication error". This method
        // never returns null.
        if (res.getStatus() == 200) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                pushResponse = mapper.readValue(res.readEntity(String.class), PushResponse.class);
            } catch (IOException e) {
                // A 200 whose body fails to parse leaves the status code null rather than NOT_OK.
                // Callers that test only for NOT_OK will miss it. The message starts with "200 -
                // ".
                pushResponse = new PushResponse(null);
                pushResponse.setStatusCode(null);
                pushResponse.setMessage(res.getStatus() + " - error in jackson readValue");
                log.error("Error in jackson readValue", e);
            }
        } else {
            pushResponse = new PushResponse(null);
            pushResponse.setStatusCodeEnum(StatusCode.NOT_OK);
            pushResponse.setMessage(res.getStatus() + " - requestgateway communication error");
            res.close();
        }

        return pushResponse;
    }

    /**
     * Pushes a serverPushRequest to View Server via Request Gateway (applies to
     * both public and confidential views)
     *
     * @param viewIdPath
     *            The path part associated with the view id in the
     *            requestgateway's URL (/push/{viewIdPath})
     * @param serverPushRequest
     *            The request to push to View Server via Request Gateway
     * @param username
     *            The username used to login
     * @param password
     *            The password used to login
     * @param token
     *            The token used to login
     * @return PushResponse
     */
    public static PushResponse push(String viewIdPath, ServerPushRequest serverPushRequest, String username, String password, String token) {

        // Same flow and result handling as the push above. Here viewIdPath is appended unencoded
        // after /requestgateway/push/.
        PushResponse pushResponse = null;
        Response res = client
                .target(serverPushRequest.getViewServer())
                .path("/requestgateway/push/" + viewIdPath)
                .request(MediaType.APPLICATION_JSON)
                .header("X-Username", username)
                .header("X-Password", password)
                .header("X-AuthToken", token)
                .header("X-ENDPOINT", "SDK")
                .post(Entity.json(serverPushRequest.toString()), Response.class);

        if (res.getStatus() == 200) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                pushResponse = mapper.readValue(res.readEntity(String.class), PushResponse.class);
            } catch (IOException e) {
                pushResponse = new PushResponse(null);
                pushResponse.setStatusCode(null);
                pushResponse.setMessage(res.getStatus() + " - error in jackson readValue");
                log.error("Error in jackson readValue", e);
            }
        } else {
            pushResponse = new PushResponse(null);
            pushResponse.setStatusCodeEnum(StatusCode.NOT_OK);
            pushResponse.setMessage(res.getStatus() + " - requestgateway communication error");
            res.close();
        }

        return pushResponse;
    }
}
