/*
 * Thin client for the orchestrator's view-management REST endpoints. Each static method builds a
 * request on one shared JAX-RS client against orchestratorServer, adds auth headers through
 * SdkHttpUtil plus an X-ENDPOINT header, sends it, and parses a 200 reply with Gson.
 * orchestratorServer must be set before any call, since every method targets it. Non-200 replies
 * are reported differently per method: as a returned status code, as a null result, or as a
 * ListViewDescriptor holding a StatusCode. The two list methods also turn raw ListViewResponse
 * records into UserView objects, reading type flags from each record's JSON metadata string.
 */
package net.syvara.sdk.orchestrator;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.core.Response;

import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.SSLContext;

import net.syvara.model.generic.ViewSharing;
import net.syvara.sdk.SdkHttpUtil;
import net.syvara.sdk.StatusCode;
import net.syvara.sdk.model.DeleteViewResponse;
import net.syvara.sdk.model.ListViewDescriptor;
import net.syvara.sdk.model.ListViewResponse;
import net.syvara.sdk.model.OwnerValue;
import net.syvara.sdk.model.UserView;
import net.syvara.sdk.orchestrator.model.GenericResponse;
import net.syvara.sdk.orchestrator.model.PublishRequest;
import net.syvara.sdk.orchestrator.model.Sharing;
import net.syvara.model.generic.SharingObj;
import net.syvara.sdk.orchestrator.model.UserPermissionObj;
import net.syvara.sdk.orchestrator.model.ViewObj;

import org.glassfish.jersey.SslConfigurator;

public class OrchestratorViewsMgmtUtil {

    /**
     * Base URI of the orchestrator, read by every method on every call, so it has to be assigned
     * before the first request or client.target fails on null.
     */
    public static String orchestratorServer=null;
    private static SSLContext ssl = SslConfigurator.newInstance().createSSLContext();
    /**
     * Built once at class load with the SSL context above and reused by every request; nothing in
     * this class closes it.
     */
    private static Client client = ClientBuilder.newBuilder().sslContext(ssl).build();


    /**
     * Posts publishRequest.toString() as a JSON body and returns the HTTP status. On 200 the
     * completed and failed lists of the caller-supplied genericResponse are overwritten with the
     * server's; on any other status genericResponse is left as it was.
     */
    public static int publishView(String username, String password, String token,
    		PublishRequest publishRequest, GenericResponse genericResponse) {
		Invocation.Builder builder = client
				  .target(orchestratorServer)
				  .path("/orchestrator/viewsMgmt/publishView")
				  .request("text/plain");
		builder = SdkHttpUtil.addAuthHeaders(builder, username, password, token);
		Response response=builder.header("X-ENDPOINT", "SDK").post(Entity.entity(publishRequest.toString(), "application/json; charset=UTF-8"),Response.class);

		if (response.getStatus()==200) {
			  Gson g = new Gson();
			  GenericResponse tmp=g.fromJson(response.readEntity(String.class), GenericResponse.class);
			  genericResponse.setCompletedList(tmp.getCompletedList());
			  genericResponse.setFailedList(tmp.getFailedList());
		}
		// Closing releases the connection after the entity has been read; getStatus stays readable
		// afterwards, which the return below uses.
		response.close();

		return response.getStatus();
	}

    /**
     * Same flow as publishView against the deleteViews endpoint, sending viewList.toString() as
     * the body; the server's lists reach genericResponse only when the status is 200.
     */
    public static int deleteViews(String username, String password, String token,
    		List<ViewObj> viewList, GenericResponse genericResponse) {
		Invocation.Builder builder = client
				  .target(orchestratorServer)
				  .path("/orchestrator/viewsMgmt/deleteViews")
				  .request("text/plain");
		builder = SdkHttpUtil.addAuthHeaders(builder, username, password, token);
		Response response=builder.header("X-ENDPOINT", "SDK").post(Entity.entity(viewList.toString(), "application/json; charset=UTF-8"),Response.class);

		if (response.getStatus()==200) {
			  Gson g = new Gson();
			  GenericResponse tmp=g.fromJson(response.readEntity(String.class), GenericResponse.class);
			  genericResponse.setCompletedList(tmp.getCompletedList());
			  genericResponse.setFailedList(tmp.getFailedList());
		}
		response.close();

		return response.getStatus();
	}

