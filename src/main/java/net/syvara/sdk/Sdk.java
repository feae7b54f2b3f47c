/*
 * Wraps one logged-in session against an orchestrator service and drives views through it. Each
 * constructor logs in over HTTPS, then fetches and keeps the view server and history server
 * addresses; the login response supplies the user id and email that later calls use as owner and
 * creator. Creating or updating a view turns a String[][] into delimited bytes, may encrypt them
 * and an xlsx template with the recipients' public keys, and pushes them as a full data blob at a
 * sequence number. After each successful push, the next sequence number the server returns is kept
 * per view id for later updates. Co-edit updates lock the sharing, raise the number to the highest
 * among the shared views, push, then unlock. Other methods pass the stored credentials to static
 * orchestrator, view server and history helpers, and all subscriptions share one notification
 * thread that is started on first use.
 */
package net.syvara.sdk;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.core.Form;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import net.syvara.model.generic.ExcelType;
import net.syvara.model.notification.OrchestratorNewViewRequest;
import net.syvara.model.authentication.AuthenticationResponse;
import net.syvara.sdk.history.HistoryUtil;
import net.syvara.sdk.model.AddressBookDescriptor;
import net.syvara.sdk.model.ChangeRecipientDescriptor;
import net.syvara.sdk.model.DataEncrypt;
import net.syvara.sdk.model.DeleteViewResponse;
import net.syvara.sdk.model.GenerateKeyDescriptor;
import net.syvara.sdk.model.SdkKeyMgmtUtil;
import net.syvara.sdk.model.ListViewDescriptor;
import net.syvara.sdk.model.SymmetricAlgorithm;
import net.syvara.sdk.model.UserDescriptor;
import net.syvara.sdk.model.UserView;
import net.syvara.sdk.model.ValuesViewDescriptor;
import net.syvara.sdk.model.ViewDescriptor;
import net.syvara.sdk.notify.NotificationCallback;
import net.syvara.sdk.notify.NotificationThread;
import net.syvara.sdk.orchestrator.OrchestratorContactUtil;
import net.syvara.sdk.orchestrator.OrchestratorEventUtil;
import net.syvara.sdk.orchestrator.OrchestratorKeyMgmtUtil;
import net.syvara.sdk.orchestrator.OrchestratorLockSharingUtil;
import net.syvara.sdk.orchestrator.OrchestratorViewsMgmtUtil;
import net.syvara.sdk.orchestrator.model.GenericResponse;
import net.syvara.sdk.orchestrator.model.Metadata;
import net.syvara.sdk.orchestrator.model.PublicKeyWs;
import net.syvara.sdk.orchestrator.model.PublishRequest;
import net.syvara.sdk.orchestrator.model.RefreshEvent;
import net.syvara.sdk.orchestrator.model.Sharing;
import net.syvara.model.generic.SharingObj;
import net.syvara.sdk.orchestrator.model.UpdateEvent;
import net.syvara.model.generic.UserPermissionWs;
import net.syvara.model.db.ClientType;
import net.syvara.model.db.ViewCategory;
import net.syvara.sdk.orchestrator.model.ViewObj;
import net.syvara.model.db.ViewPermissionType;
import net.syvara.model.generic.ViewServer;
import net.syvara.model.generic.ViewSharing;
import net.syvara.model.generic.ViewSharingObj;
import net.syvara.model.db.ViewState;
import net.syvara.sdk.requestgateway.RequestGatewayUtil;
import net.syvara.sdk.requestgateway.model.ServerPushRequest;
import net.syvara.sdk.viewserver.ViewServerUtil;
import net.syvara.model.view_server.FileBlob;
import net.syvara.model.view_server.FileType;
import net.syvara.model.view_server.PushRequest;
import net.syvara.model.view_server.PushResponse;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.jersey.SslConfigurator;

public class Sdk {
	/**
	 * Shared by every instance, and also handed to the notification thread so that its messages go
	 * to the same logger.
	 */
	static Logger log = LogManager.getLogger(Sdk.class);
	/**
	 * The context built in a constructor serves only the login request; getViewServer and
	 * getHistoryServer each replace it with a default SslConfigurator context.
	 */
	private SSLContext ssl = null;
	/**
	 * Replaced twice during construction, so later calls use the client built by getHistoryServer;
	 * contextDestroyed closes it.
	 */
	private Client client = null;
	/**
	 * Username and password stay empty for a token session, and token is null for a password
	 * session; every helper call receives all three and addAuthHeaders picks from them.
	 */
	private String username = "";
	private String password = "";
	private String token = null;
	private String orchestratorServer;
	/**
	 * The parsed login response: getUserId becomes the owner of each push, and getEmail is added
	 * to the recipients and used for the creator's permission entry.
	 */
	private AuthenticationResponse ar;
	/**
	 * Maps a view id to the next sequence number the server returned after the last successful
	 * create or update in this session; updates fall back to it when the descriptor carries no
	 * number.
	 */
	private Map<String, Long> mapIdNextAvailableSeqNum;
	/**
	 * Fetched once at construction; when it is null, every create returns NOT_OK before any key
	 * lookup or push.
	 */
	private ViewServer viewServer;
	/**
	 * Fetched once at construction and passed as is to HistoryUtil by deleteHisotryViews, even
	 * when the fetch gave null.
	 */
	private String historyServer;

	/**
	 * Stays null until the first subscribeNotificationView, which creates and starts it;
	 * contextDestroyed stops it.
	 */
	private NotificationThread notificationThread;


	/**
	 * Password login. No field is assigned until login succeeds, so a failed login throws an
	 * Exception that carries the cause's message and leaves the object unusable.
	 */
	public Sdk(String orchestratorServer, String username, String password) throws Exception{
		try {
			// Passing null key and trust managers to SSLContext.init makes it use the platform
			// defaults; the context and client built here serve only the login call.
			ssl = SSLContext.getInstance("SSL");
			ssl.init(null, null, new java.security.SecureRandom());
			client = ClientBuilder.newBuilder().sslContext(ssl).build();
		} catch (NoSuchAlgorithmException | KeyManagementException e) {
			// If the "SSL" protocol is unavailable or init fails, Jersey's SslConfigurator builds
			// a default context and construction continues.
			log.error("Exception occured trying to configure https and disable ssl enforcing. Fallback to https with ssl enforce.", e);
			ssl = SslConfigurator.newInstance().createSSLContext();
			client = ClientBuilder.newBuilder().sslContext(ssl).build();
		}

		AuthenticationResponse ar = null;
		try {
			// Login runs with the arguments, not the fields, because the fields are still empty at
			// this point.
			ar = this.login(orchestratorServer, username, password, null);
		} catch (Exception e) {
			log.error("Failed to init SDK - check login info and retry. ", e);
			throw new Exception("Failed to init SDK - check login info and retry. " + e.getMessage());
		}
		// The credentials must be stored before getViewServer and getHistoryServer run, because
		// both build their auth headers from these fields.
		this.orchestratorServer = orchestratorServer;
		this.username = username;
		this.password = password;
		this.token = null;
		this.mapIdNextAvailableSeqNum = new TreeMap<String, Long>();
		// Both lookups rebuild the client and send a GET with the stored credentials; a failed
		// lookup leaves that field null but does not stop construction.
		this.viewServer = this.getViewServer();
		this.historyServer = this.getHistoryServer();
		// Stored last; neither lookup before it reads this field.
		this.ar = ar;
		// The orchestrator address is stored in static fields, so the last Sdk built in the JVM
		// decides it for every instance.
		OrchestratorKeyMgmtUtil.orchestratorServer = this.orchestratorServer;
		OrchestratorViewsMgmtUtil.orchestratorServer = this.orchestratorServer;
		OrchestratorContactUtil.orchestratorServer = this.orchestratorServer;
		OrchestratorLockSharingUtil.orchestratorServer = this.orchestratorServer;
	}
	
	/**
	 * APP_TOKEN is sent as given; BEARER_JWT gets a "Bearer " prefix if missing.
	 */
	public enum TokenType {
		APP_TOKEN,
		BEARER_JWT
	}

	public Sdk(String orchestratorServer, String token) throws Exception{
		this(orchestratorServer, token, TokenType.APP_TOKEN);
	}
	
	/**
	 * Token login. The token is adjusted for its type and then used for login and for every later
	 * call, with username and password left empty.
	 */
	public Sdk(String orchestratorServer, String token, TokenType type) throws Exception {
		try {
			ssl = SSLContext.getInstance("SSL");
			ssl.init(null, null, new java.security.SecureRandom());
			client = ClientBuilder.newBuilder().sslContext(ssl).build();
		} catch (NoSuchAlgorithmException | KeyManagementException e) {
			log.error("Exception occured trying to configure https and disable ssl enforcing. Fallback to https with ssl enforce.", e);
			ssl = SslConfigurator.newInstance().createSSLContext();
			client = ClientBuilder.newBuilder().sslContext(ssl).build();
		}

		// For example, BEARER_JWT with "abc" becomes "Bearer abc", while "Bearer abc" and a null
		// token are left unchanged; APP_TOKEN values are never changed.
		if (type == TokenType.BEARER_JWT && token != null && !token.startsWith("Bearer ")) {
			token = "Bearer " + token;
		}

		AuthenticationResponse ar = null;
		try {
			// Only the token reaches addAuthHeaders here; username and password are passed as
			// null.
			ar = this.login(orchestratorServer, null, null, token);
		} catch (Exception e) {
			log.error("Failed to init SDK - check login info and retry. ", e);
			throw new Exception("Failed to init SDK - check login info and retry. " + e.getMessage());
		}
		this.orchestratorServer = orchestratorServer;
		// These fields are empty strings rather than null, unlike the nulls passed to login above.
		this.username = "";
		this.password = "";
		this.token = token;
		this.mapIdNextAvailableSeqNum = new TreeMap<String, Long>();
		this.viewServer = this.getViewServer();
		this.historyServer = this.getHistoryServer();
		this.ar = ar;
		OrchestratorKeyMgmtUtil.orchestratorServer = this.orchestratorServer;
		OrchestratorViewsMgmtUtil.orchestratorServer = this.orchestratorServer;
		OrchestratorContactUtil.orchestratorServer = this.orchestratorServer;
		OrchestratorLockSharingUtil.orchestratorServer = this.orchestratorServer;
	}
	
