package net.syvara.sdk.model;

/**
 * A SymmetricKey as read back: Key is the base64 of the encrypted key.
 */
public class SymmetricKeyString {
	public String userId;
	/**
	 * Names must match SymmetricKey's fields, because Gson maps by field name.
	 */
	public String Key;
}
