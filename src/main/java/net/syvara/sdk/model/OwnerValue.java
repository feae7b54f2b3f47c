package net.syvara.sdk.model;

/**
 * Owner of a listed view, as sent by the orchestrator.
 */
public class OwnerValue {
	/**
	 * Filled by name from the owner object in the orchestrator's response.
	 */
	public String id;
	public String mail;
}