	/**
	 * Stops the notifier thread if one was started, and closes the HTTP client.
	 */
	public void contextDestroyed() {
		// The client is closed first; the notifier is stopped and the debug line logged only if a
		// subscription ever started it.
		this.client.close();
		if (this.notificationThread != null) {
			this.notificationThread.stopNotifier();
			log.debug("contextDestroyed");
		}
	}

	/**
	 * POSTs a form with action=loginFromAddin to /orchestrator/login with the X-ENDPOINT: SDK
	 * header. A 200 body is parsed with Gson into an AuthenticationResponse; a JsonSyntaxException
	 * is logged and rethrown, and any other status throws "unable to login.".
	 */
	private AuthenticationResponse login(String orchestratorServer, String username, String password, String token) throws Exception {
		AuthenticationResponse ar = null;
		Form form = new Form();
		form.param("action", "loginFromAddin");
		Invocation.Builder builder=client.target(orchestratorServer)
				.path("/orchestrator/login").request(MediaType.TEXT_PLAIN);

		builder = SdkHttpUtil.addAuthHeaders(builder, username, password, token);

		Response response= builder.header("X-ENDPOINT", "SDK")
				.post(Entity.entity(form, MediaType.APPLICATION_FORM_URLENCODED_TYPE), Response.class);

		// Only exactly 200 counts as success; redirects and other 2xx codes take the failure
		// branch.
		if (response.getStatus()==200){
			Gson g = new Gson();
			try{
				ar = g.fromJson( response.readEntity(String.class), AuthenticationResponse.class);
				return ar;
			}catch(JsonSyntaxException e){
				log.error(e);
				throw e;
			}
		}
		else {
			// login: error
			response.close();
			throw new Exception("unable to login.");
		}
	}

	/**
	 * Closes the session's client and replaces it with one built on a default-configured TLS
	 * context before asking for the view server. Returns null on a non-200 response or a parse
	 * error, and createView then answers NOT_OK.
	 */
	protected ViewServer getViewServer(){
		ViewServer v = null;
		String getViewServerPath = "/orchestrator/viewserver";
		ssl = SslConfigurator.newInstance().createSSLContext();
		client.close();
		client = ClientBuilder.newBuilder().sslContext(ssl).build();
		Invocation.Builder builder = client.target(orchestratorServer)
				.path(getViewServerPath).request(MediaType.TEXT_PLAIN);
		builder = SdkHttpUtil.addAuthHeaders(builder, username, password, token);

		Response response= builder.header("X-ENDPOINT", "SDK")
				.get(Response.class);
		// Any status other than 200, or a body Jackson cannot map, leaves v null; the response is
		// closed on every path.
		if (response.getStatus()==200){
			ObjectMapper g = new ObjectMapper();

			try {
				v = g.readValue(response.readEntity(String.class), ViewServer.class);
			} catch (IOException e) {
				log.error("Error in jackson readValue", e);
			}
		}
		response.close();
		return v;
	}
	/**
	 * Returns the history server address as a JSON string value. Returns null on a non-200
	 * response or a parse error. This call also closes and replaces the client.
	 */
	protected String getHistoryServer(){
		String historyServer = null;
		String getViewServerPath = "/orchestrator/history";
		ssl = SslConfigurator.newInstance().createSSLContext();
		client.close();
		client = ClientBuilder.newBuilder().sslContext(ssl).build();
		Invocation.Builder builder = client.target(orchestratorServer)
				.path(getViewServerPath).request(MediaType.TEXT_PLAIN);
		builder = SdkHttpUtil.addAuthHeaders(builder, username, password, token);

		Response response= builder.header("X-ENDPOINT", "SDK")
				.get(Response.class);
		if (response.getStatus()==200){
			ObjectMapper g = new ObjectMapper();

			try {
				// Jackson reads the body as a JSON string, so it must be a quoted string value;
				// otherwise the IOException is logged and null is returned.
				historyServer = g.readValue(response.readEntity(String.class), String.class);
			} catch (IOException e) {
				log.error("Error in jackson readValue", e);
			}
		}
		response.close();
		return historyServer;
	}
	/**
	 * Returns null when the file does not exist; otherwise it reads the whole file, whose length
	 * is cast to int to size the array.
	 */
	private byte[] readFile(File file) {
		byte[] bytes = null;
		if (file.exists())
			try {
				RandomAccessFile f = new RandomAccessFile(file.getAbsoluteFile(), "r");
				bytes = new byte[(int) f.length()];
				f.read(bytes);
				f.close();
			} catch (IOException e) {
				log.error(e);
			}
		return bytes;
	}
	/**
	 * Joins the table into one string, with char 31 between cells and char 30 between rows, and
	 * encodes it as UTF-8. For example, {{"a","b"},{"c","d"}} becomes a, 31, b, 30, c, 31, d. An
	 * empty table gives an empty array, and a null cell is appended as the text "null".
	 */
	private byte[] getSssBytes(String[][] table){
		final char colSep = (char)31;
		final char rowSep = (char)30;		
		StringBuilder sb = new StringBuilder();
		byte[] bytes = null;
		
		int rows = table.length;
		// Every row is read up to the first row's length, so extra cells in later rows are dropped
		// and a shorter row throws ArrayIndexOutOfBoundsException.
		int cols=0;
		if (rows>=1)
			cols= table[0].length;	
		for(int i=0; i<rows; i++){
			if (i>0)	
				sb.append(rowSep);
			for(int j=0; j<cols; j++){
				if(j>0)
					sb.append(colSep);
				sb.append(table[i][j]);
			}
		} 
		try {
			// "UTF8" is an accepted alias, so the catch falls back to the platform default charset
			// only if the alias is missing.
			bytes = sb.toString().getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			bytes = sb.toString().getBytes();
		}
		
		return bytes;
	}
	/**
	 * Asks the orchestrator to publish a view to the market. The helper fills genericResponse in
	 * place, and the result is read only from its completed and failed lists.
	 */
	public ViewDescriptor publishPublicView(String id, String view_server, String comment) {
		ViewDescriptor viewDescriptor = null;
		Boolean result = false;
		PublishRequest publishRequest = new PublishRequest(id, view_server, comment);
		GenericResponse genericResponse = new GenericResponse();
		OrchestratorViewsMgmtUtil.publishView(this.username, this.password, this.token, publishRequest, genericResponse);
		// Success needs exactly one completed entry; with zero or several, the failed-list
		// messages are returned as GENERIC_ERROR and no market id is set.
		if (genericResponse.getCompletedList().size() == 1) {
			result = true;
		}
		LinkedList<String> messages = new LinkedList<String>();
		if(result) {
			messages.add("publishPublicView: Success");
			viewDescriptor = new ViewDescriptor(messages, StatusCode.OK);
			viewDescriptor.setMarketId(genericResponse.getCompletedList().get(0).toString());
		}else{
			for(int i = 0; i < genericResponse.getFailedList().size(); i++){
				messages.add(genericResponse.getFailedList().get(i).toString());
			}
			viewDescriptor = new ViewDescriptor(messages, StatusCode.GENERIC_ERROR);
		}
		return viewDescriptor;
	}
	/**
	 * Creates a MARKET_READY view with no recipient set, so only the creator gets a permission
	 * entry, and encrypt is always false. It returns null without pushing if rows or cols is null,
	 * or is -1 while isTable is true.
	 */
	public ViewDescriptor createPublicView(String description, String[][] table, String excelTemplate, boolean isTable, boolean hasHeaders, Integer rows, Integer cols, boolean tagged, Timestamp ts) throws FileNotFoundException, IOException {
		// -1 is accepted only when isTable is false; for example, rows=-1 with isTable=false is
		// pushed, but the same with isTable=true returns null.
		if(rows == null || cols == null) {
			log.error("You can't insert 'null' value for 'rows' and/or 'cols'.");
			return null;
		}else if((rows == -1 || cols == -1) && isTable) {
			log.error("You can't insert '-1' value for 'rows' and/or 'cols' if is table is true.");
			return null;
		}
		else {
			String requestId = UUID.randomUUID().toString();
			// A fresh random UUID is the request id, so repeating the call creates a separate
			// request.
			return createView(requestId, description, null, table, excelTemplate, isTable, hasHeaders, ExcelType.VIEW, ViewState.MARKET_READY, ViewCategory.OTHER, rows, cols, false, tagged, ts);
		}
	}
	/**
	 * The same as the overload above with a null timestamp.
	 */
	public ViewDescriptor createPublicView(String description, String[][] table, String excelTemplate, boolean isTable, boolean hasHeaders, Integer rows, Integer cols, boolean tagged) throws FileNotFoundException, IOException {
		if(rows == null || cols == null) {
			log.error("You can't insert 'null' value for 'rows' and/or 'cols'.");
			return null;
		}else if((rows == -1 || cols == -1) && isTable) {
			log.error("You can't insert '-1' value for 'rows' and/or 'cols' if is table is true.");
			return null;
		}
		else {
			String requestId = UUID.randomUUID().toString();
			return createView(requestId, description, null, table, excelTemplate, isTable, hasHeaders, ExcelType.VIEW, ViewState.MARKET_READY, ViewCategory.OTHER, rows, cols, false, tagged, null);
		}
	}
	/**
	 * Creates a PRIVATE view of type SERIES with the same rows and cols checks. It always sends
	 * isTable and hasHeaders as true, whatever the arguments say, and never encrypts.
	 */
	public ViewDescriptor createPrivateSeries(String description, Set<String> recipients, String[][] table, String excelTemplate, boolean isTable, boolean hasHeaders, Integer rows, Integer cols, boolean tagged) throws FileNotFoundException, IOException {
		if(recipients == null) {
			// A null set becomes a new empty set so that createView can add the creator's email to
			// it.
			recipients = new HashSet<String>();
		}
		if(rows == null || cols == null) {
			log.error("You can't insert 'null' value for 'rows' and/or 'cols'.");
			return null;
		}else if((rows == -1 || cols == -1) && isTable) {
			log.error("You can't insert '-1' value for 'rows' and/or 'cols' if is table is true.");
			return null;
		}else {
			String requestId = UUID.randomUUID().toString();
			return createView(requestId, description, recipients, table, excelTemplate, true, true, ExcelType.SERIES, ViewState.PRIVATE, ViewCategory.OTHER, rows, cols, false, tagged, null);
		}
	}
	
