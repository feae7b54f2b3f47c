package net.syvara.sdk.model;

import java.util.Base64;

/**
 * The symmetric key of a view encrypted with one user's public key; written as base64 under
 * "Key".
 */
public class SymmetricKey {
	private String userId;
	private String Key;

	public SymmetricKey(String userId, byte[] key) {
		this.userId = userId;
		// Stored as base64 so Decrypt can read it back with b64decode.
		this.Key = Base64.getEncoder().encodeToString(key);
	}
}
