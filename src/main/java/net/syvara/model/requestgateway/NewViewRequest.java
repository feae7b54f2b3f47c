/*
 * Holds the JSON body of a request to create a view. Jackson binds each key to the constructor
 * parameter with the same @JsonProperty name, and the constructor passes every value to its
 * setter. Client type, state and category are stored as plain ints. They become ClientType,
 * ViewState and ViewCategory only when their getters run, so the stored number stays exactly as it
 * was sent. toString renders the whole object through Gson.
 */
package net.syvara.model.requestgateway;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.Gson;

import java.sql.Timestamp;
import java.util.List;

import net.syvara.model.db.ClientType;
import net.syvara.model.db.ViewCategory;
import net.syvara.model.db.ViewState;
import net.syvara.model.generic.UserPermissionWs;
import net.syvara.model.generic.ViewSharing;
import net.syvara.model.view_server.FileBlob;

public class NewViewRequest {

	/**
	 * Each String and List field is overwritten by the constructor, so a key missing from the JSON
	 * still ends up as null here rather than as an empty value.
	 */
	private String requestId = null;

	private String id = null;

	private String description = null;

	private String owner = null;

	private List<UserPermissionWs> usersPermission;

	private String viewServer = null;

	/**
	 * Boolean wrappers, here and below, can be null when the key is missing, and unboxing a null
	 * into a boolean throws NullPointerException.
	 */
	private Boolean fromAddin;

	/**
	 * A primitive cannot be null, so whatever int arrives, including the default 0, is what
	 * getClientType later passes to ClientType.lookup.
	 */
	private int clientType;

	private String metadata;

	private String localId;

	private Boolean encrypted;

	private int state;

	private int category;

	private ViewSharing viewSharing;

	private Boolean tagged;

	private Timestamp ts;

	private Boolean isForm2View;

	private List<FileBlob> optionalFileList = null;

	private List<FileBlob> fileList = null;

	public NewViewRequest(@JsonProperty("requestId") String requestId, @JsonProperty("id") String id,
			@JsonProperty("owner") String owner, @JsonProperty("description") String description,
			@JsonProperty("usersPermission") List<UserPermissionWs> usersPermission,
			@JsonProperty("viewServer") String viewServer, @JsonProperty("fromAddin") Boolean fromAddin,
			@JsonProperty("clientType") int clientType, @JsonProperty("metadata") String metadata,
			@JsonProperty("localId") String localId, @JsonProperty("encrypted") Boolean encrypted,
			@JsonProperty("state") int state, @JsonProperty("category") int category,
			@JsonProperty("viewSharing") ViewSharing viewSharing, @JsonProperty("tagged") Boolean tagged,
			@JsonProperty("ts") Timestamp ts, @JsonProperty("isForm2View") Boolean isForm2View,
			@JsonProperty("optionalFileList") List<FileBlob> optionalFileList,
			@JsonProperty("fileList") List<FileBlob> fileList) {

		// Assigning through the setters means any check added to a setter also runs when the
		// request is built from JSON.
		setRequestId(requestId);
		setId(id);
		setOwner(owner);
		setDescription(description);
		setUsersPermission(usersPermission);
		setViewServer(viewServer);
		setFromAddin(fromAddin);
		setClientType(clientType);
		setMetadata(metadata);
		setLocalId(localId);
		setEncrypted(encrypted);
		setState(state);
		setCategory(category);
		setViewSharing(viewSharing);
		setTagged(tagged);
		setTs(ts);
		setIsForm2View(isForm2View);
		setOptionalFileList(optionalFileList);
		setFileList(fileList);
	}

	/**
	 * @return the viewSharing
	 */
	public ViewSharing getViewSharing() {
		return viewSharing;
	}

	/**
	 * @param viewSharing the viewSharing to set
	 */
	public void setViewSharing(ViewSharing viewSharing) {
		this.viewSharing = viewSharing;
	}

	public List<UserPermissionWs> getUsersPermission() {
		return usersPermission;
	}

	public void setUsersPermission(List<UserPermissionWs> usersPermission) {
		this.usersPermission = usersPermission;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getViewServer() {
		return viewServer;
	}

	public void setViewServer(String viewServer) {
		this.viewServer = viewServer;
	}

	/**
	 * @return the fromAddin
	 */
	public Boolean getFromAddin() {
		return fromAddin;
	}

	/**
	 * @param fromAddin the fromAddin to set
	 */
	public void setFromAddin(Boolean fromAddin) {
		this.fromAddin = fromAddin;
	}

	/**
	 * Converts on every call, so the int from setClientType stays the source of truth; reading
	 * returns an enum while writing takes an int.
	 */
	public ClientType getClientType() {
		return ClientType.lookup(clientType);
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public String getMetadata() {
		return metadata;
	}

	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}

	public String getLocalId() {
		return localId;
	}

	public void setLocalId(String localId) {
		this.localId = localId;
	}

	public Boolean getEncrypted() {
		return encrypted;
	}

	public void setEncrypted(Boolean encrypted) {
		this.encrypted = encrypted;
	}

	/**
	 * Same pattern as getClientType: the stored int is passed to ViewState.lookup each time, and
	 * the result is whatever that lookup gives.
	 */
	public ViewState getState() {
		return ViewState.lookup(state);
	}

	public void setState(int state) {
		this.state = state;
	}

	public ViewCategory getCategory() {
		return ViewCategory.lookup(category);
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public Boolean getTagged() {
		return tagged;
	}

	public void setTagged(Boolean tagged) {
		this.tagged = tagged;
	}

	public Timestamp getTs() {
		return ts;
	}

	public void setTs(Timestamp ts) {
		this.ts = ts;
	}

	public Boolean getIsForm2View() {
		return isForm2View;
	}

	public void setIsForm2View(Boolean isForm2View) {
		this.isForm2View = isForm2View;
	}

	public List<FileBlob> getOptionalFileList() {
		return optionalFileList;
	}

	public void setOptionalFileList(List<FileBlob> optionalFileList) {
		this.optionalFileList = optionalFileList;
	}

	public List<FileBlob> getFileList() {
		return fileList;
	}

	public void setFileList(List<FileBlob> fileList) {
		this.fileList = fileList;
	}

	/**
	 * Gson serializes the fields by reflection. Keys follow field names, clientType, state and
	 * category appear as their raw ints, and null fields are left out because Gson omits nulls by
	 * default.
	 */
	@Override
	public String toString() {
		Gson gson = new Gson();

		return gson.toJson(this);
	}

}