	/**
	 * Creates a PRIVATE VIEW for the given recipients. The recipients get only pull rights, and
	 * encryption is tried only when encrypt is true.
	 */
	public ViewDescriptor createPrivateView(String description, Set<String> recipients, String[][] table, String excelTemplate, boolean isTable, boolean hasHeaders, Integer rows, Integer cols, boolean encrypt, boolean tagged, Timestamp ts) throws IOException {
		if(recipients == null) {
			recipients = new HashSet<String>();
		}
		if(rows == null || cols == null) {
			log.error("You can't insert 'null' value for 'rows' and/or 'cols'.");
			return null;
		}else if((rows == -1 || cols == -1) && isTable) {
			log.error("You can't insert '-1' value for 'rows' and/or 'cols' if is table is true.");
			return null;
		}
		else {
			String requestId = UUID.randomUUID().toString();
			// createView adds the caller's own email to the recipients set it is given.
			return createView(requestId, description, recipients, table, excelTemplate, isTable, hasHeaders, ExcelType.VIEW, ViewState.PRIVATE, ViewCategory.OTHER, rows, cols, encrypt, tagged, ts);
		}
	}
	
	/**
	 * The same as the overload above with a null timestamp.
	 */
	public ViewDescriptor createPrivateView(String description, Set<String> recipients, String[][] table, String excelTemplate, boolean isTable, boolean hasHeaders, Integer rows, Integer cols, boolean encrypt, boolean tagged) throws IOException {
		if(recipients == null) {
			recipients = new HashSet<String>();
		}
		if(rows == null || cols == null) {
			log.error("You can't insert 'null' value for 'rows' and/or 'cols'.");
			return null;
		}else if((rows == -1 || cols == -1) && isTable) {
			log.error("You can't insert '-1' value for 'rows' and/or 'cols' if is table is true.");
			return null;
		}
		else {
			String requestId = UUID.randomUUID().toString();
			return createView(requestId, description, recipients, table, excelTemplate, isTable, hasHeaders, ExcelType.VIEW, ViewState.PRIVATE, ViewCategory.OTHER, rows, cols, encrypt, tagged, null);
		}
	}
	
	/**
	 * Creates a PRIVATE FORM for at most one recipient, who gets push and pull rights while the
	 * creator gets only pull.
	 */
	public ViewDescriptor createPrivateForm(String description, String recipient, String[][] table, String excelTemplate, boolean isTable, boolean hasHeaders, Integer rows, Integer cols, boolean encrypt, boolean tagged, Timestamp ts) throws IOException  {
		Set<String> recipients = new HashSet<String>();
		// A null or empty recipient leaves the set empty, so createView adds only the creator's
		// own email.
		if(recipient != null && !recipient.isEmpty()){
			recipients.add(recipient);
		}

		if(rows == null || cols == null) {
			log.error("You can't insert 'null' value for 'rows' and/or 'cols'.");
			return null;
		}else if((rows == -1 || cols == -1) && isTable) {
			log.error("You can't insert '-1' value for 'rows' and/or 'cols' if is table is true.");
			return null;
		}
		else {
			String requestId = UUID.randomUUID().toString();
			return createView(requestId, description, recipients, table, excelTemplate, isTable, hasHeaders, ExcelType.FORM, ViewState.PRIVATE, ViewCategory.OTHER, rows, cols, encrypt, tagged, ts);
		}
	}

	/**
	 * The same as the overload above with a null timestamp.
	 */
	public ViewDescriptor createPrivateForm(String description, String recipient, String[][] table, String excelTemplate, boolean isTable, boolean hasHeaders, Integer rows, Integer cols, boolean encrypt, boolean tagged) throws IOException  {
		Set<String> recipients = new HashSet<String>();
		if(recipient != null && !recipient.isEmpty()){
			recipients.add(recipient);
		}

		if(rows == null || cols == null) {
			log.error("You can't insert 'null' value for 'rows' and/or 'cols'.");
			return null;
		}else if((rows == -1 || cols == -1) && isTable) {
			log.error("You can't insert '-1' value for 'rows' and/or 'cols' if is table is true.");
			return null;
		}
		else {
			String requestId = UUID.randomUUID().toString();
			return createView(requestId, description, recipients, table, excelTemplate, isTable, hasHeaders, ExcelType.FORM, ViewState.PRIVATE, ViewCategory.OTHER, rows, cols, encrypt, tagged, null);
		}
	}
	
	/**
	 * Creates a PRIVATE COEDIT view, in which every recipient and the creator get push and pull
	 * rights.
	 */
	public ViewDescriptor createPrivateCoedit(String description, Set<String> recipients, String[][] table, String excelTemplate, boolean isTable, boolean hasHeaders, Integer rows, Integer cols, boolean encrypt, boolean tagged) throws IOException {
		if(recipients == null) {
			recipients = new HashSet<String>();
		}
		if(rows == null || cols == null) {
			log.error("You can't insert 'null' value for 'rows' and/or 'cols'.");
			return null;
		}else if((rows == -1 || cols == -1) && isTable) {
			log.error("You can't insert '-1' value for 'rows' and/or 'cols' if is table is true.");
			return null;
		}else {
			String requestId = UUID.randomUUID().toString();
			return createView(requestId, description, recipients, table, excelTemplate, isTable, hasHeaders, ExcelType.COEDIT, ViewState.PRIVATE, ViewCategory.OTHER, rows, cols, encrypt, tagged, null);
		}
	}

	/**
	 * The same as the overload above, but passes the given timestamp.
	 */
	public ViewDescriptor createPrivateCoedit(String description, Set<String> recipients, String[][] table, String excelTemplate, boolean isTable, boolean hasHeaders, Integer rows, Integer cols, boolean encrypt, boolean tagged, Timestamp ts) throws IOException {
		if(recipients == null) {
			recipients = new HashSet<String>();
		}
		if(rows == null || cols == null) {
			log.error("You can't insert 'null' value for 'rows' and/or 'cols'.");
			return null;
		}else if((rows == -1 || cols == -1) && isTable) {
			log.error("You can't insert '-1' value for 'rows' and/or 'cols' if is table is true.");
			return null;
		}else {
			String requestId = UUID.randomUUID().toString();
			return createView(requestId, description, recipients, table, excelTemplate, isTable, hasHeaders, ExcelType.COEDIT, ViewState.PRIVATE, ViewCategory.OTHER, rows, cols, encrypt, tagged, ts);
		}
	}

