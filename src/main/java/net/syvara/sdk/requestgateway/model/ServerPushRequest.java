package net.syvara.sdk.requestgateway.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.Timestamp;
import java.util.List;

import net.syvara.model.generic.UserPermissionWs;
import net.syvara.model.generic.ViewSharing;
import net.syvara.model.view_server.FileBlob;

import org.apache.logging.log4j.LogManager;

/** Class that is sent to ViewServer by RequestGateway */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerPushRequest {

	/**
	 * RequestGateway request id
	 */
	public String requestId = null;
	/**
	 * The id
	 */
	private String id = null;
	/**
	 * The view server
	 */
	private String viewServer = null;
	/**
	 * The owner
	 */
	private String owner = null;
	/**
	 * List of userPermission to grant
	 */
	public List<UserPermissionWs> usersPermission;
	/**
	 * List of optional files to push
	 */
	private List<FileBlob> optionalFileList = null;
	/**
	 * List of data files to push
	 */
	private List<FileBlob> fileList = null;
	/**
	 * View description
	 */
	public String description;
	/**
	 * It differentiates if the view creation comes from an addin or an sdk
	 */
	public Boolean fromAddin;
	/**
	 * View metadata
	 */
	public String metadata;
	/**
	 * Client type
	 */
	public int clientType;
	/**
	 * Tells if the view is encrypted or not
	 */
	public Boolean encrypted;
	/**
	 * View state
	 */
	public int state;
	/**
	 * View category
	 */
	public int category;
	/**
	 * View sharing
	 */
	public ViewSharing viewSharing;
	/**
	 * True if the view has been tagged
	 */
	public Boolean tagged;
	/**
	 * View push time stamp
	 */
	private Timestamp ts;
	/**
	 * Local id
	 */
	public String localId;

	/**
	 * Tells if the view is a Form2View
	 */
	public Boolean isForm2View = false;

	/**
	 * Constructor used by jackson when deserialize this class
	 *
	 * @param requestId
	 * @param id
	 * @param viewServer
	 * @param owner
	 * @param usersPermission
	 * @param optionalFileList
	 * @param fileList
	 * @param description
	 * @param fromAddin
	 * @param clientType
	 * @param metadata
	 * @param localId
	 * @param encrypted
	 * @param state
	 * @param category
	 * @param viewSharing
	 * @param tagged
	 * @param ts
	 * @param isForm2View
	 */
	public ServerPushRequest(@JsonProperty("requestId") String requestId, @JsonProperty("id") String id,
	        @JsonProperty("viewServer") String viewServer, @JsonProperty("owner") String owner,
			@JsonProperty("usersPermission") List<UserPermissionWs> usersPermission,
			@JsonProperty("optionalFileList") List<FileBlob> optionalFileList,
			@JsonProperty("fileList") List<FileBlob> fileList,
			@JsonProperty("description") String description,
			@JsonProperty("fromAddin") Boolean fromAddin,
			@JsonProperty("clientType") int clientType,
			@JsonProperty("metadata") String metadata,
			@JsonProperty("localId") String localId,
			@JsonProperty("encrypted") Boolean encrypted,
			@JsonProperty("state") int state,
			@JsonProperty("category") int category,
			@JsonProperty("viewSharing") ViewSharing viewSharing,
			@JsonProperty("tagged") Boolean tagged,
			@JsonProperty("ts") Timestamp ts,
			@JsonProperty("isForm2View") Boolean isForm2View) {
		// Jackson passes null for absent object properties and 0 for absent int properties. A
		// missing clientType, state or category therefore reads back as 0.
		this.requestId = requestId;
		this.id = id;
		this.viewServer = viewServer;
		this.owner = owner;
		this.usersPermission = usersPermission;
		this.optionalFileList = optionalFileList;
		this.fileList = fileList;
		this.description = description;
		this.fromAddin = fromAddin;
		this.metadata =  metadata;
		this.clientType = clientType;
		this.encrypted = encrypted;
		this.state = state;
		this.category = category;
		this.viewSharing = viewSharing;
		this.tagged = tagged;
		this.localId = localId;
		// A null here replaces the field's default of false, so getIsForm2View can return null
		// after deserialization.
		this.isForm2View = isForm2View;
		this.ts = ts;
	}

	/**
	 * Constructor
	 */
	public ServerPushRequest() {
	}

	/**
	 * Get requestId
	 *
	 * @return String
	 */
	public String getRequestId() {
		return requestId;
	}

	/**
	 * Set requestId
	 *
	 * @param requestId
	 *            The request id
	 */
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	/**
	 * Get id
	 *
	 * @return String
	 */
	public String getId() {
		return id;
	}

	/**
	 * Set id
	 *
	 * @param id
	 *            The id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Get viewServer
	 *
	 * @return String
	 */
	public String getViewServer() {
		// RequestGatewayUtil uses this value as the client target, so it must be a full base URL
		// that the push path can be appended to.
		return viewServer;
	}

	/**
	 * Set viewServer
	 *
	 * @param viewServer
	 *            The viewserver to send the request
	 */
	public void setViewServer(String viewServer) {
		this.viewServer = viewServer;
	}

	/**
	 * Get owner
	 *
	 * @return String
	 */
	public String getOwner() {
		return owner;
	}

	/**
	 * Set owner
	 *
	 * @param owner
	 *            The View Owner
	 */
	public void setOwner(String owner) {
		this.owner = owner;
	}

	/**
	 * Get usersPermission
	 *
	 * @return List<UserPermissionWs>
	 */
	public List<UserPermissionWs> getUsersPermission() {
		return usersPermission;
	}
	
	/**
	 * Set usersPermission
	 *
	 * @param usersPermission
	 *            The users permissions
	 */
	public void setUsersPermission(List<UserPermissionWs> usersPermission) {
		this.usersPermission = usersPermission;
	}

	/**
	 * Get optionalFileList
	 *
	 * @return List<FileBlob>
	 */
	public List<FileBlob> getOptionalFileList() {
		return optionalFileList;
	}

	/**
	 * Set optionalFileList
	 *
	 * @param optionalFileList
	 *            The optional files
	 */
	public void setOptionalFileList(List<FileBlob> optionalFileList) {
		this.optionalFileList = optionalFileList;
	}

	/**
	 * Get fileList
	 *
	 * @return List<FileBlob>
	 */
	public List<FileBlob> getFileList() {
		return fileList;
	}

	/**
	 * Set fileList
	 *
	 * @param dataFileList
	 *            The data files
	 */
	public void setFileList(List<FileBlob> dataFileList) {
		// The parameter name differs, but this setter still backs the JSON property "fileList".
		this.fileList = dataFileList;
	}

	/**
	 * Get description value
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Set description value
	 *
	 * @param description
	 *            The view description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Get fromAddin
	 *
	 * @return Boolean
	 */
	public Boolean getFromAddin() {
		// The value is a Boolean and may be null, which serializes as JSON null.
		return this.fromAddin;
	}

	/**
	 * Set fromAddin flag
	 *
	 * @param fromAddin
	 *            The fromAddin flag
	 */
	public void setFromAddin(Boolean fromAddin) {
		this.fromAddin = fromAddin;
	}

	/**
	 * Get view metadata
	 *
	 * @return String
	 */
	public String getMetadata() {
		return this.metadata;
	}

	/**
	 * Set view metadata
	 *
	 * @param metadata
	 *            The metadata to set
	 */
	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}

	/**
	 * Get clientType
	 *
	 * @return int clientType
	 */
	public int getClientType() {
		return this.clientType;
	}

	/**
	 * Set clientType
	 */
	public void setClientType(int clientType) {
		// clientType, state and category are primitives, so they are 0 until set and are always
		// written to JSON.
		this.clientType = clientType;
	}

	/**
	 * Get encrypted flag
	 *
	 * @return Boolean
	 */
	public Boolean getEncrypted() {
		return encrypted;
	}

	/**
	 * Setting null is allowed and is written as JSON null.
	 */
	public void setEncrypted(Boolean encrypted) {
		this.encrypted = encrypted;
	}

	/**
	 * Get view state
	 *
	 * @return int
	 */
	public int getState() {
		return state;
	}

	/**
	 * Set view state
	 */
	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Get view category
	 *
	 * @return int
	 */
	public int getCategory() {
		return this.category;
	}

	/**
	 * Set view category
	 */
	public void setCategory(int category) {
		this.category = category;
	}

	/**
	 * Get viewSharing
	 *
	 * @return ViewSharing
	 */
	public ViewSharing getViewSharing() {
		return viewSharing;
	}

	/**
	 * Set viewSharing
	 *
	 * @param viewSharing
	 */
	public void setViewSharing(ViewSharing viewSharing) {
		this.viewSharing = viewSharing;
	}

	/**
	 * Get tagged
	 *
	 * @return Boolean
	 */
	public Boolean getTagged() {
		return this.tagged;
	}

	/**
	 * Set tagged
	 *
	 * @param tagged
	 */
	public void setTagged(Boolean tagged) {
		this.tagged = tagged;
	}

	/**
	 * Get localId
	 *
	 * @return String
	 */
	public String getLocalId() {
		return localId;
	}

	/**
	 * Set localId
	 *
	 * @param localId
	 */
	public void setLocalId(String localId) {
		this.localId = localId;
	}

	/**
	 * Get isForm2View flag
	 *
	 * @return Boolean
	 */
	public Boolean getIsForm2View() {
		// The getter name yields the JSON property "isForm2View", which matches the creator
		// parameter, so the value survives a round trip.
		return this.isForm2View;
	}

	/**
	 * Set isForm2View flag
	 *
	 * @param isForm2View
	 */
	public void setIsForm2View(Boolean isForm2View) {
		this.isForm2View = isForm2View;
	}

	/**
	 * Get view push time stamp
	 *
	 * @return Timestamp
	 */
	public Timestamp getTs() {
		return ts;
	}

	/**
	 * A default ObjectMapper writes this Timestamp as epoch milliseconds. The creator reads it
	 * back from the "ts" property.
	 */
	public void setTs(Timestamp ts) {
		this.ts = ts;
	}

	/**
	 * Produces the string format of the object in JSON
	 *
	 * @return String
	 */
	@Override
	public String toString() {
		// This JSON is the request body posted by RequestGatewayUtil.push. Renaming a getter or a
		// public field changes the wire keys. Returns null if serialization fails.
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			String ljwJson = objectMapper.writeValueAsString(this);
			return ljwJson;
		} catch (JsonProcessingException e) {
			LogManager.getRootLogger().error(e);
			return null;
		}
	}
}
