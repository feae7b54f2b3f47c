/*
 * Wraps the orchestrator's address-book, view-recipient and user-admin HTTP endpoints as static
 * calls that return descriptor objects. Every call uses one shared JAX-RS client, targets the
 * static orchestratorServer base address, adds authentication headers through SdkHttpUtil and
 * sends an X-ENDPOINT header of SDK. Request and response bodies are built and parsed with Gson. A
 * 200 maps to StatusCode.OK; other statuses map through StatusCode.lookup, or, for recipient
 * changes, to PARTIAL_FAILURE with the server's per-recipient messages. The recipient and user
 * calls catch any exception and return GENERIC_ERROR, while getContactList lets exceptions reach
 * the caller.
 */
package net.syvara.sdk.orchestrator;

import com.google.gson.Gson;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.core.Response;

import java.util.LinkedList;

import javax.net.ssl.SSLContext;

import net.syvara.model.generic.ExcelType;
import net.syvara.sdk.SdkHttpUtil;
import net.syvara.sdk.StatusCode;
import net.syvara.model.authentication.AuthenticationResponse;
import net.syvara.sdk.model.AddressBookDescriptor;
import net.syvara.sdk.model.AddressBookListContact;
import net.syvara.sdk.model.ChangeRecipientDescriptor;
import net.syvara.sdk.model.ChangeRecipientResponse;
import net.syvara.sdk.model.ChangeRecipientsRequest;
import net.syvara.sdk.model.User;
import net.syvara.sdk.model.UserBase;
import net.syvara.sdk.model.UserDescriptor;
import net.syvara.sdk.model.View;
import net.syvara.model.generic.UserPermissionWs;
import net.syvara.model.db.ViewPermissionType;

import org.glassfish.jersey.SslConfigurator;

public class OrchestratorContactUtil {

    /**
     * Base URL shared by every method in this class. It is null until assigned and is read on each
     * request, so it must be set before the first call.
     */
    public static String orchestratorServer = null;

    /**
     * Built once at class load by Jersey's SslConfigurator, with no key or trust store configured
     * here.
     */
    private static SSLContext ssl = SslConfigurator.newInstance().createSSLContext();
    /**
     * Single client reused by all requests, so connection setup and SSL configuration are not
     * repeated per call.
     */
    private static Client client = ClientBuilder
            .newBuilder()
            .sslContext(ssl)
            .build();


    /**
     * GETs the caller's address book. On 200 the body is parsed as AddressBookListContact and its
     * contactList is wrapped with OK. Otherwise the list is null and the status goes through
     * StatusCode.lookup. Network and parse errors are not caught here.
     */
    public static AddressBookDescriptor getContactList(String username, String password, String token) {
        AddressBookDescriptor addressBookDescriptor = null;

        Invocation.Builder builder = client.target(orchestratorServer)
                .path("/orchestrator/addressbook/getContacts")
                .request("application/json");

        // The builder returned by addAuthHeaders is kept and used from here on, rather than the
        // one passed in.
        builder = SdkHttpUtil.addAuthHeaders(builder, username, password, token);

        Response response = builder.header("X-ENDPOINT", "SDK").get(Response.class);

        if (response.getStatus() == 200) {

            Gson g = new Gson();
            AddressBookListContact tmp = g.fromJson(response.readEntity(String.class), AddressBookListContact.class);

            addressBookDescriptor = new AddressBookDescriptor(tmp.contactList, StatusCode.OK);
        } else
            addressBookDescriptor = new AddressBookDescriptor(null, StatusCode.lookup(response.getStatus()));
        // Runs on both branches, after any body has been read, so the connection is released in
        // each case.
        response.close();
        return addressBookDescriptor;
    }

