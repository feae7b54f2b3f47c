package net.syvara.sdk.model;

import net.syvara.sdk.StatusCode;

/**
 * A generated RSA key pair in XML form; the public key has been sent to the orchestrator when the
 * status is OK.
 */
public class GenerateKeyDescriptor {

	private String publicKey;
	/**
	 * Holds the private key as given; any code holding this object can read it, so keep it out of
	 * logs.
	 */
	private String privateKey;
	private StatusCode statusCode;

	public GenerateKeyDescriptor(String publicKey, String privateKey, StatusCode statusCode) {
		this.publicKey = publicKey;
		this.privateKey = privateKey;
		this.statusCode = statusCode;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public StatusCode getStatusCode() {
		return statusCode;
	}
}