	/**
	 * Builds a ServerPushRequest with the data blob, an optional template blob, permissions and
	 * JSON metadata, and sends it through RequestGatewayUtil with up to 5 attempts. On success it
	 * records the server's next sequence number for the new view id. Every early failure returns
	 * NOT_OK with sequence number 0.
	 */
	private ViewDescriptor createView(String requestId, String description, Set<String> recipients, String[][] table, String excelTemplate, boolean isTable, boolean hasHeaders, ExcelType excelType, ViewState state, ViewCategory category, int rows, int cols, boolean encrypt, boolean tagged, Timestamp ts) throws IOException, FileNotFoundException {
		ViewDescriptor v = null;
		Long seqNum = 1L;
		byte[] templateBytes;
		List<FileBlob> optFileList = new LinkedList<FileBlob>(); 
		if (this.viewServer == null) {
			// Checked before anything is read or encrypted, so a failed lookup at construction
			// makes every create fail the same way.
			return new ViewDescriptor(null, null, StatusCode.NOT_OK, StatusCode.getMap().get(StatusCode.NOT_OK) + " - no view server", 0L);
		}
		
		if(recipients != null) {
			// Mutates the caller's set, which then includes the creator; a null set, as from
			// createPublicView, gives no recipient entries at all.
			recipients.add(ar.getEmail());
		}
		ViewState viewState = ViewState.PRIVATE;
		if (state != null) {
			viewState = state;
		}
		ViewCategory viewCategory = ViewCategory.OTHER;
		if (category != null) {
			viewCategory = category;
		}
		// is view encrypted ?
		boolean viewEncrypted = false;
		List<PublicKeyWs> listPublicKeysRecipients = null;
		// Keys are fetched only for an encrypted request that is not OPENDATA and not MARKET_READY
		// or PUBLISHED; whether encryption actually happens is then decided by isViewEncrypted on
		// the returned keys.
		if (encrypt && excelType != ExcelType.OPENDATA && state != ViewState.MARKET_READY && state != ViewState.PUBLISHED) { 
			listPublicKeysRecipients = OrchestratorKeyMgmtUtil.getPublicKeys(username, password, token, recipients);
			viewEncrypted = SdkKeyMgmtUtil.isViewEncrypted(listPublicKeysRecipients);
		}
		// A template path that does not exist is skipped without error: no template blob is sent,
		// but the metadata still records that a template was given.
		if (excelTemplate != null) { // template provided
			templateBytes = null;
			byte[] tmpBytes;
			File excelTemplateFile = new File(excelTemplate);
			if (excelTemplateFile.exists()) {
				// The check ignores case, so "Book.XLSX" passes while "Book.xls" returns NOT_OK.
				if(!FilenameUtils.getExtension(excelTemplate).toLowerCase().equals("xlsx")) {
					// A template that is not xlsx is refused before anything is pushed.
					return new ViewDescriptor(null, null, StatusCode.NOT_OK, StatusCode.getMap().get(StatusCode.NOT_OK) +" - " , 0L);
				}
				tmpBytes = readFile(excelTemplateFile);
				// Without encryption, the raw bytes are wrapped in a DataEncrypt with
				// SymmetricAlgorithm.NONE and its toString is sent, encoded in the platform
				// charset.
				if (!viewEncrypted) {
					DataEncrypt de = new DataEncrypt (viewEncrypted, null, tmpBytes , SymmetricAlgorithm.NONE);
					templateBytes=de.toString().getBytes();
				}else 
					try {
						templateBytes = SdkKeyMgmtUtil.encrypt(tmpBytes, listPublicKeysRecipients, viewEncrypted);	
					} catch (Exception e) {
						log.error("Problem with encryption. ", e);
					}
				// This catches both an unreadable file and an encryption failure that was only
				// logged in the catch above.
				if (tmpBytes == null || templateBytes == null) {
					return new ViewDescriptor(null, null, StatusCode.NOT_OK, StatusCode.getMap().get(StatusCode.NOT_OK) + " - template not read or encrypted", 0L);
				}
				// The template blob is named "template" and keeps sequence number 1; the retry
				// loop replaces only the data blob.
				FileBlob optionalFile = new FileBlob("template", seqNum, templateBytes, FileType.OPTIONAL); 
				optFileList.add(optionalFile); 
			}
		}

		// Unlike the older createView, this request carries the request id, description, metadata,
		// state, category, tagged flag and timestamp itself, and no separate new-view event is
		// sent.
		ServerPushRequest pushRequest = new ServerPushRequest();
		pushRequest.setRequestId(requestId);
		pushRequest.setIsForm2View(false);
		pushRequest.setDescription(description);
		byte[] dataBytes = null;
		byte[] tmpBytes;
		tmpBytes = getSssBytes(table);
		if (!viewEncrypted) {
			DataEncrypt de = new DataEncrypt (viewEncrypted, null, tmpBytes , SymmetricAlgorithm.NONE);
			dataBytes=de.toString().getBytes();		
		}else
			try {
				dataBytes = SdkKeyMgmtUtil.encrypt(tmpBytes, listPublicKeysRecipients, viewEncrypted);
			} catch (Exception e) {
				log.error("Problem with encryption. ", e);
			}	
		// dataBytes is null only when encryption threw, because the unencrypted branch always
		// produces bytes.
		if (dataBytes == null) {
			return new ViewDescriptor(null, null, StatusCode.NOT_OK, StatusCode.getMap().get(StatusCode.NOT_OK) + " - Problem with encryption.", 0L);
		}
		// The data blob has no name and starts at sequence number 1.
		FileBlob dataFile = new FileBlob(null, seqNum, dataBytes, FileType.FULL); 
		List<FileBlob> dataFileList = new LinkedList<FileBlob>(); 
		dataFileList.add(dataFile);		
		pushRequest.setFileList(dataFileList);
		pushRequest.setOptionalFileList(optFileList);
		// The view server hostname fetched at construction and the owner id from login identify
		// where and by whom the view is created.
		pushRequest.setViewServer(this.viewServer.getHostname());
		pushRequest.setOwner(this.ar.getUserId());
		pushRequest.setEncrypted(viewEncrypted);

		List<UserPermissionWs> users = new LinkedList<UserPermissionWs>();
		if(recipients != null) {
			// FORM and COEDIT recipients get PUSH_AND_PULL; every other type gives recipients
			// ONLY_PULL.
			for(String email : recipients) {
				UserPermissionWs up = null;
				if(excelType != ExcelType.FORM && excelType != ExcelType.COEDIT)
					up = new UserPermissionWs(email, ViewPermissionType.ONLY_PULL);
				else{
					up = new UserPermissionWs(email, ViewPermissionType.PUSH_AND_PULL);
				}
				users.add(up);
			}
		}
		UserPermissionWs creator = null;
		// The creator gets ONLY_PULL on a FORM and PUSH_AND_PULL otherwise. Because the creator's
		// email is already among the recipients, it first received a recipient entry.
		if(excelType == ExcelType.FORM)
			creator = new UserPermissionWs(this.ar.getEmail(), ViewPermissionType.ONLY_PULL);
		else{
			creator = new UserPermissionWs(this.ar.getEmail(), ViewPermissionType.PUSH_AND_PULL);
		}
		// Removes an entry equal to the creator's, as UserPermissionWs equality decides, then
		// appends the creator's entry so that it is the last one sent.
		users.remove(creator);
		users.add(creator);
		pushRequest.setUsersPermission(users);
		
		Metadata m = null;
		// The template flag is excelTemplate != null, and the data flag is always true here
		// because null data returned earlier.
		m = new Metadata(isTable, hasHeaders, rows, cols, excelTemplate!=null, dataBytes!=null, excelType.name(), null, null);
		pushRequest.setMetadata(m.toString());
		pushRequest.setCategory(viewCategory.getVal());
		pushRequest.setState(viewState.getVal());
		pushRequest.setFromAddin(false);
		pushRequest.setTagged(tagged);
		pushRequest.setTs(ts);
		PushResponse pushResponse = null;
		int retryExceeded = 0;
		// Tries up to 5 times until a response with status 200 arrives; a null response or any
		// other status starts another attempt.
		while ((pushResponse == null || pushResponse.getStatusCode().intValue() != 200) && retryExceeded < 5) {
			pushResponse = RequestGatewayUtil.push(pushRequest, this.username, this.password, this.token);
			if(retryExceeded > 0){
				log.info("Try " + retryExceeded + " - pushResponse: " + pushResponse);
			}
			retryExceeded++;
			if (pushResponse != null) {
				// Each non-null response updates seqNum and swaps a new data blob into slot 0 of
				// the list given to setFileList. For example, a reply whose next number is 4 makes
				// the next attempt's blob carry 4.
				seqNum = pushResponse.getNextSeqNumAvailable();
				dataFile = new FileBlob(null, seqNum, dataBytes, FileType.FULL); 
				dataFileList.set(0, dataFile);
			}
		}
		// A null response on every attempt gives NOT_OK.
		if (pushResponse == null) {
			return new ViewDescriptor(null, this.viewServer.getHostname(), StatusCode.NOT_OK, StatusCode.getMap().get(StatusCode.NOT_OK), seqNum);
		}
		// On OK, the returned sequence number is the next one the server reported, not the one
		// that was pushed.
		if (pushResponse.getStatusCode().intValue() == StatusCode.OK.getValue()) {
			v = new ViewDescriptor (pushResponse.getViewId(), this.viewServer.getHostname(), 
					StatusCode.OK, StatusCode.getMap().get(StatusCode.OK),
					seqNum, excelType);
			// Recording the number lets a later update whose descriptor has no sequence number
			// continue from it.
			mapIdNextAvailableSeqNum.put(pushResponse.getViewId(), seqNum);
		}
		else {
			// After 5 non-200 replies, the last one supplies the view id, the message and the next
			// sequence number.
			v = new ViewDescriptor (pushResponse.getViewId(), this.viewServer.getHostname(), 
					StatusCode.NOT_OK, StatusCode.getMap().get(StatusCode.NOT_OK) + " - " + pushResponse.getMessage(),
					pushResponse.getNextSeqNumAvailable());
		}
		return v;
	}
	
	
    /**
     * Like the two-string overload, but the PublishRequest also carries a description; the result
     * is built from the completed and failed lists in the same way.
     */
    public ViewDescriptor publishPublicView(String id, String view_server,
            String description, String comment) {
        ViewDescriptor viewDescriptor = null;

        Boolean result = false;

        PublishRequest publishRequest = new PublishRequest(id, view_server,
                description, comment);
        GenericResponse genericResponse = new GenericResponse();
        OrchestratorViewsMgmtUtil.publishView(username, password, token,
                publishRequest, genericResponse);

        if (genericResponse.getCompletedList().size() == 1) {
            result = true;
        }

        LinkedList<String> messages = new LinkedList<String>();

        // Failure returns at once with every failed entry as a message and no market id.
        if (!result) {
            for (int i = 0; i < genericResponse.getFailedList().size(); i++) {
                messages.add(genericResponse.getFailedList().get(i).toString());
            }
            viewDescriptor = new ViewDescriptor(messages,
                    StatusCode.GENERIC_ERROR);
            return viewDescriptor;
        } else {
            messages.add("publishPublicView: Success");
            viewDescriptor = new ViewDescriptor(messages, StatusCode.OK);
            viewDescriptor.setMarketId(genericResponse.getCompletedList().get(0).toString());
        }

        return viewDescriptor;
    }

    /**
     * Unlike the nine-argument overload, a null rows or cols is not rejected; both are sent as -1
     * instead.
     */
    public ViewDescriptor createPublicView(String description, String[][] table,
            String excelTemplate, boolean isTable, boolean hasHeaders,
            Integer rows, Integer cols) throws FileNotFoundException, IOException {
        if (rows == null || cols == null) {
            return this.createView(description, null, table,
                    excelTemplate, isTable, hasHeaders, ExcelType.VIEW,
                    ViewState.MARKET_READY, ViewCategory.OTHER, -1, -1);
        } else {
            return this.createView(description, null, table,
                    excelTemplate, isTable, hasHeaders, ExcelType.VIEW,
                    ViewState.MARKET_READY, ViewCategory.OTHER, rows, cols);
        }
    }

