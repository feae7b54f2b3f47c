package net.syvara.sdk.model;

import java.util.LinkedList;

import net.syvara.sdk.StatusCode;

/**
 * A list of views (owned or inbox) with the status of the call; the list is null on failure.
 */
public class ListViewDescriptor {

	private LinkedList<UserView> listView;
	private StatusCode statusCode;

	/**
	 * Read the status first; the list is null on failure and holds owned or inbox views depending
	 * on the call.
	 */
	public ListViewDescriptor(LinkedList<UserView> listView, StatusCode statusCode) {
		this.listView = listView;
		this.statusCode = statusCode;
	}

	public LinkedList<UserView> getListView() {
		return listView;
	}

	public StatusCode getStatusCode() {
		return statusCode;
	}
}
