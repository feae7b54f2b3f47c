package net.syvara.model.db;

import java.util.HashMap;
import java.util.Map;

/**
 * The market category of a view; the JSON carries the integer.
 */
public enum ViewCategory {
    /**
     * The only constant, and the fallback createView uses when no category is given; its 0 is sent
     * as the view's category.
     */
    OTHER(0);

    private int val;
    /**
     * Maps the stored integer back to its constant; filled once when the class loads.
     */
    private static final Map<Integer, ViewCategory> map = new HashMap<Integer, ViewCategory>();

    static {
        for (ViewCategory type : ViewCategory.values())
            map.put(type.getVal(), type);
    }

    private ViewCategory(int type) {
        this.val = type;
    }

    public int getVal() {
        return this.val;
    }

    /**
     * Returns null for any integer with no constant.
     */
    public static ViewCategory lookup(int val) {
        return map.get(val);
    }

}