    /**
     * The same null handling as above; it uses the older createView, which decides on encryption
     * without any encrypt flag.
     */
    public ViewDescriptor createPrivateView(String description,
            Set<String> recipients, String[][] table, String excelTemplate,
            boolean isTable, boolean hasHeaders, Integer rows, Integer cols)
            throws FileNotFoundException, IOException {
        if (rows == null || cols == null) {
            return this.createView(description, recipients,
                    table, excelTemplate, isTable, hasHeaders, ExcelType.VIEW,
                    ViewState.PRIVATE, ViewCategory.OTHER, -1, -1);
        } else {
            return this.createView(description, recipients,
                    table, excelTemplate, isTable, hasHeaders, ExcelType.VIEW,
                    ViewState.PRIVATE, ViewCategory.OTHER, rows, cols);
        }
    }


    /**
     * Pushes straight to the view server with ViewServerUtil, retrying up to 5 times. On success
     * it records the next sequence number and announces the view to the orchestrator with
     * newViewEvent, which carries the metadata, state and category that this push request lacks.
     */
    private ViewDescriptor createView(String description,
            Set<String> recipients, String[][] table, String excelTemplate,
            boolean isTable, boolean hasHeaders, ExcelType excelType,
            ViewState state, ViewCategory category, int rows, int cols)
            throws FileNotFoundException, IOException {

        Long seqNum = 1L;
        List<FileBlob> optFileList = new LinkedList<FileBlob>();
        if (viewServer == null) {
            return new ViewDescriptor(null, null, StatusCode.NOT_OK,
                    StatusCode.getMap().get(StatusCode.NOT_OK) + " - no view server", 0L);
        }

        if (recipients != null) {
            // As in the other createView, the caller's recipient set is mutated to include the
            // creator's email.
            recipients.add(ar.getEmail());
        }

        // view state
        ViewState viewState = ViewState.PRIVATE;
        if (state != null) {
            viewState = state;
        }

        ViewCategory viewCategory = ViewCategory.OTHER;
        if (category != null) {
            viewCategory = category;
        }

        // Recover the list of public keys for every recipient
        boolean viewEncrypted = false;
        List<PublicKeyWs> listPublicKeysRecipients = null;

        // open data and public views are never encrypted
        if (excelType != ExcelType.OPENDATA && state != ViewState.MARKET_READY
                && state != ViewState.PUBLISHED) {
            // No encrypt flag exists here, so keys are fetched for every view that is not
            // OPENDATA, MARKET_READY or PUBLISHED.
            listPublicKeysRecipients = OrchestratorKeyMgmtUtil
                    .getPublicKeys(username, password, token, recipients);
            viewEncrypted = SdkKeyMgmtUtil.isViewEncrypted(listPublicKeysRecipients);
        }

        // if there is an excel template we must read it and use it
        if (excelTemplate != null) {
            byte[] templateBytes = null;
            File excelTemplateFile = new File(excelTemplate);
            if (excelTemplateFile.exists()) {
                byte[] tmpBytes = readFile(excelTemplateFile);

                if (!viewEncrypted) {
                    // This overload uses the three-argument DataEncrypt constructor, without a
                    // SymmetricAlgorithm.
                    DataEncrypt de = new DataEncrypt(viewEncrypted, null,
                            tmpBytes);
                    templateBytes = de.toString().getBytes();
                } else {
                    try {
                        templateBytes = SdkKeyMgmtUtil.encrypt(tmpBytes,
                                listPublicKeysRecipients, viewEncrypted);
                    } catch (Exception e) {
                        log.error("Problem with encryption. ", e);
                    }
                }
                // A template that could not be read or encrypted stops the view.
                if (tmpBytes == null || templateBytes == null) {
                    return new ViewDescriptor(null, null, StatusCode.NOT_OK,
                            StatusCode.getMap().get(StatusCode.NOT_OK) + " - template not read or encrypted", 0L);
                }
                FileBlob optionalFile = new FileBlob("template", seqNum,
                        templateBytes, FileType.OPTIONAL);
                optFileList.add(optionalFile);
            }
        }

        // A plain PushRequest with no request id, description or metadata; those reach the
        // orchestrator only through the event sent after a successful push.
        PushRequest pushRequest = new PushRequest();
        byte[] dataBytes = null;
        // get the data file
        byte[] tmpBytes = getSssBytes(table);

        if (!viewEncrypted) {
            DataEncrypt de = new DataEncrypt(viewEncrypted, null, tmpBytes);
            dataBytes = de.toString().getBytes();
        } else {
            try {
                dataBytes = SdkKeyMgmtUtil.encrypt(tmpBytes,
                        listPublicKeysRecipients, viewEncrypted);
            } catch (Exception e) {
                log.error("Problem with encryption. ", e);
            }
        }
        // Data that could not be encrypted is not pushed.
        if (dataBytes == null) {
            return new ViewDescriptor(null, null, StatusCode.NOT_OK,
                    StatusCode.getMap().get(StatusCode.NOT_OK) + " - Problem with encryption.", 0L);
        }

        FileBlob dataFile = new FileBlob(null, seqNum, dataBytes,
                FileType.FULL);
        List<FileBlob> dataFileList = new LinkedList<FileBlob>();
        dataFileList.add(dataFile);

        // set needed variables into pushRequest
        pushRequest.setFileList(dataFileList);
        pushRequest.setOptionalFileList(optFileList);
        pushRequest.setViewServer(viewServer.getHostname());
        pushRequest.setOwner(ar.getUserId());
        // ONLY the owner can push
        List<UserPermissionWs> users = new LinkedList<UserPermissionWs>();
        // Every recipient gets ONLY_PULL whatever the type, so only the creator entry added below
        // can push.
        if (recipients != null) {
            for (String email : recipients) {
                UserPermissionWs up = new UserPermissionWs(email,
                        ViewPermissionType.ONLY_PULL);
                users.add(up);
            }
        }
        // at the end add the creator owner at pushRequest
        // creator MUST be with permission push&pull
        // this scenario occurs when the user is also a recipient but
        // with only pull permission
        UserPermissionWs creator = new UserPermissionWs(ar.getEmail(),
                ViewPermissionType.PUSH_AND_PULL);
        users.remove(creator);
        users.add(creator);
        pushRequest.setUsersPermission(users);

        PushResponse pushResponse = null;

        int retryExceeded = 0;

        // Up to 5 attempts: the break stops once 5 pushes have been made without a 200 reply.
        while (pushResponse == null || pushResponse.getStatusCode() != 200) {
            // after 5 retry exit inf loop and return error view descriptor
            if (retryExceeded >= 5) {
                break;
            }

            pushResponse = ViewServerUtil.push(pushRequest, username, password, token);

            if (retryExceeded > 0) {
                log.info("Try " + retryExceeded + " - pushResponse: "
                        + pushResponse);
            }

            if (pushResponse != null) {
                // As in the other createView, each non-null reply sets seqNum and replaces the
                // data blob in slot 0 of the list.
                seqNum = pushResponse.getNextSeqNumAvailable();

                dataFile = new FileBlob(null, seqNum, dataBytes,
                        FileType.FULL);
                dataFileList.set(0, dataFile);
            }

            retryExceeded++;
        }

        ViewDescriptor v = null;

        // A null response on every attempt gives NOT_OK.
        if (pushResponse == null) {
            return new ViewDescriptor(null, viewServer.getHostname(), StatusCode.NOT_OK,
                    StatusCode.getMap().get(StatusCode.NOT_OK), seqNum);
        }
        // Only on success are the map updated and the orchestrator told about the view; a failed
        // push leaves no trace in this session.
        if (pushResponse.getStatusCode()==StatusCode.OK.getValue()) {
            v = new ViewDescriptor(pushResponse.getViewId(),
                    viewServer.getHostname(), StatusCode.OK,
                    StatusCode.getMap().get(StatusCode.OK), seqNum);
    
            // update map
            mapIdNextAvailableSeqNum.put(pushResponse.getViewId(), seqNum);
    
            // create metadata object
            Metadata m = null;
            m = new Metadata(isTable, hasHeaders, rows, cols,
                    excelTemplate != null, dataBytes != null, excelType.name(), null, null);
    
            // trigger newViewEvent on the orchestrator
            HashSet<UserPermissionWs> userPermissions = new HashSet<>(pushRequest.getUsersPermission());
            // Copying through a HashSet drops duplicate entries as UserPermissionWs equality
            // decides, and does not keep the list order.
            OrchestratorNewViewRequest obj = new OrchestratorNewViewRequest(
                    pushResponse.getViewId(), ar.getUserId(), description,
                    new LinkedList<>(userPermissions), viewServer.getHostname(), false,
                    ClientType.EXCEL.getVal(), m.toString(), null, viewEncrypted,
                    viewState.getVal(), viewCategory.getVal(), null, null, null);
    
            // The event is sent after v is built, and nothing from the call changes the returned
            // descriptor.
            OrchestratorEventUtil.newViewEvent(orchestratorServer, username,
                    password, token, obj);
        }
        else {
            // The NOT_OK descriptor carries the server's next sequence number so that the caller
            // can see what the server expects.
            v = new ViewDescriptor(pushResponse.getViewId(),
                    viewServer.getHostname(), StatusCode.NOT_OK,
                    StatusCode.getMap().get(StatusCode.NOT_OK)+" - "+pushResponse.getMessage(), pushResponse.getNextSeqNumAvailable());            
        }

        return v;
    }

