package net.syvara.sdk.sbc.model;

import com.google.gson.Gson;

/** A user's SBC session, registered with the orchestrator and kept alive as its own JSON */
public class SbcSession {

	private String hostname;

	private String timestamp;

	private String sessionId;

	private String userId;

	public SbcSession(String hostname, String timestamp, String sessionId, String userId) {
		this.hostname = hostname;
		this.timestamp = timestamp;
		this.sessionId = sessionId;
		this.userId = userId;
	}

	public String getHostname() {
		return hostname;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getUserId() {
		return userId;
	}

	@Override
	public String toString() {
		// Gson writes fields by name, so renaming one changes the JSON the orchestrator receives;
		// null fields are left out.
		return (new Gson()).toJson(this);
	}
}
