/*
 * Bundles a view identifier, view server, owner, user permissions and two FileBlob lists, which is
 * the same set UpdateRequest carries but without its flags. It can be filled by Jackson through
 * the @JsonProperty constructor, or created empty and filled through the setters. toString renders
 * it as JSON with Jackson.
 */
package net.syvara.model.view_server;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import net.syvara.model.generic.UserPermissionWs;

public class PushRequest {

	private String id = null;

	private String viewServer = null;

	private String owner = null;

	public List<UserPermissionWs> usersPermission;
	
	private List<FileBlob> optionalFileList = null;

	private List<FileBlob> fileList = null;

	/**
	 * Leaves every field null, for callers that fill the request through the setters.
	 */
	public PushRequest() {
	}

	/**
	 * Stores the given lists by reference, so later changes to a caller's list also show up in
	 * this request.
	 */
	public PushRequest(@JsonProperty("id") String id, @JsonProperty("viewServer") String viewServer,
			@JsonProperty("owner") String owner, @JsonProperty("usersPermission") List<UserPermissionWs> usersPermission,
			@JsonProperty("optionalFileList") List<FileBlob> optionalFileList, @JsonProperty("fileList") List<FileBlob> fileList) {
		this.id = id;
		this.viewServer = viewServer;
		this.owner = owner;
		this.usersPermission = usersPermission;
		this.optionalFileList = optionalFileList;
		this.fileList = fileList;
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
	 * Same rendering as in UpdateRequest: unset fields are written as JSON null, and a
	 * JsonProcessingException yields null rather than a string.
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
