package net.syvara.sdk.model;

import java.util.List;

/**
 * A DataEncrypt as read back from its JSON: data is the base64 of the plain bytes when Encrypt is
 * false, of the encrypted bytes otherwise.
 */
public class DataEncryptString {
	public boolean Encrypt;
	/**
	 * Read from DataEncrypt's symmetricKeys; its algorithm is not read here.
	 */
	public List<SymmetricKeyString> symmetricKeys;
	public String data;
}
