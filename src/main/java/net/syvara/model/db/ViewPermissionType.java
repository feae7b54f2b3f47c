package net.syvara.model.db;

import java.util.HashMap;
import java.util.Map;

/**
 * What a user listed on a view may do with it; the JSON carries the integer.
 */
public enum ViewPermissionType {
    /**
     * Sdk gives PUSH_AND_PULL to FORM and COEDIT recipients and to every creator except a FORM's;
     * everyone else gets ONLY_PULL.
     */
    ONLY_PULL(0), PUSH_AND_PULL(1);

    private int val;
    /**
     * Maps the stored integer back to its constant; filled once when the class loads.
     */
    private static final Map<Integer, ViewPermissionType> map = new HashMap<Integer, ViewPermissionType>();

    static {
        for (ViewPermissionType type : ViewPermissionType.values())
            map.put(type.getVal(), type);
    }

    private ViewPermissionType(int type) {
        this.val = type;
    }

    public int getVal() {
        return this.val;
    }

    /**
     * Returns null for any integer with no constant.
     */
    public static ViewPermissionType lookup(int val) {
        return map.get(val);
    }

}