    /**
     * Calls the same deleteViews endpoint as deleteViews but parses the reply into a
     * DeleteViewResponse and returns it, or null for any status other than 200, so the status code
     * itself does not reach the caller.
     */
    public static DeleteViewResponse deleteViewsPrivate(String username, String password, String token,
    		List<ViewObj> viewList) {
    	DeleteViewResponse deleteViewResponse=null;
		Invocation.Builder builder = client
				  .target(orchestratorServer)
				  .path("/orchestrator/viewsMgmt/deleteViews")
				  .request("text/plain");
		builder = SdkHttpUtil.addAuthHeaders(builder, username, password, token);
		Response response=builder.header("X-ENDPOINT", "SDK").post(Entity.entity(viewList.toString(), "application/json; charset=UTF-8"),Response.class);

		if (response.getStatus()==200) {
			  Gson g = new Gson();
			  deleteViewResponse=g.fromJson(response.readEntity(String.class), DeleteViewResponse.class);
		}
		response.close();

		return deleteViewResponse;
	}

    /**
     * Fetches the views the caller owns and converts each ListViewResponse into a UserView. On 200
     * the descriptor holds the list, possibly empty, with StatusCode.OK; otherwise it holds a null
     * list and the status mapped through StatusCode.lookup.
     */
    public static ListViewDescriptor getOwnedView(String username, String password, String token) {
		ListViewDescriptor ownedViewDescriptor=null;
		LinkedList<UserView> listOwnedView=new LinkedList<UserView>();

		  Invocation.Builder builder = client
				  .target(orchestratorServer)
				  .path("/orchestrator/viewsMgmt/getOwned")
				  .request("application/json");
		  builder = SdkHttpUtil.addAuthHeaders(builder, username, password, token);
		  Response response=builder.header("X-ENDPOINT", "SDK").get(Response.class);

		  if (response.getStatus()==200) {
			  Gson g = new Gson();
			  ListViewResponse[] tmp=g.fromJson(response.readEntity(String.class), ListViewResponse[].class);

			  for(ListViewResponse lVR:tmp) {
				  String view_id=lVR.id;
				  String view_server=lVR.view_server;

				  // metadata is a JSON string inside the record; excelType and is_table must be
				  // present, because get returns null for a missing key and the following getAs
				  // call would then throw.
				  JsonObject metadata=JsonParser.parseString(lVR.metadata).getAsJsonObject();
				  String excelType=metadata.get("excelType").getAsString();

				  // For COEDIT entries only the record whose coedit_id and coedit_viewserver point
				  // at itself is kept; e.g. view a on server s1 with coedit_id a and
				  // coedit_viewserver s1 is listed, while view b on s1 with coedit_id a is
				  // skipped.
				  if(excelType.equals("COEDIT")) {
					  String coedit_id=metadata.get("coedit_id").getAsString();
					  String coedit_viewserver=metadata.get("coedit_viewserver").getAsString();
					  if(!coedit_id.equals(view_id) || !coedit_viewserver.equals(view_server)) {
						  continue;
					  }
				  }

				  OwnerValue owner=lVR.owner;
				  String owner_mail=owner.mail;

				  //type
				  boolean is_table=metadata.get("is_table").getAsBoolean();

				  boolean is_form=false;
				  // is_form is read only for VIEW entries that carry the key; every other case
				  // stays false.
				  if(excelType.equals("VIEW") && metadata.get("is_form")!=null)
					  is_form=metadata.get("is_form").getAsBoolean();

				  boolean encrypted=lVR.encrypted;

				  long creation=lVR.creation_time;

				  String description=lVR.description;

				  LinkedList<String> listRecipient=new LinkedList<String>();
				  // Recipients are the mail addresses from each entry of usersPermissionObj, in
				  // the order the server sent them.
				  for(UserPermissionObj uP:lVR.usersPermissionObj) {
					  listRecipient.add(uP.userPermission.getMail());
				  }
				  UserView ownedView=new UserView(view_id, view_server, owner_mail, description, listRecipient, excelType, is_form, is_table, encrypted, creation);
				  listOwnedView.add(ownedView);
			  }

			  ownedViewDescriptor=new ListViewDescriptor(listOwnedView, StatusCode.OK);
		  }
		  else {
			  // The list is null rather than empty on failure, which keeps an error apart from an
			  // empty result.
			  ownedViewDescriptor=new ListViewDescriptor(null, StatusCode.lookup(response.getStatus()));
		  }
		  response.close();

		  return ownedViewDescriptor;
	}

