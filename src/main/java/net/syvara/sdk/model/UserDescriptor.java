package net.syvara.sdk.model;

import net.syvara.sdk.StatusCode;

/**
 * Result of creating a user or changing a user's password.
 */
public class UserDescriptor {

	private String userName;
	private StatusCode statusCode;

	/**
	 * Both values are kept as given, and neither is checked.
	 */
	public UserDescriptor(String userName, StatusCode statusCode) {
		this.userName = userName;
		this.statusCode = statusCode;
	}

	public String getUserName() {
		return userName;
	}

	public StatusCode getStatusCode() {
		return statusCode;
	}
}
