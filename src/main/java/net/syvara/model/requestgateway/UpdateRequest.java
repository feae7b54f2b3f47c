/*
 * Holds the JSON body of a request to update a view: its identifier, view server, owner,
 * permissions, full and optional file lists, and the encrypted, tagged, timestamp, local id and
 * metadata values. Jackson fills it through the @JsonProperty constructor, which assigns each
 * field directly. Keys the class does not know are skipped because of the class-level
 * ignoreUnknown setting. Every field can be read and replaced later through its getter and setter,
 * and toString renders the current values as JSON with Jackson.
 */
package net.syvara.model.requestgateway;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.Timestamp;
import java.util.List;

import net.syvara.model.generic.UserPermissionWs;
import net.syvara.model.view_server.FileBlob;

/**
 * With this set, keys in the body that match no property here are dropped instead of causing an
 * unrecognized-property error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateRequest {

	private String requestId = null;

	private String id = null;

	private String viewServer = null;

	private Boolean encrypted;

	private Boolean tagged;

	private Timestamp ts;
	
	private String localId;

	private String metadata;

	private String owner = null;

	/**
	 * Public, unlike the other fields, so it can be changed without going through
	 * setUsersPermission.
	 */
	public List<UserPermissionWs> usersPermission;

	private List<FileBlob> optionalFileList = null;

	private List<FileBlob> fileList = null;

	public UpdateRequest(@JsonProperty("requestId") String requestId, @JsonProperty("id") String id,
			@JsonProperty("viewServer") String viewServer, @JsonProperty("owner") String owner,
			@JsonProperty("usersPermission") List<UserPermissionWs> usersPermission,
			@JsonProperty("optionalFileList") List<FileBlob> optionalFileList,
			@JsonProperty("fileList") List<FileBlob> fileList,
			@JsonProperty("encrypted") Boolean encrypted, @JsonProperty("tagged") Boolean tagged,
			@JsonProperty("ts") Timestamp ts,
			@JsonProperty("localId") String localId, @JsonProperty("metadata") String metadata) {

		// Direct assignment bypasses the setters, so logic placed in a setter does not apply to
		// values that arrive through this constructor.
		this.requestId = requestId;
		this.id = id;
		this.viewServer = viewServer;
		this.owner = owner;
		this.usersPermission = usersPermission;
		this.optionalFileList = optionalFileList;
		this.fileList = fileList;
		this.encrypted = encrypted;
		this.tagged = tagged;
		this.ts = ts;
		this.localId = localId;
		this.metadata = metadata;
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

	public String getViewServer() {
		return viewServer;
	}

	public void setViewServer(String viewServer) {
		this.viewServer = viewServer;
	}

	public String getOwner() {
		return this.owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public List<UserPermissionWs> getUsersPermission() {
		return usersPermission;
	}

	public void setUsersPermission(List<UserPermissionWs> usersPermission) {
		this.usersPermission = usersPermission;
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
	 * @return the encrypted
	 */
	public Boolean getEncrypted() {
		return encrypted;
	}

	/**
	 * @param encrypted the encrypted to set
	 */
	public void setEncrypted(Boolean encrypted) {
		this.encrypted = encrypted;
	}

	/**
	 * @return the tagged
	 */
	public Boolean getTagged() {
		return tagged;
	}

	/**
	 * @param tagged the tagged to set
	 */
	public void setTagged(Boolean tagged) {
		this.tagged = tagged;
	}

	/**
	 * @return the ts
	 */
	public Timestamp getTs() {
		return ts;
	}

	/**
	 * @param ts the ts to set
	 */
	public void setTs(Timestamp ts) {
		this.ts = ts;
	}

	/**
	 * @return the localId
	 */
	public String getLocalId() {
		return localId;
	}

	/**
	 * @param localId the localId to set
	 */
	public void setLocalId(String localId) {
		this.localId = localId;
	}

	/**
	 * @return the metadata
	 */
	public String getMetadata() {
		return metadata;
	}

	/**
	 * @param metadata the metadata to set
	 */
	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}

	/**
	 * Jackson builds the string from the getters, so unset fields appear as JSON null. A new
	 * ObjectMapper is created on each call, and a JsonProcessingException makes the method return
	 * null instead of a string.
	 */
	@Override
	public String toString() {
		ObjectMapper mapper = new ObjectMapper();
		try {
			return mapper.writeValueAsString(this);
		} catch (JsonProcessingException e) {
			return null;
		}
	}

}