    /**
     * Same conversion as getOwnedView but over the getViews endpoint, dropping every record whose
     * owner id equals user_id so only views owned by others remain; user_id must not be null.
     */
    public static ListViewDescriptor getInboxView(String username, String password, String token, String user_id) {
		ListViewDescriptor ownedViewDescriptor=null;
		LinkedList<UserView> listOwnedView=new LinkedList<UserView>();

		  Invocation.Builder builder = client
				  .target(orchestratorServer)
				  .path("/orchestrator/viewsMgmt/getViews")
				  .request("application/json");
		  builder = SdkHttpUtil.addAuthHeaders(builder, username, password, token);
		  Response response=builder.header("X-ENDPOINT", "SDK").get(Response.class);

		  if (response.getStatus()==200) {
			  Gson g = new Gson();
			  ListViewResponse[] tmp=g.fromJson(response.readEntity(String.class), ListViewResponse[].class);

			  for(ListViewResponse lVR:tmp) {
				  OwnerValue owner=lVR.owner;
				  String owner_id=owner.id;
				  // This check runs before any metadata parsing, so the caller's own records are
				  // skipped even when their metadata would not parse.
				  if(user_id.equals(owner_id))
					  continue;

				  String view_id=lVR.id;
				  String view_server=lVR.view_server;

				  JsonObject metadata=JsonParser.parseString(lVR.metadata).getAsJsonObject();
				  String excelType=metadata.get("excelType").getAsString();

				  if(excelType.equals("COEDIT")) {
					  String coedit_id=metadata.get("coedit_id").getAsString();
					  String coedit_viewserver=metadata.get("coedit_viewserver").getAsString();
					  if(!coedit_id.equals(view_id) || !coedit_viewserver.equals(view_server)) {
						  continue;
					  }
				  }

				  String owner_mail=owner.mail;

				  //type
				  boolean is_table=metadata.get("is_table").getAsBoolean();

				  boolean is_form=false;
				  if(excelType.equals("VIEW") && metadata.get("is_form")!=null)
					  is_form=metadata.get("is_form").getAsBoolean();

				  boolean encrypted=lVR.encrypted;

				  long creation=lVR.creation_time;

				  String description=lVR.description;

				  LinkedList<String> listRecipient=new LinkedList<String>();
				  for(UserPermissionObj uP:lVR.usersPermissionObj) {
					  listRecipient.add(uP.userPermission.getMail());
				  }
				  UserView ownedView=new UserView(view_id, view_server, owner_mail, description, listRecipient, excelType, is_form, is_table, encrypted, creation);
				  listOwnedView.add(ownedView);
			  }

			  ownedViewDescriptor=new ListViewDescriptor(listOwnedView, StatusCode.OK);
		  }
		  else {
			  ownedViewDescriptor=new ListViewDescriptor(null, StatusCode.lookup(response.getStatus()));
		  }
		  response.close();

		  return ownedViewDescriptor;
	}

    /**
     * Looks up one view by id and server, passed as query parameters, and returns it parsed as
     * ViewObj, or null when the status is not 200.
     */
    public static ViewObj getView(String username, String password, String token,
    		String viewId, String viewServer) {

			ViewObj viewObj=null;

			  Invocation.Builder builder = client
					  .target(orchestratorServer)
					  .path("/orchestrator/viewsMgmt/getView")
					  .queryParam("viewId", viewId)
					  .queryParam("viewServer", viewServer)
					  .request("application/json");
			  builder = SdkHttpUtil.addAuthHeaders(builder, username, password, token);
			  Response response=builder.header("X-ENDPOINT", "SDK").get(Response.class);

			  if (response.getStatus()==200) {
				  Gson g = new Gson();
				  viewObj=g.fromJson(response.readEntity(String.class), ViewObj.class);
			  }
			  response.close();

			  return viewObj;
	}