    /**
     * Pushes new content to an existing view, always fetching the view's recipient keys to decide
     * on encryption. It reports OK, WRONG_NEXT_NUMBER or NOT_OK, and sends updateViewEvent only on
     * OK.
     */
    public ViewDescriptor updateView(ViewDescriptor viewDescriptor,
            String[][] table, String excelTemplate) {

        ViewDescriptor v = null;

        List<FileBlob> optFileList = new LinkedList<FileBlob>();

        Long seqNum = null;

        // The descriptor's own number wins; otherwise the map is used, and otherwise 1. For
        // example, a create that stored 2 makes an update without a number push at 2.
        if (viewDescriptor.getNextAvailableSequenceNumber() == null) {
            // check if we have already used this viewId
            seqNum = mapIdNextAvailableSeqNum.get(viewDescriptor.getViewId());

            // if null means that this is first time
            if (seqNum == null) {
                seqNum = 1L;
            }
        } else {
            seqNum = viewDescriptor.getNextAvailableSequenceNumber();
        }

        PushRequest pushRequest = new PushRequest();

        // Recover the public keys of the view recipients
        List<PublicKeyWs> listPublicKeysRecipients = OrchestratorKeyMgmtUtil
                .getPublicKeys(username, password, token, viewDescriptor.getViewId(),
                        viewDescriptor.getViewServer());

        // Encryption here depends only on the keys the view server reports for this view id.
        boolean viewEncrypted = SdkKeyMgmtUtil
                .isViewEncrypted(listPublicKeysRecipients);

        byte[] dataBytes = null;

        // The table is converted and encrypted before the template, so a template failure below
        // can still cancel the push.
        byte[] tmpBytes = getSssBytes(table);

        if (!viewEncrypted) {
            DataEncrypt de = new DataEncrypt(viewEncrypted, null, tmpBytes);
            dataBytes = de.toString().getBytes();
        } else {
            try {
                dataBytes = SdkKeyMgmtUtil.encrypt(tmpBytes,
                        listPublicKeysRecipients, viewEncrypted);
            } catch (Exception e) {
                log.error("Problem with encryption. ", e);
            }
        }

        // check if excel file passed
        if (excelTemplate != null) {
            // As in create, a missing template file is skipped without error and the push goes
            // ahead without a template blob.
            byte[] templateBytes = null;

            File excelTemplateFile = new File(excelTemplate);

            if (excelTemplateFile.exists()) {
                // read excel
                tmpBytes = readFile(excelTemplateFile);

                if (!viewEncrypted) {
                    DataEncrypt de = new DataEncrypt(viewEncrypted, null,
                            tmpBytes);
                    templateBytes = de.toString().getBytes();
                } else {
                    try {
                        templateBytes = SdkKeyMgmtUtil.encrypt(tmpBytes,
                                listPublicKeysRecipients, viewEncrypted);
                    } catch (Exception e) {
                        log.error("Problem with encryption. ", e);
                    }
                }
                // a template that could not be read or encrypted stops the update as the data does
                if (tmpBytes == null || templateBytes == null) {
                    dataBytes = null;
                }

                FileBlob optionalFile = new FileBlob("template", seqNum,
                        templateBytes, FileType.OPTIONAL);
                optFileList.add(optionalFile);
            }
        }

        // dataBytes may be null here; the push below is then skipped, so this blob is never sent.
        FileBlob dataFile = new FileBlob(null, seqNum, dataBytes,
                FileType.FULL);

        // set needed var for view server push
        pushRequest.setId(viewDescriptor.getViewId());
        // The owner is this session's user id, not the view's recorded owner.
        pushRequest.setOwner(ar.getUserId());
        pushRequest.setViewServer(viewDescriptor.getViewServer());
        pushRequest.setOptionalFileList(optFileList);

        PushResponse pushResponse = null;

        List<FileBlob> dataFileList = new LinkedList<FileBlob>();
        dataFileList.add(dataFile);
        pushRequest.setFileList(dataFileList);

        // Nothing is pushed when the data or the template could not be read or encrypted; that,
        // like a push with no answer, gives NOT_OK.
        if (dataBytes != null) {
            // This overload of push also receives the view id, which updates an existing view
            // rather than creating one.
            pushResponse = ViewServerUtil.push(pushRequest.getId(), pushRequest,
                    username, password, token);
        }
        // A synthetic NOT_OK reply with the message "view not pushed" gives the skipped push and
        // the unanswered push the same result.
        if (pushResponse == null) {
            pushResponse = new PushResponse(null);
            pushResponse.setStatusCodeEnum(StatusCode.NOT_OK);
            pushResponse.setMessage("view not pushed");
        }

        // Whatever the status, the server's next number replaces seqNum, so an OK result and the
        // map both hold the number after the one just pushed.
        if (pushResponse.getNextSeqNumAvailable() != null) {
            seqNum = pushResponse.getNextSeqNumAvailable();
            dataFileList.clear();
            dataFile = new FileBlob(null, seqNum, dataBytes,
                    FileType.FULL);
            dataFileList.add(dataFile);
        }

        // Only OK updates the map and sends updateViewEvent, with tagged set to false and no
        // timestamp.
        if (pushResponse.getStatusCode()==StatusCode.OK.getValue()) {
            v = new ViewDescriptor(pushResponse.getViewId(),
                    pushRequest.getViewServer(), StatusCode.OK,
                    StatusCode.getMap().get(StatusCode.OK), seqNum);

            // update map
            mapIdNextAvailableSeqNum.put(pushResponse.getViewId(), seqNum);

            // trigger updateViewEvent on the orchestrator
            UpdateEvent obj = new UpdateEvent(pushResponse.getViewId(),
                    pushRequest.getViewServer(), viewEncrypted, false, null);

            OrchestratorEventUtil.updateViewEvent(orchestratorServer, username,
                    password, token, obj);
        }
        else if (pushResponse.getStatusCode()==StatusCode.WRONG_NEXT_NUMBER.getValue()) {
            // WRONG_NEXT_NUMBER returns a descriptor built with the number the server expects, and
            // no event is sent.
            v = new ViewDescriptor(pushResponse.getViewId(),
                    pushRequest.getViewServer(), StatusCode.WRONG_NEXT_NUMBER,
                    StatusCode.getMap().get(StatusCode.WRONG_NEXT_NUMBER)+" - "+pushResponse.getMessage(), pushResponse.getNextSeqNumAvailable());            
        }
        else {
            // Every other status, including the synthetic "view not pushed", becomes NOT_OK with
            // the server message appended.
            v = new ViewDescriptor(pushResponse.getViewId(),
                    pushRequest.getViewServer(), StatusCode.NOT_OK,
                    StatusCode.getMap().get(StatusCode.NOT_OK)+" - "+pushResponse.getMessage(), pushResponse.getNextSeqNumAvailable());            
        }

        return v;

    }

	/**
	 * The public overloads differ only in defaults: a missing timestamp becomes null and a missing
	 * forceLock becomes false.
	 */
	public ViewDescriptor updateView(ViewDescriptor viewDescriptor, String[][] table, String excelTemplate, boolean encrypt, boolean tagged, Timestamp ts) {
        return updateViewInternal(viewDescriptor,table,excelTemplate,encrypt,tagged,ts,false);
    }

	public ViewDescriptor updateView(ViewDescriptor viewDescriptor, String[][] table, String excelTemplate, boolean encrypt, boolean tagged) {
		return updateViewInternal(viewDescriptor,table,excelTemplate,encrypt,tagged,null,false);
	}

	/**
	 * forceLock matters only for COEDIT views, where it takes the sharing lock without checking
	 * whether it is free.
	 */
	public ViewDescriptor updateView(ViewDescriptor viewDescriptor, String[][] table, String excelTemplate, boolean encrypt, boolean tagged, Timestamp ts, boolean forceLock) {
		return updateViewInternal(viewDescriptor,table,excelTemplate,encrypt,tagged,ts,forceLock);
	}

	public ViewDescriptor updateView(ViewDescriptor viewDescriptor, String[][] table, String excelTemplate, boolean encrypt, boolean tagged, boolean forceLock) {
		return updateViewInternal(viewDescriptor,table,excelTemplate,encrypt,tagged,null,forceLock);
	}