    /**
     * Grants each address in listRecipient access to view id on view_server. The view owner is
     * taken from ar's user id, and excelType sets both each recipient's permission and the
     * request's type value. A null ar, listRecipient or excelType throws inside the try, so the
     * result is GENERIC_ERROR with one message.
     */
    public static ChangeRecipientDescriptor addRecipients(String id, String view_server,
                                                          LinkedList<String> listRecipient,
                                                          String username, String password, String token,
                                                          AuthenticationResponse ar,
                                                          ExcelType excelType) {
        ChangeRecipientDescriptor changeRecipientDescriptor = null;
        try {
            LinkedList<UserPermissionWs> listUserPermissionWs = new LinkedList<UserPermissionWs>();

            for (String mail : listRecipient) {
                // only co-edit and sharing views let recipients push changes
                UserPermissionWs userPermissionWs = null;
                // A null excelType also lands on ONLY_PULL here, but it then throws at getVal()
                // below and is reported as GENERIC_ERROR.
                if (excelType != ExcelType.COEDIT && excelType != ExcelType.SHARING)
                    userPermissionWs = new UserPermissionWs(mail, ViewPermissionType.ONLY_PULL);
                else
                    userPermissionWs = new UserPermissionWs(mail, ViewPermissionType.PUSH_AND_PULL);

                listUserPermissionWs.add(userPermissionWs);
            }

            UserBase owner = new UserBase(ar.getUserId());
            View view = new View(id, view_server, owner, "");
            ChangeRecipientsRequest changeRecipientRequest = new ChangeRecipientsRequest(view, listUserPermissionWs, excelType.getVal());
            // The body is serialised by Gson and posted as a ready-made JSON string, so the
            // client's own JSON provider does not shape it.
            String jsonRequest = new Gson().toJson(changeRecipientRequest).toString();

            Invocation.Builder builder = client.target(orchestratorServer)
                    .path("/orchestrator/viewsMgmt/addUsers")
                    .request("application/json");
            builder = SdkHttpUtil.addAuthHeaders(builder, username, password, token);

            Response response = builder.header("X-ENDPOINT", "SDK").post(Entity.json(jsonRequest), Response.class);

            // Any non-200 status, including a server error, is read as a per-recipient failure
            // list. An empty body makes Gson return null, and a missing failedList is null too.
            // Either one throws at .length and ends in the GENERIC_ERROR branch.
            if (response.getStatus() == 200) {
                LinkedList<String> message = new LinkedList<String>();
                message.add("addRecipients: Success");
                changeRecipientDescriptor = new ChangeRecipientDescriptor(id, view_server, StatusCode.OK, message);
            } else {
                // parse error
                Gson g = new Gson();
                ChangeRecipientResponse changeRecipientResponse = g.fromJson(
                        response.readEntity(String.class), ChangeRecipientResponse.class);
                LinkedList<String> message = new LinkedList<String>();
                // One message per failed entry, in server order. An empty failedList still gives
                // PARTIAL_FAILURE, with no messages.
                for (int i = 0; i < changeRecipientResponse.failedList.length; i++) {
                    message.add(changeRecipientResponse.failedList[i].message);
                }
                changeRecipientDescriptor = new ChangeRecipientDescriptor(id, view_server,
                        StatusCode.PARTIAL_FAILURE, message);
            }
            response.close();

        } catch (Exception e) {
            LinkedList<String> message = new LinkedList<String>();
            message.add("addRecipients: Generic Error");
            changeRecipientDescriptor = new ChangeRecipientDescriptor(id, view_server, StatusCode.GENERIC_ERROR, message);
        }

        return changeRecipientDescriptor;

    }

