package net.syvara.sdk;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.net.ssl.SSLContext;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import net.syvara.sdk.authentication.model.AuthenticationResponse;
import net.syvara.sdk.model.AddressBookDescriptor;
import net.syvara.sdk.model.ChangeRecipientDescriptor;
import net.syvara.sdk.model.DataEncrypt;
import net.syvara.sdk.model.DeleteViewResponse;
import net.syvara.sdk.model.GenerateKeyDescriptor;
import net.syvara.sdk.model.ListViewDescriptor;
import net.syvara.sdk.model.SdkKeyMgmtUtil;
import net.syvara.sdk.model.UserDescriptor;
import net.syvara.sdk.model.ValuesViewDescriptor;
import net.syvara.sdk.model.ViewDescriptor;
import net.syvara.sdk.orchestrator.OrchestratorContactUtil;
import net.syvara.sdk.orchestrator.OrchestratorEventUtil;
import net.syvara.sdk.orchestrator.OrchestratorKeyMgmtUtil;
import net.syvara.sdk.orchestrator.OrchestratorViewsMgmtUtil;
import net.syvara.sdk.orchestrator.model.ClientType;
import net.syvara.sdk.orchestrator.model.ExcelType;
import net.syvara.sdk.orchestrator.model.GenericResponse;
import net.syvara.sdk.orchestrator.model.Metadata;
import net.syvara.sdk.orchestrator.model.OrchestratorNewViewRequest;
import net.syvara.sdk.orchestrator.model.PublicKeyWs;
import net.syvara.sdk.orchestrator.model.PublishRequest;
import net.syvara.sdk.orchestrator.model.UpdateEvent;
import net.syvara.sdk.orchestrator.model.UserPermissionWs;
import net.syvara.sdk.orchestrator.model.ViewCategory;
import net.syvara.sdk.orchestrator.model.ViewObj;
import net.syvara.sdk.orchestrator.model.ViewPermissionType;
import net.syvara.sdk.orchestrator.model.ViewServer;
import net.syvara.sdk.orchestrator.model.ViewState;
import net.syvara.sdk.viewserver.ViewServerUtil;
import net.syvara.sdk.viewserver.model.FileBlob;
import net.syvara.sdk.viewserver.model.FileType;
import net.syvara.sdk.viewserver.model.PushRequest;
import net.syvara.sdk.viewserver.model.PushResponse;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.glassfish.jersey.SslConfigurator;

/**
 * Client entry point. Each instance logs in once, keeps the credentials for every later call, and
 * remembers per view the next sequence number the view server expects.
 */
public class Sdk {
    /**
     * Shared by all instances; set up by the first constructor call only, so later instances do
     * not add a second console appender.
     */
    static Logger log = null;
    private SSLContext ssl = null;
    private Client client = null;
    private String username = "";
    private String password = "";
    private String orchestratorServer;
    private AuthenticationResponse ar;
    // Map to store the next available sequence number for a view
    private Map<String, Long> mapIdNextAvailableSeqNum;
    private ViewServer viewServer;

