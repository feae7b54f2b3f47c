package net.syvara.sdk.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Algorithm the data of a view is encrypted with: NONE for plain data, DES for the data
 * SdkKeyMgmtUtil encrypts.
 */
public enum SymmetricAlgorithm {
	NONE(0), DES(1);

	private int val;
	/**
	 * Filled once by the static block from values().
	 */
	private static final Map<Integer, SymmetricAlgorithm> map = new HashMap<Integer, SymmetricAlgorithm>();

	static {
		for (SymmetricAlgorithm algorithm : SymmetricAlgorithm.values())
			map.put(algorithm.getVal(), algorithm);
	}

	private SymmetricAlgorithm(int val) {
		this.val = val;
	}

	public int getVal() {
		return this.val;
	}

	/**
	 * Returns null for any integer with no constant.
	 */
	public static SymmetricAlgorithm lookup(int val) {
		return map.get(val);
	}
}