    /**
     * Builds the same request as addRecipients, including excelType-based permissions for each
     * address, and posts it to removeUserPermissions. The success, partial-failure and exception
     * results follow the same mapping.
     */
    public static ChangeRecipientDescriptor removeRecipients(String id, String view_server,
                                                             LinkedList<String> listRecipient,
                                                             String username, String password, String token,
                                                             AuthenticationResponse ar,
                                                             ExcelType excelType) {
        ChangeRecipientDescriptor changeRecipientDescriptor = null;
        try {
            LinkedList<UserPermissionWs> listUserPermissionWs = new LinkedList<UserPermissionWs>();
            for (String mail : listRecipient) {
                UserPermissionWs userPermissionWs = null;
                if (excelType != ExcelType.COEDIT && excelType != ExcelType.SHARING)
                    userPermissionWs = new UserPermissionWs(mail, ViewPermissionType.ONLY_PULL);
                else
                    userPermissionWs = new UserPermissionWs(mail, ViewPermissionType.PUSH_AND_PULL);

                listUserPermissionWs.add(userPermissionWs);
            }

            UserBase owner = new UserBase(ar.getUserId());
            View view = new View(id, view_server, owner, "");
            ChangeRecipientsRequest changeRecipientRequest = new ChangeRecipientsRequest(view, listUserPermissionWs, excelType.getVal());
            String jsonRequest = new Gson().toJson(changeRecipientRequest).toString();

            Invocation.Builder builder = client.target(orchestratorServer)
                    .path("/orchestrator/viewsMgmt/removeUserPermissions")
                    .request("application/json");
            builder = SdkHttpUtil.addAuthHeaders(builder, username, password, token);

            Response response = builder.header("X-ENDPOINT", "SDK").post(Entity.json(jsonRequest), Response.class);

            if (response.getStatus() == 200) {
                LinkedList<String> message = new LinkedList<String>();
                message.add("addRecipients: Success");
                changeRecipientDescriptor = new ChangeRecipientDescriptor(id, view_server, StatusCode.OK, message);
            } else {
                // parse error
                Gson g = new Gson();
                ChangeRecipientResponse changeRecipientResponse = g.fromJson(
                        response.readEntity(String.class), ChangeRecipientResponse.class);
                LinkedList<String> message = new LinkedList<String>();
                for (int i = 0; i < changeRecipientResponse.failedList.length; i++) {
                    message.add(changeRecipientResponse.failedList[i].message);
                }
                changeRecipientDescriptor = new ChangeRecipientDescriptor(id, view_server,
                        StatusCode.PARTIAL_FAILURE, message);
            }
            response.close();

        } catch (Exception e) {
            LinkedList<String> message = new LinkedList<String>();
            message.add("addRecipients: Generic Error");
            changeRecipientDescriptor = new ChangeRecipientDescriptor(id, view_server, StatusCode.GENERIC_ERROR, message);
        }
        return changeRecipientDescriptor;

    }


    /**
     * Creates an account through the admin endpoint. firstname through email describe the new
     * user, and username, password and token authenticate the caller. The descriptor carries the
     * new userName: OK on 200, the lookup status otherwise, and GENERIC_ERROR on any exception.
     */
    public static UserDescriptor createUser(String firstname, String lastname, String userName, String passWord,
                                            String email,
                                            String username, String password, String token) {
        UserDescriptor userDescriptor = null;
        try {
            User user = new User(firstname, lastname, email, userName, passWord);
            String jsonRequest = new Gson().toJson(user).toString();

            Invocation.Builder builder = client.target(orchestratorServer).path("/orchestrator/createUser/fromAdmin").request("application/json");
            builder = SdkHttpUtil.addAuthHeaders(builder, username, password, token);
            Response response = builder.header("X-ENDPOINT", "SDK").post(Entity.json(jsonRequest), Response.class);

            if (response.getStatus() == 200) {
                userDescriptor = new UserDescriptor(userName, StatusCode.OK);
            } else
                userDescriptor = new UserDescriptor(userName, StatusCode.lookup(response.getStatus()));
            response.close();
        } catch (Exception e) {
            userDescriptor = new UserDescriptor(userName, StatusCode.GENERIC_ERROR);
        }
        return userDescriptor;

    }

    /**
     * Sets a new password for userName through the admin endpoint, using the two-argument User
     * constructor. Caller credentials and status mapping are the same as in createUser.
     */
    public static UserDescriptor updateUserPassword(String userName, String passWord,
                                                    String username, String password, String token) {
        UserDescriptor userDescriptor = null;
        try {
            User user = new User(userName, passWord);
            String jsonRequest = new Gson().toJson(user).toString();

            Invocation.Builder builder = client.target(orchestratorServer).path("/orchestrator/users/updatePasswordFromAdmin").request("application/json");
            builder = SdkHttpUtil.addAuthHeaders(builder, username, password, token);
            Response response = builder.header("X-ENDPOINT", "SDK").post(Entity.json(jsonRequest), Response.class);

            if (response.getStatus() == 200) {
                userDescriptor = new UserDescriptor(userName, StatusCode.OK);
            } else
                userDescriptor = new UserDescriptor(userName, StatusCode.lookup(response.getStatus()));
            response.close();
        } catch (Exception e) {
            userDescriptor = new UserDescriptor(userName, StatusCode.GENERIC_ERROR);
        }
        return userDescriptor;

    }

}
