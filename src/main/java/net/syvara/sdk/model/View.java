package net.syvara.sdk.model;

/**
 * A view as named in requests to the orchestrator.
 */
public class View {
	/**
	 * All fields are public and can be null, and the constructor checks none of them.
	 */
	public String id;
	public String view_server;
	public UserBase owner;
	public String description;

	public View(String id, String view_server, UserBase owner, String description) {
		this.id = id;
		this.view_server = view_server;
		this.owner = owner;
		this.description = description;
	}
}
