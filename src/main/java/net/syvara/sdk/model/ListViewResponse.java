/*
 * Carries one view entry of a list-views reply; Jackson binding skips any JSON property the class
 * does not declare.
 */
package net.syvara.sdk.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.LinkedList;

import net.syvara.sdk.orchestrator.model.UserPermissionObj;

@JsonIgnoreProperties(ignoreUnknown = true)
public  class ListViewResponse {
	
	public String id;
	public String view_server;
	public OwnerValue owner;
	public String description;
	public LinkedList<UserPermissionObj> usersPermissionObj;
	/**
	 * JSON of the view's metadata, itself a string inside the response.
	 */
	public String metadata;
	public boolean encrypted;
	public long creation_time;

	/**
	 * Sets only the five listed fields; metadata, encrypted and creation_time keep their defaults
	 * of null, false and 0.
	 */
	public ListViewResponse(String id, String view_server, OwnerValue owner, String description, LinkedList<UserPermissionObj> usersPermissionObj) {
		this.id = id;
		this.view_server = view_server;
		this.owner = owner;
		this.description = description;
		this.usersPermissionObj = usersPermissionObj;
	}
}
