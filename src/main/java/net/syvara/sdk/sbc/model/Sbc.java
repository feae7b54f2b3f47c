package net.syvara.sdk.sbc.model;

/** The SBC host that serves notification sessions, as the orchestrator names it; read with Gson */
public class Sbc {

	/**
	 * Used as the base URI for SBC session and notification requests.
	 */
	private String hostname;

	public Sbc(String hostname) {
		this.hostname = hostname;
	}

	public String getHostname() {
		return hostname;
	}
}
