package net.syvara.sdk.sbc.model;

import com.google.gson.Gson;

/** Subscribes a session to events of one view; type is a SubscriptionType value; sent as its own JSON */
public class SbcSubscription {

	private String sessionId;

	/**
	 * Sent as a plain integer; VIEW_UPDATE is 0.
	 */
	private int type;

	private String viewId;

	private String viewServer;

	public SbcSubscription(String sessionId, int type, String viewId, String viewServer) {
		this.sessionId = sessionId;
		this.type = type;
		this.viewId = viewId;
		this.viewServer = viewServer;
	}

	public String getSessionId() {
		return sessionId;
	}

	public int getType() {
		return type;
	}

	public String getViewId() {
		return viewId;
	}

	public String getViewServer() {
		return viewServer;
	}

	@Override
	public String toString() {
		// Field names become the JSON keys, so renaming one changes the request body.
		return (new Gson()).toJson(this);
	}
}