    /**
     * Posts obj.toString() to getSharing and returns the reply parsed as a Sharing, or null on any
     * non-200 status.
     */
    public static Sharing getSharing(String username, String password, String token,
    		Sharing obj) {
		Sharing sharing = null;

		  Invocation.Builder builder = client
				  .target(orchestratorServer)
				  .path("/orchestrator/viewsMgmt/getSharing")
				  .request("text/plain");
		  builder = SdkHttpUtil.addAuthHeaders(builder, username, password, token);
		  Response response=builder.header("X-ENDPOINT", "SDK").post(Entity.entity(obj.toString(), "application/json; charset=UTF-8"),Response.class);

		  if (response.getStatus()==200) {
			  Gson g = new Gson();
			  sharing=g.fromJson(response.readEntity(String.class), Sharing.class);
		  }
		  response.close();

		  return sharing;
	}

    /**
     * Posts the same kind of Sharing body to getSharingObj and parses the reply as SharingObj,
     * returning null on non-200.
     */
    public static SharingObj getSharingObject (String username, String password,
    		String token, Sharing obj) {
		SharingObj sharingObj = null;

		  Invocation.Builder builder = client
				  .target(orchestratorServer)
				  .path("/orchestrator/viewsMgmt/getSharingObj")
				  .request("text/plain");
		  builder = SdkHttpUtil.addAuthHeaders(builder, username, password, token);
		  Response response=builder.header("X-ENDPOINT", "SDK").post(Entity.entity(obj.toString(), "application/json; charset=UTF-8"),Response.class);

		  if (response.getStatus()==200) {
			  Gson g = new Gson();
			  sharingObj=g.fromJson(response.readEntity(String.class), SharingObj.class);
		  }
		  response.close();

		  return sharingObj;
	}

    /**
     * Uses the getView endpoint like getView but hands back only the view's metadata string;
     * returns null when the status is not 200.
     */
    public static String getMetadata(String username, String password, String token,
    		String viewId, String viewServer) {

    	String metadata = null;

    	Invocation.Builder builder = client
				.target(orchestratorServer)
				.path("/orchestrator/viewsMgmt/getView")
				.queryParam("viewId", viewId)
				.queryParam("viewServer", viewServer)
				.request("text/plain");
    	builder = SdkHttpUtil.addAuthHeaders(builder, username, password, token);
    	Response response=builder.header("X-ENDPOINT", "SDK").get(Response.class);

		if (response.getStatus()==200) {
			Gson g = new Gson();
			ViewObj viewObj=g.fromJson(response.readEntity(String.class), ViewObj.class);
			return viewObj.getMetadata();
		}
		response.close();

		return metadata;
    }

    /**
     * Variant of getSharingObject that posts a ViewSharing through Entity.json and accepts
     * application/json; on 200 the parsed SharingObj is returned, otherwise null.
     */
    public static net.syvara.model.generic.SharingObj getSharingObj (String username,
    		String password, String token, ViewSharing viewSharing) {

    	net.syvara.model.generic.SharingObj sharingObj = null;

    	Invocation.Builder builder = client
				.target(orchestratorServer)
				.path("/orchestrator/viewsMgmt/getSharingObj")
				.request("application/json")
				.header("X-ENDPOINT", "HISTORY");
		builder = SdkHttpUtil.addAuthHeaders(builder, username, password, token);
		Response response=builder.header("X-ENDPOINT", "SDK").post(Entity.json(viewSharing.toString()),Response.class);

		if (response.getStatus()==200) {
			Gson g = new Gson();
			sharingObj = g.fromJson(response.readEntity(String.class), net.syvara.model.generic.SharingObj.class);
			return sharingObj;
		}
		response.close();

		return null;
	}
}