    /**
     * Logs in, then asks the orchestrator for the view server host. Any login failure is rethrown
     * as a plain Exception carrying the original message, so no half-built instance is returned.
     */
    public Sdk(String orchestratorServer, String username, String password)
            throws Exception {
        // init logger
        if (log == null) {
            initLogger();
        }
        // configure https with the default trust managers
        try {
            // The first context is built with null key and trust managers, which makes SSLContext
            // use the platform defaults. If that fails, the Jersey default context is used
            // instead.
            ssl = SSLContext.getInstance("SSL");
            ssl.init(null, null,
                    new java.security.SecureRandom());
            client = ClientBuilder.newBuilder().sslContext(ssl).build();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            log.error(
                    "Exception occured trying to configure https and disable ssl enforcing. Fallback to https with ssl enforce.",
                    e);
            // fallback to https with ssl enforce
            ssl = SslConfigurator.newInstance().createSSLContext();
            client = ClientBuilder.newBuilder().sslContext(ssl).build();
        }
        // start login
        AuthenticationResponse ar = null;
        try {
            // Login runs with the client built above. getViewServer later replaces both ssl and
            // client.
            ar = login(orchestratorServer, username, password);
        } catch (Exception e) {
            log.error("Failed to init SDK - check login info and retry. ", e);
            throw new Exception(
                    "Failed to init SDK - check login info and retry. "
                            + e.getMessage());
        }

        // These fields must be set before getViewServer runs, because that call reads
        // orchestratorServer, username and password from the instance.
        this.orchestratorServer = orchestratorServer;
        this.username = username;
        this.password = password;

        // create Map object
        this.mapIdNextAvailableSeqNum = new TreeMap<>();

        // get the view server
        viewServer = getViewServer();

        // set ar
        this.ar = ar;

        // set orchestrator server to each util helper class
        OrchestratorKeyMgmtUtil.orchestratorServer = orchestratorServer;
        // These are static fields, so the most recently built Sdk decides the server for every
        // instance in the JVM.
        OrchestratorViewsMgmtUtil.orchestratorServer = orchestratorServer;
        OrchestratorContactUtil.orchestratorServer = orchestratorServer;
    }

    /**
     * Only an HTTP 200 counts as a successful login. Any other status throws. A 200 whose body is
     * not valid JSON logs the error and rethrows the JsonSyntaxException.
     */
    private AuthenticationResponse login(String orchestratorServer,
            String username, String password) throws Exception {
        AuthenticationResponse ar = null;
        Form form = new Form();
        form.param("action", "loginFromAddin");
        Response response = client.target(orchestratorServer)
                .path("/orchestrator/login").request("text/plain")
                .header("X-Username", username).header("X-Password", password)
                .header("X-ENDPOINT", "SDK")
                .post(Entity.entity(form,
                        MediaType.APPLICATION_FORM_URLENCODED_TYPE),
                        Response.class);
        if (response.getStatus() == 200) {
            Gson gson = new Gson();
            try {
                ar = gson.fromJson(response.readEntity(String.class),
                        AuthenticationResponse.class);
            } catch (JsonSyntaxException e) {
                log.error(e);
                throw e;
            }
        } else {
            throw new Exception("unable to login.");
        }
        return ar;
    }

    /**
     * Prints to the console at DEBUG and above, with date, level, caller location and message on
     * each line.
     */
    private static void initLogger() {
        ConsoleAppender console = new ConsoleAppender(); // create appender
        // configure the appender
        String PATTERN = "%d{dd MMM yyyy HH:mm:ss} %5p %l %m%n";
        console.setLayout(new PatternLayout(PATTERN));
        console.setThreshold(Level.DEBUG);
        console.activateOptions();
        // add appender to the Sdk logger
        Logger.getLogger(Sdk.class.getName()).addAppender(console);
        log = Logger.getLogger(Sdk.class.getName());
    }

