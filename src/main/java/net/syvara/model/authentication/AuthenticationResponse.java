package net.syvara.model.authentication;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The user a login answers with. Gson reads it as the login body and Jackson inside a
 * PushResponse; Jackson skips unknown properties.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthenticationResponse {

	private String userId;

	private String email;

	/**
	 * The JSON readers use this constructor; fields absent from the JSON stay null.
	 */
	public AuthenticationResponse() {
	}

	public AuthenticationResponse(String userId, String email) {
		this.userId = userId;
		this.email = email;
	}

	/**
	 * Sdk sends this id, not the e-mail, as a view's owner.
	 */
	public String getUserId() {
		return userId;
	}

	public String getEmail() {
		return email;
	}

}