	/**
	 * Chooses a sequence number, fills in the view's type from orchestrator metadata if it is
	 * missing, and for COEDIT locks the sharing and raises the number. It then encrypts only when
	 * encrypt is true, pushes, reports the result, and releases the COEDIT lock on every path
	 * after the lock.
	 */
	private ViewDescriptor updateViewInternal(ViewDescriptor viewDescriptor, String[][] table, String excelTemplate, boolean encrypt, boolean tagged, Timestamp ts, Boolean forceLock) {
		ViewDescriptor v = null;
		byte[] templateBytes;
		List<FileBlob> optFileList = new LinkedList<FileBlob>(); 
		Long seqNum = null;
		// The same precedence as the three-argument updateView: the descriptor's number, then the
		// map, then 1.
		if (viewDescriptor.getNextAvailableSequenceNumber() == null) {
			seqNum = mapIdNextAvailableSeqNum.get(viewDescriptor.getViewId());
			if (seqNum == null) { 
				seqNum = 1L;
			}
		}
		else {
			seqNum = viewDescriptor.getNextAvailableSequenceNumber();
		}
		// When the type is unknown, it is read from the view's metadata and stored on the caller's
		// descriptor, so a later call with the same descriptor skips this lookup.
		if (viewDescriptor != null && viewDescriptor.getExcelType() == null) {
			ViewObj viewObj = OrchestratorViewsMgmtUtil.getView(username, password, token, viewDescriptor.getViewId(), viewDescriptor.getViewServer());
			if (viewObj!= null && viewObj.getMetadata()!=null) {
				Gson g = new Gson();
				Metadata metadata = g.fromJson(viewObj.getMetadata(), Metadata.class);
				// ExcelType.valueOf throws IllegalArgumentException if the metadata names a type
				// that is not in the enum.
				viewDescriptor.setExcelType(ExcelType.valueOf(metadata.getExcelType()));
			}
		}
		ViewSharing viewSharing = null;
		// Only COEDIT views take part in locking and the sequence-number alignment across shared
		// views.
		if(viewDescriptor.getExcelType() == ExcelType.COEDIT){
			// gets sharing id from view id
			Sharing obj = new Sharing(viewDescriptor.getViewId(), viewDescriptor.getViewServer(), null, null);
			// The sharing is looked up from the view id and server, and its id and server name the
			// lock.
			Sharing sharing = OrchestratorViewsMgmtUtil.getSharing(username, password, token, obj);
			viewSharing = new ViewSharing(sharing.getSharing_id(), sharing.getSharing_view_server(), this.ar.getUserId(), null, null);

			// lock recipients views if free
			if(forceLock){
				// The force-lock reply is not checked, so the update always goes on.
				OrchestratorLockSharingUtil.forceLock(username, password, token, viewSharing);
			}else {
				// The lock reply is the status as a string: "200" continues, and anything else
				// ends the update before any push.
				String response = OrchestratorLockSharingUtil.lock(username, password, token, viewSharing);
				// 200 = ok, otherwise error code
				if(!response.equals("200")){
					LinkedList<String> messages = new LinkedList<>();
					StatusCode statusCode = null;
					try {
						// A numeric reply such as "423" becomes StatusCode.lookup(423) and its
						// standard message.
						int result = Integer.parseInt(response);
						statusCode = StatusCode.lookup(result);
						messages.add(StatusCode.getMap().get(statusCode));
					}catch(Exception e){
						// A reply that is not a number becomes SC_CONFLICT, with the raw reply
						// appended to the message.
						statusCode = StatusCode.SC_CONFLICT;
						messages.add(StatusCode.getMap().get(statusCode) + response);
					}
					// Returning here skips the unlock at the end, which matches the lock not
					// having been taken.
					return new ViewDescriptor(messages, statusCode);
				}
			}

			// search max sequence number for recipients views
			Long maxSeqNum = Long.MIN_VALUE;
			// The highest sequence number among all views in the sharing replaces seqNum only when
			// it is larger. For example, seqNum 3 with shared views at 5 and 7 gives 7; with no
			// shared views, seqNum stays unchanged because the maximum stays at Long.MIN_VALUE.
			SharingObj sharingObj = OrchestratorViewsMgmtUtil.getSharingObject(username, password, token, sharing);
			for(ViewSharingObj viewSharingObj : sharingObj.getSharingViewsObj()){
				ViewSharing curViewSharing = viewSharingObj.getViewSharing();
				Long curSeqNum = ViewServerUtil.getSeqNumber(username, password, token, curViewSharing.getView_id(), curViewSharing.getView_server());
				if(curSeqNum > maxSeqNum){
					maxSeqNum = curSeqNum;
				}
			}
			if(maxSeqNum > seqNum){
				seqNum = maxSeqNum;
			}
		}
		
		PushRequest pushRequest = new PushRequest();
		boolean viewEncrypted = false;
		List<PublicKeyWs> listPublicKeysRecipients = null;
		// When encrypt is false, no keys are fetched and the data is sent unencrypted whatever
		// keys the view has.
		if (encrypt) {
			listPublicKeysRecipients = OrchestratorKeyMgmtUtil.getPublicKeys(username, password, token, 
							viewDescriptor.getViewId(), viewDescriptor.getViewServer());
			viewEncrypted = SdkKeyMgmtUtil.isViewEncrypted(listPublicKeysRecipients);
		}

		byte[] dataBytes = null;
		byte[] tmpBytes;
		tmpBytes = getSssBytes(table);
		// The data is prepared before the template so that a template failure can null it and
		// cancel the push.
		if (!viewEncrypted) {
			DataEncrypt de = new DataEncrypt (viewEncrypted, null, tmpBytes , SymmetricAlgorithm.NONE);
			dataBytes=de.toString().getBytes();		
		}else
			try {
				dataBytes = SdkKeyMgmtUtil.encrypt(tmpBytes, listPublicKeysRecipients, viewEncrypted);
			} catch (Exception e) {
				log.error("Problem with encryption. ", e);
			}
		
		if (excelTemplate != null) { // template provided
			templateBytes = null;
			File excelTemplateFile = new File(excelTemplate);
			// A missing template file is skipped without error, as in create.
			if (excelTemplateFile.exists()) {
				tmpBytes = readFile(excelTemplateFile);
				if (!viewEncrypted) {
					DataEncrypt de = new DataEncrypt (viewEncrypted, null, tmpBytes , SymmetricAlgorithm.NONE);
					templateBytes=de.toString().getBytes();
				}else
					try {
						templateBytes = SdkKeyMgmtUtil.encrypt(tmpBytes, listPublicKeysRecipients, viewEncrypted);	
					} catch (Exception e) {
						log.error("Problem with encryption. ", e);
					}	
				// a template that could not be read or encrypted stops the update as the data does
				if (tmpBytes == null || templateBytes == null) {
					dataBytes = null;
				}
				FileBlob optionalFile = new FileBlob("template", seqNum, templateBytes, FileType.OPTIONAL); 
				optFileList.add(optionalFile); 
			}
		}

		// Both blobs carry the sequence number chosen above, which the server checks and may
		// answer with WRONG_NEXT_NUMBER.
		FileBlob dataFile = new FileBlob(null, seqNum, dataBytes, FileType.FULL); 

		pushRequest.setId(viewDescriptor.getViewId());
		pushRequest.setOwner(this.ar.getUserId());
		pushRequest.setViewServer(viewDescriptor.getViewServer());
		pushRequest.setOptionalFileList(optFileList);
		PushResponse pushResponse = null;
		List<FileBlob> dataFileList = new LinkedList<FileBlob>(); 
		dataFileList.add(dataFile);		
		pushRequest.setFileList(dataFileList);
		
		// Nothing is pushed when the data or the template could not be read or encrypted; that,
		// like a push with no answer, gives NOT_OK, and a COEDIT lock is still freed below.
		if (dataBytes != null) {
			// The push is skipped when dataBytes is null, which happens on a data encryption
			// failure or a template failure.
			pushResponse = ViewServerUtil.push(pushRequest.getId(), pushRequest, this.username, this.password, this.token);
		}
		// The synthetic reply lets the status mapping below and the COEDIT unlock run for the
		// skipped push as well.
		if (pushResponse == null) {
			pushResponse = new PushResponse(null);
			pushResponse.setStatusCodeEnum(StatusCode.NOT_OK);
			pushResponse.setMessage("view not pushed");
		}
		// The server's next number becomes seqNum, so an OK descriptor and the map hold it; for
		// example, a push at 4 answered with 5 stores 5.
		if (pushResponse.getNextSeqNumAvailable() != null)
		{
			seqNum = pushResponse.getNextSeqNumAvailable();
			dataFileList.clear();
			dataFile = new FileBlob(null, seqNum, dataBytes, FileType.FULL); 
			dataFileList.add(dataFile);
		}
		// OK stores the new number and sends the update event, which, unlike the three-argument
		// updateView, carries the caller's tagged flag and timestamp.
		if (pushResponse.getStatusCode().intValue() == StatusCode.OK.getValue()) {
			v = new ViewDescriptor (pushResponse.getViewId(), pushRequest.getViewServer(), 
					StatusCode.OK, StatusCode.getMap().get(StatusCode.OK),
					seqNum);
			mapIdNextAvailableSeqNum.put(pushResponse.getViewId(), seqNum);

			UpdateEvent obj = new UpdateEvent(pushResponse.getViewId(), pushRequest.getViewServer(), viewEncrypted, tagged, ts);
			OrchestratorEventUtil.updateViewEvent(this.orchestratorServer, this.username, this.password, this.token, obj);
		}
		else if (pushResponse.getStatusCode().intValue() == StatusCode.WRONG_NEXT_NUMBER.getValue()) {
			// WRONG_NEXT_NUMBER returns a descriptor built with the number the server expects,
			// without touching the map.
			v = new ViewDescriptor (pushResponse.getViewId(), pushRequest.getViewServer(), 
					StatusCode.WRONG_NEXT_NUMBER, StatusCode.getMap().get(StatusCode.WRONG_NEXT_NUMBER) + " - " + pushResponse.getMessage(),
					pushResponse.getNextSeqNumAvailable());
		}
		else {
			// Any other status, including "view not pushed", becomes NOT_OK with the server
			// message.
			v = new ViewDescriptor (pushResponse.getViewId(), pushRequest.getViewServer(), 
					StatusCode.NOT_OK, StatusCode.getMap().get(StatusCode.NOT_OK) + " - " + pushResponse.getMessage(),
					pushResponse.getNextSeqNumAvailable());
		}
		// The unlock runs after OK, WRONG_NEXT_NUMBER and NOT_OK alike, so a COEDIT sharing is not
		// left locked by a failed push.
		if(viewDescriptor.getExcelType() == ExcelType.COEDIT) {
			OrchestratorLockSharingUtil.unlock(username, password, token, viewSharing);
		}
		return v;
	}

	/**
	 * Wraps one view in a list for deleteViews, so a single failure comes back as GENERIC_ERROR
	 * with one message.
	 */
	public ViewDescriptor deleteView(String viewId, String viewServer) {
		ViewDescriptor viewDescriptor = null;
		ViewObj v = new ViewObj(viewId, viewServer);
		List<ViewObj> l = new ArrayList<ViewObj>();
		l.add(v);
		viewDescriptor = this.deleteViews(l);
		return viewDescriptor;
	}

	/**
	 * Deletes the view's history through the history server fetched at construction.
	 */
	public ViewDescriptor deleteHistoryView(String viewId, String viewServer) {
		ViewDescriptor viewDescriptor = null;
		ViewObj v = new ViewObj(viewId, viewServer);
		viewDescriptor = this.deleteHisotryViews(v);
		return viewDescriptor;
	}
	
