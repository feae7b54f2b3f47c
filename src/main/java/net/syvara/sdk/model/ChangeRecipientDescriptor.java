/*
 * Holds the id and view server of the changed view, the call's status and its messages; nothing
 * changes them after construction.
 */
package net.syvara.sdk.model;

import java.util.LinkedList;

import net.syvara.sdk.StatusCode;

/**
 * Result of adding or removing recipients of a view.
 */
public class ChangeRecipientDescriptor {

	private String id;
	private String view_server;
	private StatusCode statusCode;
	private LinkedList<String> messages;

	public ChangeRecipientDescriptor(String id, String view_server, StatusCode statusCode, LinkedList<String> messages) {
		this.id = id;
		this.view_server = view_server;
		this.statusCode = statusCode;
		this.messages = messages;
	}

	public String getId() {
		return id;
	}

	public String getView_server() {
		return view_server;
	}

	public StatusCode getStatusCode() {
		return statusCode;
	}

	/**
	 * Returns the list handed to the constructor, not a copy, so changes made through it show in
	 * this descriptor.
	 */
	public LinkedList<String> getMessages() {
		return messages;
	}
}
