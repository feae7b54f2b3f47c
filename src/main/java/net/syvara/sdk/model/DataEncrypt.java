package net.syvara.sdk.model;

import com.google.gson.Gson;

import java.util.Base64;
import java.util.List;

/**
 * A file of a view as stored on the view server: its data in base64, with the symmetric key
 * encrypted for each recipient when Encrypt is true. toString gives the JSON that
 * SdkKeyMgmtUtil.Decrypt reads as DataEncryptString.
 */
public class DataEncrypt {
	/**
	 * The capitalized name is the JSON key DataEncryptString reads back, so it must stay as is.
	 */
	private boolean Encrypt;
	private SymmetricAlgorithm algorithm;
	private List<SymmetricKey> symmetricKeys;
	private String data;

	/**
	 * The algorithm is DES when encrypt is true, NONE otherwise.
	 */
	public DataEncrypt(boolean encrypt, List<SymmetricKey> symmetricKeys, byte[] data) {
		this(encrypt, symmetricKeys, data, encrypt ? SymmetricAlgorithm.DES : SymmetricAlgorithm.NONE);
	}

	public DataEncrypt(boolean encrypt, List<SymmetricKey> symmetricKeys, byte[] data, SymmetricAlgorithm algorithm) {
		this.Encrypt = encrypt;
		this.algorithm = algorithm;
		this.symmetricKeys = symmetricKeys;
		// Stored as base64 so the bytes survive JSON. A null array stays null, and Gson then
		// leaves data out.
		this.data = data == null ? null : Base64.getEncoder().encodeToString(data);
	}

	@Override
	public String toString() {
		return (new Gson()).toJson(this);
	}
}
