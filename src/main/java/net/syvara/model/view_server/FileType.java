/*
 * Maps the FULL, DELTA and OPTIONAL file kinds to fixed int codes and back, either from a number
 * or from a name.
 */
package net.syvara.model.view_server;

import java.util.HashMap;
import java.util.Map;

public enum FileType {
	FULL(0), DELTA(1), OPTIONAL(2);

	private int val;
	private static final Map<Integer, FileType> map = new HashMap<Integer, FileType>();
	static {
		for (FileType enm : FileType.values()) {
			map.put(enm.getVal(), enm);
		}
	};

	private FileType(int val) {
		this.val = val;
	}

	public int getVal() {
		return val;
	}

	public static FileType lookup(int val) {
		return map.get(val);
	}
	
	/**
	 * Only all-upper or all-lower names match, so "Delta" falls to the default and yields FULL,
	 * and a null string throws NullPointerException from the switch.
	 */
	public static FileType getTypeByString(String string){
		int val;

		switch (string) {
		case "FULL":
		case "full":
			val = 0;
			break;
		case "DELTA":
		case "delta":
			val = 1;
			break;
		case "OPTIONAL":
		case "optional":
			val = 2;
			break;
		default:
			val = 0;
			break;
		}

		return lookup(val);
	}
}
