package net.syvara.sdk.orchestrator.model;

import com.google.gson.Gson;

import java.sql.Timestamp;

/**
 * Tells the orchestrator that new data was pushed to a view; sent as its own JSON. Gson writes
 * ts as a date string, and leaves it out when null.
 */
public class UpdateEvent {

	private String viewId;
	private String viewServer;
	/**
	 * As primitives, encrypted and tagged are always written, as false when not set true.
	 */
	private boolean encrypted;
	private boolean tagged;
	private Timestamp ts;

	public UpdateEvent(String viewId, String viewServer, boolean encrypted, boolean tagged, Timestamp ts) {
		this.viewId = viewId;
		this.viewServer = viewServer;
		this.encrypted = encrypted;
		this.tagged = tagged;
		this.ts = ts;
	}

	public String getViewId() {
		return viewId;
	}

	public String getViewServer() {
		return viewServer;
	}

	public boolean getEncrypted() {
		return encrypted;
	}

	public boolean getTagged() {
		return tagged;
	}

	public Timestamp getTs() {
		return ts;
	}

	@Override
	public String toString() {
		// No date format is configured, so ts takes Gson's default date string format.
		return (new Gson()).toJson(this);
	}
}
