package net.syvara.model.db;

import java.util.HashMap;
import java.util.Map;

/**
 * The client a view was created from; the JSON carries the integer.
 */
public enum ClientType {
    /**
     * The only constant; Sdk sends its value 0 as the client type of a new view.
     */
    EXCEL(0);

    /**
     * Must be unique per constant, or the later constant overwrites the earlier one in map.
     */
    private int val;
    /**
     * Maps the stored integer back to its constant; filled once when the class loads.
     */
    private static final Map<Integer, ClientType> map = new HashMap<Integer, ClientType>();

    static {
        for (ClientType type : ClientType.values())
            map.put(type.getVal(), type);
    }

    private ClientType(int type) {
        this.val = type;
    }

    public int getVal() {
        return this.val;
    }

    /**
     * Returns null for any integer with no constant.
     */
    public static ClientType lookup(int val) {
        return map.get(val);
    }

}