    /**
     * Rebuilds the client with Jersey's default SSL configuration, and every later request reuses
     * that client. Returns null on a non-200 status or when the JSON cannot be mapped, so callers
     * that use the result later need a non-null value here.
     */
    protected ViewServer getViewServer() {
        ViewServer v = null;
        String getViewServerPath = "/orchestrator/viewserver";
        // switch to the default SSL configuration
        ssl = SslConfigurator.newInstance().createSSLContext();
        client = ClientBuilder.newBuilder().sslContext(ssl).build();
        Response response = client.target(orchestratorServer)
                .path(getViewServerPath).request("text/plain")
                .header("X-Username", username).header("X-Password", password)
                .header("X-ENDPOINT", "SDK").get(Response.class);

        if (response.getStatus() == 200) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                v = mapper.readValue(response.readEntity(String.class),
                        ViewServer.class);
            } catch (IOException e) {
                log.error("Error in jackson readValue", e);
            }
        }

        return v;
    }

    /**
     * Returns null if the file does not exist or cannot be read. The whole file is read into one
     * array sized from its length.
     */
    private byte[] readFile(File file) {
        byte[] bytes = null;
        if (file.exists()) {
            try {
                RandomAccessFile randomAccessFile = new RandomAccessFile(
                        file.getAbsoluteFile(), "r");
                bytes = new byte[(int) randomAccessFile.length()];
                randomAccessFile.read(bytes);
                randomAccessFile.close();
            } catch (IOException e) {
                log.error(e);
            }
        }
        return bytes;
    }

    /**
     * Serialises the table as text, using ASCII 31 between cells and ASCII 30 between rows. For
     * example, {{"a","b"},{"c","d"}} becomes a,31,b,30,c,31,d. The column count comes from the
     * first row only: extra cells in later rows are ignored, and a shorter later row throws
     * ArrayIndexOutOfBoundsException. An empty table gives an empty array, and a null cell is
     * written as the text "null".
     */
    private byte[] getSssBytes(String[][] table) {
        final char colSep = (char) 31; // point 31 of ASCII table
        final char rowSep = (char) 30; // point 30 of ASCII table
        final StringBuilder sb = new StringBuilder();
        byte[] bytes = null;
        int rows = table.length;
        int cols = 0; // safe default
        if (rows >= 1) {
            cols = table[0].length;
        }

        for (int i = 0; i < rows; i++) {
            if (i > 0) {
                sb.append(rowSep);
            }
            for (int j = 0; j < cols; j++) {
                if (j > 0) {
                    sb.append(colSep);
                }
                sb.append(table[i][j]);
            }
        }

        // Encoded with the platform default charset.
        bytes = sb.toString().getBytes();

        return bytes;
    }

    /**
     * Succeeds only when the orchestrator reports exactly one completed item. Otherwise every
     * failed entry becomes a message and the status is GENERIC_ERROR.
     */
    public ViewDescriptor publishPublicView(String id, String view_server,
            String description, String comment) {
        ViewDescriptor viewDescriptor = null;

        Boolean result = false;

        PublishRequest publishRequest = new PublishRequest(id, view_server,
                description, comment);
        GenericResponse genericResponse = new GenericResponse();
        OrchestratorViewsMgmtUtil.publishView(username, password,
                publishRequest, genericResponse);

        if (genericResponse.getCompletedList().size() == 1) {
            result = true;
        }

        LinkedList<String> messages = new LinkedList<String>();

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
        }

        return viewDescriptor;
    }

    /**
     * A null rows or cols value is passed on as -1 for both, so the metadata never holds a
     * half-specified size.
     */
    public ViewDescriptor createPublicView(String description, String[][] table,
            String excelTemplate, boolean isTable, boolean hasHeaders,
            Integer rows, Integer cols) throws FileNotFoundException {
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
     * The recipients set is changed by the call: the caller's own e-mail is added to it.
     */
    public ViewDescriptor createPrivateView(String description,
            Set<String> recipients, String[][] table, String excelTemplate,
            boolean isTable, boolean hasHeaders, Integer rows, Integer cols)
            throws FileNotFoundException {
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
     * Shared by the public and private create paths. It pushes the data, plus the template if one
     * is given, to the view server with up to five attempts. It then records the next sequence
     * number and tells the orchestrator about the new view. The orchestrator is told only when the
     * push returns OK.
     */
    private ViewDescriptor createView(String description,
            Set<String> recipients, String[][] table, String excelTemplate,
            boolean isTable, boolean hasHeaders, ExcelType excelType,
            ViewState state, ViewCategory category, int rows, int cols)
            throws FileNotFoundException {

        Long seqNum = 1L;
        List<FileBlob> optFileList = new LinkedList<FileBlob>();

        // Adds the owner to the caller's set, so the owner's key is included when the key lookup
        // below runs for that set.
        if (recipients != null) {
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
            listPublicKeysRecipients = OrchestratorKeyMgmtUtil
                    .getPublicKeys(username, password, recipients);
            // With no key lookup (open data or public views), viewEncrypted stays false and the
            // bytes are sent wrapped in a plain DataEncrypt.
            viewEncrypted = SdkKeyMgmtUtil.isViewEncrypted(listPublicKeysRecipients);
        }

        // if there is an excel template we must read it and use it
        if (excelTemplate != null) {
            byte[] templateBytes = null;
            File excelTemplateFile = new File(excelTemplate);
            // A template path that does not exist is skipped silently, and no optional file is
            // sent.
            if (excelTemplateFile.exists()) {
                byte[] tmpBytes = readFile(excelTemplateFile);

                if (!viewEncrypted) {
                    DataEncrypt de = new DataEncrypt(viewEncrypted, null,
                            tmpBytes);
                    templateBytes = de.toString().getBytes();
                } else {
                    try {
                        templateBytes = SdkKeyMgmtUtil.encrypt(tmpBytes,
                                listPublicKeysRecipients, viewEncrypted);
                    } catch (Exception e) {
                        // On encryption failure templateBytes stays null, and the optional file is
                        // still added with null content.
                        log.error("Problem with encryption. ", e);
                    }
                }
                FileBlob optionalFile = new FileBlob("template", seqNum,
                        templateBytes, FileType.OPTIONAL);
                optFileList.add(optionalFile);
            }
        }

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
                // On encryption failure dataBytes stays null, and the Metadata below records that
                // through its dataBytes != null flag.
                log.error("Problem with encryption. ", e);
            }
        }

        // Both files start with sequence number 1 for a new view.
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
        // Drops an equal entry for the creator, if any, then appends the creator with
        // PUSH_AND_PULL. The creator is therefore always the last entry in the list.
        users.remove(creator);
        users.add(creator);
        pushRequest.setUsersPermission(users);

        PushResponse pushResponse = null;

        // Counts push attempts. The loop stops after the fifth attempt, or earlier on a status of
        // 200.
        int retryExceeded = 0;

        while (pushResponse == null || pushResponse.getStatusCode() != 200) {
            // after 5 retry exit inf loop and return error view descriptor
            if (retryExceeded >= 5) {
                break;
            }

            pushResponse = ViewServerUtil.push(pushRequest, username, password);

            if (retryExceeded > 0) {
                log.info("Try " + retryExceeded + " - pushResponse: "
                        + pushResponse);
            }

            if (pushResponse != null) {
                // Keeps seqNum in step with the server's next available number. That value is what
                // the descriptor and the map record after the loop.
                seqNum = pushResponse.getNextSeqNumAvailable();

                dataFile = new FileBlob(null, seqNum, dataBytes,
                        FileType.FULL);
            }

            retryExceeded++;
        }

        ViewDescriptor v = null;

        // Dereferences pushResponse; this needs at least one non-null push result.
        if (pushResponse.getStatusCode()==net.syvara.sdk.viewserver.model.StatusCode.StatusCodeEnum.OK.getValue()) {
            v = new ViewDescriptor(pushResponse.getViewId(),
                    viewServer.getHostname(), StatusCode.OK,
                    StatusCode.getMap().get(StatusCode.OK), seqNum);
    
            // update map
            mapIdNextAvailableSeqNum.put(pushResponse.getViewId(), seqNum);
    
            // create metadata object
            Metadata m = null;
            m = new Metadata(isTable, hasHeaders, rows, cols,
                    excelTemplate != null, dataBytes != null, excelType);
    
            // trigger newViewEvent on the orchestrator
            HashSet<UserPermissionWs> userPermissions = new HashSet<>(pushRequest.getUsersPermission());
            OrchestratorNewViewRequest obj = new OrchestratorNewViewRequest(
                    pushResponse.getViewId(), ar.getUserId(), description,
                    userPermissions, viewServer.getHostname(), false,
                    ClientType.EXCEL.getVal(), m.toString(), viewEncrypted,
                    viewState.getVal(), viewCategory.getVal());
    
            OrchestratorEventUtil.newViewEvent(orchestratorServer, username,
                    password, obj);
        }
        else {
            v = new ViewDescriptor(pushResponse.getViewId(),
                    viewServer.getHostname(), StatusCode.NOT_OK,
                    StatusCode.getMap().get(StatusCode.NOT_OK)+" - "+pushResponse.getMessage(), pushResponse.getNextSeqNumAvailable());            
        }

        return v;
    }

    /**
     * Picks the sequence number in this order: the number in the descriptor, then the one
     * remembered in the map for this view ID, then 1. The update makes one push attempt only, with
     * no retry.
     */
    public ViewDescriptor updateView(ViewDescriptor viewDescriptor,
            String[][] table, String excelTemplate) {

        ViewDescriptor v = null;

        List<FileBlob> optFileList = new LinkedList<FileBlob>();

        Long seqNum = null;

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
                .getPublicKeys(username, password, viewDescriptor.getViewId(),
                        viewDescriptor.getViewServer());

        boolean viewEncrypted = SdkKeyMgmtUtil
                .isViewEncrypted(listPublicKeysRecipients);

        byte[] dataBytes = null;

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

                FileBlob optionalFile = new FileBlob("template", seqNum,
                        templateBytes, FileType.OPTIONAL);
                optFileList.add(optionalFile);
            }
        }

        FileBlob dataFile = new FileBlob(null, seqNum, dataBytes,
                FileType.FULL);

        // set needed var for view server push
        pushRequest.setId(viewDescriptor.getViewId());
        pushRequest.setOwner(ar.getUserId());
        pushRequest.setViewServer(viewDescriptor.getViewServer());
        pushRequest.setOptionalFileList(optFileList);

        PushResponse pushResponse = null;

        List<FileBlob> dataFileList = new LinkedList<FileBlob>();
        dataFileList.add(dataFile);
        pushRequest.setFileList(dataFileList);

        pushResponse = ViewServerUtil.push(pushRequest.getId(), pushRequest,
                username, password);

        // Picks up the server's next number whenever one is returned, including on failure. That
        // number is what the caller should pass to the next update.
        if (pushResponse.getNextSeqNumAvailable() != null) {
            seqNum = pushResponse.getNextSeqNumAvailable();
            dataFileList.clear();
            dataFile = new FileBlob(null, seqNum, dataBytes,
                    FileType.FULL);
            dataFileList.add(dataFile);
        }

        if (pushResponse.getStatusCode()==net.syvara.sdk.viewserver.model.StatusCode.StatusCodeEnum.OK.getValue()) {
            v = new ViewDescriptor(pushResponse.getViewId(),
                    pushRequest.getViewServer(), StatusCode.OK,
                    StatusCode.getMap().get(StatusCode.OK), seqNum);

            // update map
            mapIdNextAvailableSeqNum.put(pushResponse.getViewId(), seqNum);

            // trigger updateViewEvent on the orchestrator
            UpdateEvent obj = new UpdateEvent(pushResponse.getViewId(),
                    pushRequest.getViewServer(), viewEncrypted);

            OrchestratorEventUtil.updateViewEvent(orchestratorServer, username,
                    password, obj);
        }
        else if (pushResponse.getStatusCode()==StatusCode.WRONG_NEXT_NUMBER.getValue()) {
            v = new ViewDescriptor(pushResponse.getViewId(),
                    pushRequest.getViewServer(), StatusCode.WRONG_NEXT_NUMBER,
                    StatusCode.getMap().get(StatusCode.WRONG_NEXT_NUMBER)+" - "+pushResponse.getMessage(), pushResponse.getNextSeqNumAvailable());            
        }
        else {
            v = new ViewDescriptor(pushResponse.getViewId(),
                    pushRequest.getViewServer(), StatusCode.NOT_OK,
                    StatusCode.getMap().get(StatusCode.NOT_OK)+" - "+pushResponse.getMessage(), pushResponse.getNextSeqNumAvailable());            
        }

        return v;

    }

    /**
     * Convenience wrapper that deletes a single view through the batch call.
     */
    public ViewDescriptor deleteView(String viewId, String viewServer) {
        ViewDescriptor viewDescriptor = null;

        ViewObj v = new ViewObj(viewId, viewServer);
        List<ViewObj> l = new ArrayList<ViewObj>();
        l.add(v);
        viewDescriptor = deleteViews(l);

        return viewDescriptor;
    }

    /**
     * Reports success only when the failed list is empty. Each failure message names the view ID
     * and view server of the failed request.
     */
    public ViewDescriptor deleteViews(List<ViewObj> listView) {
        ViewDescriptor viewDescriptor = null;

        boolean correct = false;

        DeleteViewResponse deleteViewResponse = OrchestratorViewsMgmtUtil
                .deleteViewsPrivate(username, password, listView);

        if (deleteViewResponse.failedList.length == 0) {
            correct = true;
        }

        LinkedList<String> messages = new LinkedList<String>();

        if (!correct) {
            for (int i = 0; i < deleteViewResponse.failedList.length; i++) {
                messages.add(deleteViewResponse.failedList[i].message
                        + " - ViewId: "
                        + deleteViewResponse.failedList[i].request.id
                        + ", ViewServer: "
                        + deleteViewResponse.failedList[i].request.viewServer);
            }
            viewDescriptor = new ViewDescriptor(messages,
                    StatusCode.GENERIC_ERROR);
            return viewDescriptor;
        } else {
            messages.add("deleteViews: Success");
            viewDescriptor = new ViewDescriptor(messages, StatusCode.OK);
        }

        return viewDescriptor;
    }

    public AddressBookDescriptor getAddressBook() {
        AddressBookDescriptor addressBookDescriptor = OrchestratorContactUtil
                .getContactList(username, password);
        return addressBookDescriptor;
    }

    public ListViewDescriptor getOwnedView() {
        ListViewDescriptor ownedViewDescriptor = OrchestratorViewsMgmtUtil
                .getOwnedView(username, password);
        return ownedViewDescriptor;
    }

    /**
     * Filtered by the logged-in user's ID from the login response.
     */
    public ListViewDescriptor getInboxView() {
        ListViewDescriptor inboxViewDescriptor = OrchestratorViewsMgmtUtil
                .getInboxView(username, password, ar.getUserId());
        return inboxViewDescriptor;
    }

    public GenerateKeyDescriptor generateKey() {
        GenerateKeyDescriptor generateKeyDescriptor = SdkKeyMgmtUtil
                .generateKey(username, password);
        return generateKeyDescriptor;
    }

    /**
     * Fetches the view's values from the view server. The private key is passed on as given.
     */
    public ValuesViewDescriptor getValuesView(String view_id,
            String view_server, String private_key) {
        ValuesViewDescriptor valuesViewDescriptor = null;
        valuesViewDescriptor = ViewServerUtil.getValuesView(view_id,
                view_server, username, password, ar.getUserId(), private_key);
        return valuesViewDescriptor;
    }

    /**
     * Passes the login response along with the credentials to the orchestrator helper.
     */
    public ChangeRecipientDescriptor addRecipients(String id,
            String view_server, LinkedList<String> listRecipient) {
        ChangeRecipientDescriptor changeRecipientDescriptor = null;

        changeRecipientDescriptor = OrchestratorContactUtil.addRecipients(id,
                view_server, listRecipient, username, password, ar);

        return changeRecipientDescriptor;

    }

    public ChangeRecipientDescriptor removeRecipients(String id,
            String view_server, LinkedList<String> listRecipient) {
        ChangeRecipientDescriptor changeRecipientDescriptor = null;

        changeRecipientDescriptor = OrchestratorContactUtil
                .removeRecipients(id, view_server, listRecipient, username,
                        password, ar);

        return changeRecipientDescriptor;

    }

    /**
     * Creates a different user, using the credentials of the logged-in user. The parameters
     * userName and passWord belong to the new account, not to this session.
     */
    public UserDescriptor createUser(String firstname, String lastname,
            String userName, String passWord, String email) {
        UserDescriptor userDescriptor = null;

        userDescriptor = OrchestratorContactUtil.createUser(firstname, lastname,
                userName, passWord, email, username, password);

        return userDescriptor;

    }

    /**
     * Username and Password name the account to change. The lowercase username and password fields
     * are the logged-in credentials used to make the call.
     */
    public UserDescriptor updateUserPassword(String Username, String Password) {
        UserDescriptor userDescriptor = null;

        userDescriptor = OrchestratorContactUtil.updateUserPassword(Username,
                Password, username, password);

        return userDescriptor;

    }
}
