package net.syvara.sdk.model;

/**
 *  A base user
 */
public class UserBase {
	/**
	 * Public and non-final, so callers may reassign it.
	 */
	public String id;
	
	public UserBase(String id) {
		// Stored as given, with no null or empty check.
		this.id = id;
	}
}
