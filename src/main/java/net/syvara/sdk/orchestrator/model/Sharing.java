package net.syvara.sdk.orchestrator.model;

import com.google.gson.Gson;

/**
 * A view and the co-edit sharing it belongs to. Fields are public and snake_case, so Gson uses
 * these names as JSON keys; a request may leave the sharing fields null.
 */
public class Sharing {
	public String view_id;
	public String view_server;
	public String sharing_id;
	public String sharing_view_server;

	/**
	 * Arguments are stored as given, and none is checked for null.
	 */
	public Sharing(String view_id, String view_server, String sharing_id, String sharing_view_server) {
		this.view_id = view_id;
		this.view_server = view_server;
		this.sharing_id = sharing_id;
		this.sharing_view_server = sharing_view_server;
	}

	public String getView_id() {
		return view_id;
	}

	public String getView_server() {
		return view_server;
	}

	public String getSharing_id() {
		return sharing_id;
	}

	public String getSharing_view_server() {
		return sharing_view_server;
	}

	@Override
	public String toString() {
		// With Gson's defaults, null sharing fields are left out of the JSON, not written as null.
		return (new Gson()).toJson(this);
	}
}