	/**
	 * Sends every view in one orchestrator request and reports OK only if nothing failed.
	 */
	public ViewDescriptor deleteViews(List<ViewObj> listView) {
		ViewDescriptor viewDescriptor = null;
		boolean correct = false;
		DeleteViewResponse deleteViewResponse = OrchestratorViewsMgmtUtil.deleteViewsPrivate(this.username, this.password, this.token, listView);
		// Any non-empty failed list makes the whole call GENERIC_ERROR, even when some views were
		// deleted.
		if(deleteViewResponse.failedList.length == 0) {
			correct = true;
		}
		
		LinkedList<String> messages = new LinkedList<String>();
		if(correct) {
			messages.add("deleteViews: Success");
			viewDescriptor = new ViewDescriptor(messages, StatusCode.OK);
		}else{
			for(int i = 0; i < deleteViewResponse.failedList.length; i++){
				// Each message names the failure and the view id and server it belongs to, so the
				// caller can tell which views remain.
				messages.add(deleteViewResponse.failedList[i].message + " - " + "ViewId: " + deleteViewResponse.failedList[i].request.id + ", ViewServer: " + deleteViewResponse.failedList[i].request.viewServer);
			}
			viewDescriptor = new ViewDescriptor(messages, StatusCode.GENERIC_ERROR);
		}
		
		return viewDescriptor;
	}


	/**
	 * Maps the history server's HTTP reply to a StatusCode with a fixed message.
	 */
	public ViewDescriptor deleteHisotryViews(ViewObj view) {
		ViewDescriptor viewDescriptor = null;
		
		LinkedList<String> messages = new LinkedList<String>();
		try {
			// The stored history server is passed as is, so a lookup that failed at construction
			// reaches HistoryUtil as null.
			Response resp = HistoryUtil.deleteHistoryView(this.historyServer, this.username, this.password, this.token, view);
			if(resp == null) {
				messages.add("deleteHisotryViews: Error");
				viewDescriptor = new ViewDescriptor(messages, StatusCode.GENERIC_ERROR);
			}else{
				// 200 gives OK, 401 gives AUTHORIZATION_ERROR and 404 gives NOT_FOUND; a null
				// reply or any other status gives GENERIC_ERROR.
				switch(resp.getStatus()) {
					case 200:
						messages.add("deleteHisotryViews: OK");
						viewDescriptor = new ViewDescriptor(messages, StatusCode.OK);
						break;
					case 401:
						messages.add("deleteHisotryViews: Unauthorized");
						viewDescriptor = new ViewDescriptor(messages, StatusCode.AUTHORIZATION_ERROR);
						break;
					case 404:
						messages.add("deleteHisotryViews: Not Found");
						viewDescriptor = new ViewDescriptor(messages, StatusCode.NOT_FOUND);
						break;
					default:
						messages.add("deleteHisotryViews: Error");
						viewDescriptor = new ViewDescriptor(messages, StatusCode.GENERIC_ERROR);
						break;
					
				}
				resp.close();
			}
		} catch (IOException e) {
			// An IOException gives NOT_OK rather than GENERIC_ERROR, so the caller can tell a
			// transport failure from a server refusal.
			messages.add("deleteHisotryViews: Error");
			viewDescriptor = new ViewDescriptor(messages, StatusCode.NOT_OK);
		}
		return viewDescriptor;
	}

	public AddressBookDescriptor getAddressBook() {
		AddressBookDescriptor addressBookDescriptor = OrchestratorContactUtil.getContactList(this.username, this.password, this.token);
		return addressBookDescriptor;
	}

	public ListViewDescriptor getOwnedView() {
		ListViewDescriptor ownedViewDescriptor = OrchestratorViewsMgmtUtil.getOwnedView(this.username, this.password, this.token);
		return ownedViewDescriptor;
	}
	public ListViewDescriptor getInboxView() {
		// The inbox call also sends the user id from login, unlike getOwnedView.
		ListViewDescriptor inboxViewDescriptor = OrchestratorViewsMgmtUtil.getInboxView(this.username, this.password, this.token, this.ar.getUserId());
		return inboxViewDescriptor;
	}
	
	public GenerateKeyDescriptor generateKey() {
		
		// Key generation is delegated with the session credentials; the descriptor comes back as
		// is.
		GenerateKeyDescriptor generateKeyDescriptor = SdkKeyMgmtUtil.generateKey(this.username, this.password, this.token);
		return generateKeyDescriptor;
	}

	/**
	 * Reads the view's values, using the template when one is given; only an OK result sends a
	 * refresh event to the orchestrator.
	 */
	public ValuesViewDescriptor getValuesView(String view_id, String view_server, String private_key, String excelTemplate) {
		ValuesViewDescriptor valuesViewDescriptor = null;
		valuesViewDescriptor = ViewServerUtil.getValues(view_id, view_server, this.username, this.password, this.token, this.ar.getUserId(), private_key, excelTemplate);
		if (valuesViewDescriptor.getStatusCode() == StatusCode.OK) {
			RefreshEvent obj = new RefreshEvent(view_id, view_server);
			OrchestratorEventUtil.refreshViewEvent(this.orchestratorServer, this.username, this.password, this.token, obj);
		}
		return valuesViewDescriptor;
	}
	
    /**
     * Unlike the overload above, this one takes no template and never sends a refresh event.
     */
    public ValuesViewDescriptor getValuesView(String view_id,
            String view_server, String private_key) {
        ValuesViewDescriptor valuesViewDescriptor = null;
        valuesViewDescriptor = ViewServerUtil.getValuesView(view_id,
                view_server, username, password, token, ar.getUserId(), private_key);
        return valuesViewDescriptor;
    }

	/**
	 * Reads the view's metadata to find its type, which decides the rights new recipients get;
	 * missing or empty metadata counts as VIEW.
	 */
	public ChangeRecipientDescriptor addRecipients (String id, String view_server, LinkedList<String> listRecipient) {
		String metadataString = OrchestratorViewsMgmtUtil.getMetadata(
				this.username, 
				this.password, 
				this.token,
				id, view_server);
		Metadata metadata = null;
		ExcelType excelType = ExcelType.VIEW;
		if (metadataString != null && !metadataString.isEmpty()) {
			Gson g = new Gson();
			metadata = g.fromJson(metadataString, Metadata.class);
			// A metadata type name that is not in ExcelType makes valueOf throw
			// IllegalArgumentException.
			excelType = ExcelType.valueOf(metadata.getExcelType());
		}
		ChangeRecipientDescriptor changeRecipientDescriptor = null;
		// The login response is passed along with the type so that the helper has the caller's
		// identity.
		changeRecipientDescriptor = OrchestratorContactUtil.addRecipients(id, view_server, listRecipient, this.username, this.password, this.token, ar, excelType);
		return changeRecipientDescriptor;
	}

	/**
	 * The same type lookup as addRecipients, used for removal.
	 */
	public ChangeRecipientDescriptor removeRecipients (String id, String view_server, LinkedList<String> listRecipient) {
		String metadataString = OrchestratorViewsMgmtUtil.getMetadata(
				this.username, 
				this.password, 
				this.token,
				id, view_server);
		Metadata metadata = null;
		ExcelType excelType = ExcelType.VIEW;
		if (metadataString != null && !metadataString.isEmpty()) {
			Gson g = new Gson();
			metadata = g.fromJson(metadataString, Metadata.class);
			excelType = ExcelType.valueOf(metadata.getExcelType());
		}
		ChangeRecipientDescriptor changeRecipientDescriptor = null;
		changeRecipientDescriptor = OrchestratorContactUtil.removeRecipients(id, view_server, listRecipient, this.username, this.password, this.token, ar, excelType);
		return changeRecipientDescriptor;
	}

    /**
     * The new account's details come from the arguments, and the request is sent with the
     * session's own credentials.
     */
    public UserDescriptor createUser(String firstname, String lastname, String userName, String passWord, String email) {
		UserDescriptor userDescriptor = null;
		userDescriptor = OrchestratorContactUtil.createUser(firstname, lastname, userName, passWord, email, this.username, this.password, this.token);
		return userDescriptor;
	}
	
	/**
	 * Username and Password name the account to change; the lowercase fields are this session's
	 * credentials, used to authorise the change.
	 */
	public UserDescriptor updateUserPassword(String Username, String Password) {
		UserDescriptor userDescriptor = null;
		userDescriptor = OrchestratorContactUtil.updateUserPassword(Username, Password, this.username, this.password, this.token);
		return userDescriptor;
	}
	
	/**
	 * Subscribes using the id and server held in the descriptor.
	 */
	public void subscribeNotificationView(ViewDescriptor viewDescriptor, NotificationCallback notificationCallback){
		this.subscribeNotificationView(viewDescriptor.getViewId(), viewDescriptor.getViewServer(), notificationCallback);
	}


	public void subscribeNotificationView(UserView userView, NotificationCallback notificationCallback){
		this.subscribeNotificationView(userView.getView_id(), userView.getView_server(), notificationCallback);
	}

	/**
	 * Creates and starts one notification thread on the first call, with the session credentials
	 * and user id; later calls only add a subscription to it.
	 */
	public void subscribeNotificationView(String id, String viewServer, NotificationCallback notificationCallback){
		if(this.notificationThread == null){
			this.notificationThread = new NotificationThread(this.orchestratorServer, this.username, this.password, this.token, this.ar.getUserId(), log);
			this.notificationThread.start();
		}
		ViewObj viewObj = new ViewObj(id, viewServer);
		// Each subscription pairs a view id and server with its callback on the shared thread.
		this.notificationThread.addViewSubscription(viewObj, notificationCallback);
	}

	public void unsubscribeNotificationView(ViewDescriptor viewDescriptor){
		this.unsubscribeNotificationView(viewDescriptor.getViewId(), viewDescriptor.getViewServer());
	}

	public void unsubscribeNotificationView(UserView userView){
		this.unsubscribeNotificationView(userView.getView_id(), userView.getView_server());
	}

	/**
	 * Needs an earlier subscribeNotificationView, because notificationThread is created only
	 * there.
	 */
	public void unsubscribeNotificationView(String viewId, String viewServer){
		ViewObj viewObj = new ViewObj(viewId, viewServer);
		this.notificationThread.removeViewSubscription(viewObj);
	}
}
