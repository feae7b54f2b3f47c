/*
 * Maps the integer codes 0, 1 and 2 to the FULL, DELTA and OPTIONAL file types, with reverse
 * lookup by code or by name.
 */
package net.syvara.sdk.viewserver.model;

import java.util.HashMap;
import java.util.Map;

public enum FileType {
    FULL(0), DELTA(1), OPTIONAL(2);

    private int val;
    /**
     * Filled once by the static block, keyed by each constant's code.
     */
    private static final Map<Integer, FileType> map = new HashMap<Integer, FileType>();

    static {
        for (FileType t : FileType.values()) {
            map.put(t.getVal(), t);
        }
    }

    FileType(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }

    /**
     * Returns null for a code with no constant, such as 5.
     */
    public static FileType lookup(int val) {
        return map.get(val);
    }

    public static FileType getTypeByString(String type) {
        int val;
        // Matches only all-lowercase or all-uppercase names; mixed case such as "Delta", or any
        // other string, falls to default and yields FULL, while a null argument throws
        // NullPointerException.
        switch (type) {
            case "full":
                val = 0;
                break;
            case "FULL":
                val = 0;
                break;
            case "delta":
                val = 1;
                break;
            case "DELTA":
                val = 1;
                break;
            case "optional":
                val = 2;
                break;
            case "OPTIONAL":
                val = 2;
                break;
            default:
                val = 0;
                break;
        }
        return FileType.lookup(val);
    }
}
