/*
 * Holds the fields of a publish request and turns them into JSON with Gson in toString, so the
 * field names id, view_server, description and comment become the JSON keys.
 */
package net.syvara.sdk.orchestrator.model;

import com.google.gson.Gson;

/**
 * Asks the orchestrator to publish a market-ready view; sent as its own JSON.
 */
public class PublishRequest {

	private String id;
	private String view_server;
	private String description;
	private String comment;

	/**
	 * Leaves the description null.
	 */
	public PublishRequest(String id, String view_server, String comment) {
		// Delegates to the four-argument constructor. Gson leaves null fields out by default, so
		// the JSON of such a request has no description key.
		this(id, view_server, null, comment);
	}

	public PublishRequest(String id, String view_server, String description, String comment) {
		this.id = id;
		this.view_server = view_server;
		this.description = description;
		this.comment = comment;
	}

	public String getId() {
		return id;
	}

	public String getView_server() {
		return view_server;
	}

	public String getDescription() {
		return description;
	}

	public String getComment() {
		return comment;
	}

	@Override
	public String toString() {
		// Builds a new Gson on each call and caches nothing.
		return (new Gson()).toJson(this);
	}
}
