package net.syvara.sdk.sbc.model;

/** A new session opened on the SBC; read with Gson */
public class SessionResponse {

	private String timestamp;

	/**
	 * Gson fills this by the JSON key session_id, so the field name must stay as it is.
	 */
	private String session_id;

	public SessionResponse(String timestamp, String session_id) {
		this.timestamp = timestamp;
		this.session_id = session_id;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getSession_id() {
		return session_id;
	}
}
