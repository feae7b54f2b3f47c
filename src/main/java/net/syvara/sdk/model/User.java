/*
 * Holds a user's account fields and, through toString, writes them as JSON whose keys are the
 * field names.
 */
package net.syvara.sdk.model;

import com.google.gson.Gson;

/**
 * A user account as sent to the orchestrator's user administration calls.
 */
public class User {
	public String firstname;
	public String lastname;
	public String email;
	public String username;
	public String password;

	public User(String firstname, String lastname, String email, String username, String password) {
		this.firstname = firstname;
		this.lastname = lastname;
		this.email = email;
		this.username = username;
		this.password = password;
	}

	/**
	 * Leaves firstname, lastname and email null; Gson skips null fields by default, so the JSON
	 * carries only username and password.
	 */
	public User(String username, String password) {
		this.username = username;
		this.password = password;
	}

	@Override
	public String toString() {
		return (new Gson()).toJson(this);
	}
}
